/*
 * Builds DICOM actor start and stop audit messages with ActorStartStop, through its positional
 * constructors and through its Builder, and checks the results. AuditLib.init() runs once before
 * any test, so every test can rely on the library being set up. Each test except testAbdallah
 * follows the same path: it builds the message, prints the XML, writes the XML to a file under
 * test/testData/auditGenerated, and passes it to TestHelper.checkAgainstGazelle twice. The first
 * check is against the general message-format validator and the second against an event-specific
 * one. Messages built with true as the first argument are checked against the Application Entity
 * Start validator, and the one built with false against the Stop validator.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.ActorStartStop;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActorStartStopTest {
	 @BeforeClass
     public static void setUpBeforeClass() throws Exception {
		 // This has to run before any ActorStartStop is built or serialised, so it sits in the
		 // class-level setup instead of in each test.
		 AuditLib.init();
	 }
	 
	 /**
	  * Only prints the generated XML; nothing is written to disk or validated, so this test fails
	  * only if construction or serialisation throws.
	  */
	 @Test
	 public void testAbdallah() throws Exception{
	 	 // Uses the eleven-argument constructor made of strings, nulls and a trailing boolean, the
	 	 // same shape as testConstructor below.
	 	 ActorStartStop audit = new ActorStartStop(
		     		true,
		     		EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
		     		"RESP_GATEWAY",
		     		"CHECKTHIS FUCKING AUDIT SOURCE ID",
		     		null,
		     		"RESP_GATEWAY",
		     		"4",
		     		System.getProperty("user.name"),
		     		null,
		     		"127.0.0.1",
		     		true);
		 
		 	System.out.println(AuditLib.toString(audit.getXML()));
	 }
	
    @Test
    public void testOldConstructor() throws Exception {
    	
    	 // Uses the nine-argument form that takes a CodedValueType and two ActiveParticipant
    	 // objects, with the last two arguments left null.
    	 ActorStartStop ass = new ActorStartStop(true,
                 EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
                 "auditSourceID",
                 "Example Vendor GmbH",
                 new CodedValueType("PAT_IDENTITY_CONSUMER",null,"IHE Actors","IHE PIX Consumer"),
                 new ActiveParticipant("Spirit PIX Consumer", null, System.getProperty("os.name"), "127.0.0.1", "2"),
                 new ActiveParticipant(System.getProperty("user.name"), null),null,null);
         System.out.println(AuditLib.toString(ass.getXML()));
         
         // The path is relative to the working directory, and FileOutputStream throws
         // FileNotFoundException if the auditGenerated directory does not exist; an existing file
         // is truncated.
         File f = new File("test/testData/auditGenerated/ActorStartStopConstructor.xml");
 		// The XML is serialised again here instead of reusing the printed string, and getBytes()
 		// uses the platform default charset.
 		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
 		FileOutputStream fos = new FileOutputStream(f);
 		FileChannel chan = fos.getChannel();
 		chan.write(bb);
 		// Closing a channel obtained from a FileOutputStream also closes that stream, so the
 		// following fos.close() has nothing left to release.
 		chan.close();
 		fos.close();
         
         // Both validations run on the same message: first the general format rules, then the
         // rules for this event type.
         TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
     	TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Start [DICOM extension compatible]", ass.getXML());
    }
    
    @Test
   	public void testOldConstructorStop() throws Exception {
       	
       	 // Identical inputs to testOldConstructor except that the first argument is false, so the
       	 // result is checked against the Stop validator instead of the Start one.
       	 ActorStartStop ass = new ActorStartStop(false,
                    EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
                    "auditSourceID",
                    "Example Vendor GmbH",
                    new CodedValueType("PAT_IDENTITY_CONSUMER",null,"IHE Actors","IHE PIX Consumer"),
                    new ActiveParticipant("Spirit PIX Consumer", null, System.getProperty("os.name"), "127.0.0.1", "2"),
                    new ActiveParticipant(System.getProperty("user.name"), null),null,null);
            System.out.println(AuditLib.toString(ass.getXML()));
            
            File f = new File("test/testData/auditGenerated/ActorStartStopConstructorStop.xml");
    		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
    		FileOutputStream fos = new FileOutputStream(f);
    		FileChannel chan = fos.getChannel();
    		chan.write(bb);
    		chan.close();
    		fos.close();
            
            TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
        	TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Stop [DICOM extension compatible]", ass.getXML());
       }
    
    @Test
    public void testConstructor() throws Exception {
    	
    	 // Several of the eleven arguments are null here, so this shows which fields the
    	 // constructor can build a valid Start message without.
    	 ActorStartStop ass = new ActorStartStop(true,
                 EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
                 "Spirit PIX Manager",
                 null,
                 null,
                 "Example Vendor GmbH",
                 null,
                 System.getProperty("user.name"),
                 null,
                 "127.0.0.1",
                 true);
         System.out.println(AuditLib.toString(ass.getXML()));
         
         File f = new File("test/testData/auditGenerated/ActorStartStopConstructor.xml");
 		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
 		FileOutputStream fos = new FileOutputStream(f);
 		FileChannel chan = fos.getChannel();
 		chan.write(bb);
 		chan.close();
 		fos.close();
         
         TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
     	TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Start [DICOM extension compatible]", ass.getXML());
    }

	@Test
    public void test() throws Exception {
    	
    	 // The Builder takes four required values, and the optional fields are added through
    	 // chained setters before build() creates the message.
    	 ActorStartStop ass = new ActorStartStop.Builder(
	                true,
	                EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
	                "PIX_MANAGER",
	                "PIX_MANAGER").setUserOrProcessStarting(System.getProperty("user.name"))
	                .setAuditSourceId("JDOE").setNetworkAccessPoint("localhost", false)
	                .build();
         System.out.println(AuditLib.toString(ass.getXML()));
         
    	 File f = new File("test/testData/auditGenerated/ActorStartStop.xml");
 		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
 		FileOutputStream fos = new FileOutputStream(f);
 		FileChannel chan = fos.getChannel();
 		chan.write(bb);
 		chan.close();
 		fos.close();
         
         TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
     	TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Start [DICOM extension compatible]", ass.getXML());
    }
    
    @Test
    public void testMinum() throws Exception {
    	
    	 // Sets only the starting user on top of the four required Builder values; the message is
    	 // still expected to pass both validators, which makes this the minimum valid input.
    	 ActorStartStop ass = new ActorStartStop.Builder(
	                true,
	                EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
	                "PIX_MANAGER",
	                "PIX_MANAGER").setUserOrProcessStarting(System.getProperty("user.name"))
                                  .build();
         System.out.println(AuditLib.toString(ass.getXML()));
         
         File f = new File("test/testData/auditGenerated/ActorStartStopMinimum.xml");
 		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
 		FileOutputStream fos = new FileOutputStream(f);
 		FileChannel chan = fos.getChannel();
 		chan.write(bb);
 		chan.close();
 		fos.close();
         
         TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
     	TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Start [DICOM extension compatible]", ass.getXML());
    }
}
