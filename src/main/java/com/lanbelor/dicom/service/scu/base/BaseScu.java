/*
 * Holds the shared client-side plumbing for DICOM service users. open connects to a remote AE,
 * negotiates an association from the request a subclass builds in createAAssociateRQ, and starts
 * an ActiveAssociation that subclasses then use to invoke DIMSE requests. The arguments given to
 * open are kept so they can be read back, and closeAssoc releases the association. A static
 * semaphore is also exposed for callers that need to serialize codec work across instances.
 */
package com.lanbelor.dicom.service.scu.base;

import EDU.oswego.cs.dl.util.concurrent.FIFOSemaphore;
import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;

import java.net.Socket;

import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.dict.UIDs;
import org.dcm4che.net.AAssociateAC;
import org.dcm4che.net.AAssociateRQ;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Association;
import org.dcm4che.net.AssociationFactory;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.PDU;

public abstract class BaseScu {

	/**
	 * These are the transfer syntaxes subclasses offer, with explicit VR little endian listed
	 * before implicit.
	 */
	protected static final String NATIVE_LE_TS[] = { UIDs.ExplicitVRLittleEndian,
    UIDs.ImplicitVRLittleEndian };
    protected static final AssociationFactory af = AssociationFactory.getInstance();
    protected static final DcmObjectFactory of = DcmObjectFactory.getInstance();
    protected ActiveAssociation actAssoc;
    
    protected AEDataBase aeData = null;
    protected PDU pdu = null;
    protected Association association = null;
    protected String calling = null;
    protected DcmConnectSettings connectSettings = null ;
    protected DcmSrvSocketFac socketFac = null ;
    
    /**
     * Each open resets this to false, and closeAssoc sets it to true before it tries the release,
     * so it reads true even if the release fails.
     */
    private boolean isReleased=false;
    
    public ActiveAssociation open(AEDataBase aeData, String calling, DcmConnectSettings connectSettings,DcmSrvSocketFac socketFac) throws Exception {
    	System.out.println("BaseScu open  actAssoc to : "+aeData.getAet()+ "");
    	isReleased=false;
        this.aeData = aeData;
        this.calling = calling;
        this.connectSettings = connectSettings ;
        this.socketFac = socketFac ;
    	try {
    		System.out.println("start new socket ..");
    		Socket s = null ;
    		if(socketFac == null) {
    			s = new Socket(aeData.getHostName(), aeData.getPort());
    		} else {
    			s = socketFac.createSocket(aeData) ;
    		}
    		System.out.println("end new socket ..");
        	association = af.newRequestor(s);
        	// A null connectSettings fails here and surfaces as the generic connect failure below.
        	association.setAcTimeout(connectSettings.getAcTimout()) ;
        	association.setDimseTimeout(connectSettings.getDimseTimeout()) ;
        	association.setSoCloseDelay(connectSettings.getSoCloseDelay()) ;
        	System.out.println("start connect  ..");
        	pdu = association.connect(createAAssociateRQ(aeData, calling));
        	System.out.println("end connect  pdu "+pdu);
        } catch (Exception e) {
        	e.printStackTrace();
            String prompt = "Failed to connect " + aeData;
            throw new Exception(prompt);
        }
        // connect can return a rejection or abort PDU instead of an acceptance; either ends open
        // with an exception that carries the PDU text.
        if (!(pdu instanceof AAssociateAC)) {
            String prompt = "Association not accepted by aeData "
                    + aeData + ":\n" + pdu;
            throw new Exception(prompt);
        } else {
		    System.out.println("Association accepted by  aeData "
                       + aeData + ":\n" + pdu);
		}
		
        actAssoc = af.newActiveAssociation(association, null);
        // The association must be started before subclasses invoke requests and receive responses
        // on it.
        actAssoc.start();
        return actAssoc ;
    }

    protected static boolean isNativeLittleEndianTS(String uid) {
        return UIDs.ExplicitVRLittleEndian.equals(uid)
                || UIDs.ImplicitVRLittleEndian.equals(uid);
    }

    protected abstract AAssociateRQ createAAssociateRQ(AEDataBase aeData,
            String calling) throws DcmServiceException;

	
	/**
	 * Close the association initiated by this Scu 
	 *
	 */
	public void closeAssoc() {
		try {
			System.out.println("BaseScu release actAssoc >"+actAssoc);
			isReleased=true;
        // With no open association the release is skipped, but the flag is still set.
        if (actAssoc != null)
            actAssoc.release(true);
        Thread.sleep(10) ;
		} catch (Exception e) {
			System.out.println("Error actAssoc.release ."+actAssoc) ;
			e.printStackTrace();
			}
	}
	public boolean isReleased() {
		return isReleased;
	}
    private static int  maxConcurrentCodec = 1;
    /**
     * The semaphore is static, so every instance shares it; its single permit allows only one
     * holder at a time, granted in arrival order.
     */
    static private  Semaphore codecSemaphore = new FIFOSemaphore(maxConcurrentCodec);
	public static Semaphore getCodecSemaphore() {
		return codecSemaphore;
	}
	public AEDataBase getAeData() {
		return aeData;
	}
	public String getCalling() {
		return calling;
	}
	public DcmConnectSettings getConnectSettings() {
		return connectSettings;
	}
	public DcmSrvSocketFac getSocketFac() {
		return socketFac;
	}
	public static AssociationFactory getAf() {
		return af;
	}
	public static DcmObjectFactory getOf() {
		return of;
	}

}
