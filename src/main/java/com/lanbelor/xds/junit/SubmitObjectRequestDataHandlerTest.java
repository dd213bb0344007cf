/*
 * Tests SubmitObjectRequestDataHandler against one DOM parsed from testData/METADATA.XML and
 * shared by all tests. Each test reads a value, changes it through the handler, and reads it back
 * to check that the change took effect. Every test changes a different kind of value, and after
 * all tests finish the changed document is printed to standard output.
 */
package com.lanbelor.xds.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.util.SubmitObjectRequestDataHandler;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class SubmitObjectRequestDataHandlerTest extends TestTools
{
	private static Document submit_object_request = null;
	private static SubmitObjectRequestDataHandler data_handler = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		// A parse failure is only printed, leaving the document null; handlePatientID's
		// assertNotNull then reports it as a test failure.
		try
		{
			submit_object_request = new XmlReader().read(getInputStream("testData/METADATA.XML"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// One handler instance is shared, since the tests call it only with the document passed
		// in.
		data_handler = new SubmitObjectRequestDataHandler();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		// Prints the document after all tests, so it shows every change the tests made together.
		new XmlSerializer().serialize(submit_object_request, System.out);
	}
	
	@Test
	public void handlePatientID() throws MetadataParseException
	{
		Assert.assertNotNull(submit_object_request);

		// The expected patient ID is the value stored in the test data file.
		Assert.assertEquals("1.2.3.4.5", data_handler.getPatientID(submit_object_request));
		data_handler.setPatientID(submit_object_request, "6.7.8.9.0");
		Assert.assertEquals("6.7.8.9.0", data_handler.getPatientID(submit_object_request));
	}
	
	@Test
	public void handleDocumentUUIDs()
	{
		// assertArrayEquals compares element by element, so the handler must return the IDs in the
		// order listed here.
		Assert.assertArrayEquals(new String[] {"document0", "document1", "document2"}, data_handler.getDocumentUUIDs(submit_object_request));
		
		// Only document1 is renamed, and the next assertion checks that the other two keep their
		// IDs and positions.
		data_handler.changeDocumentUUID(submit_object_request, "document1", "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a43007");
		Assert.assertArrayEquals(new String[] {"document0", "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a43007", "document2"}, data_handler.getDocumentUUIDs(submit_object_request));
	}
	
	@Test
	public void handleSubmissionSetUUID() throws MetadataParseException
	{
		// The ID values in the test file are plain symbolic names, which the changer methods
		// replace with urn:uuid values.
		Assert.assertEquals("SubmissionSet", data_handler.getSubmissionSetUUID(submit_object_request));

		data_handler.changeSubmissionSetUUID(submit_object_request, "SubmissionSet", "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a43008");
		Assert.assertEquals("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a43008", data_handler.getSubmissionSetUUID(submit_object_request));
	}
	
	@Test
	public void handleFolderUUID() throws MetadataParseException
	{
		Assert.assertEquals("Folder", data_handler.getFolderUUID(submit_object_request));
		
		data_handler.changeFolderUUID(submit_object_request, "Folder", "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a43009");
		Assert.assertEquals("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a43009", data_handler.getFolderUUID(submit_object_request));
	}
}
