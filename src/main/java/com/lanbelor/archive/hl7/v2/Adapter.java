/*
 * Handles each HL7 v2 message that arrives on one network connection. It opens an archive log
 * entry, hands the message to the registered listener and returns either the listener's response
 * or a generated ACK. A per-message transaction timer replaces the log's current one for the
 * duration and is restored in the finally block. On failure, makeErrorACK decides the outcome: a
 * QBP_Q22 query gets a PDQ response carrying the error text, and any other type ends in an
 * ApplicationException.
 */
package com.lanbelor.archive.hl7.v2;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.app.DefaultApplication;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.DefaultXMLParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.lanbelor.hl7v2.stl.STLHL7V2Content;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.hl7.applications.pdq.PDQQueryResult;
import com.melvitro.hl7.command.MakePdqRSP;
import com.melvitro.log.base.Action;

public class Adapter extends DefaultApplication implements Application<Message> {
	
	
	/**
	 * Used in this class only to encode an error response into log text.
	 */
	private DefaultXMLParser xmlparser = new DefaultXMLParser();
	private String server_name = null;
	/**
	 * Connection this adapter serves; its CN appears in log texts and is passed to the listener.
	 */
	private HL7NetworkConnection nwCon =null;
	/**
	 * Does the real processing; stays null until setListener, and processMessage fails while it is
	 * null.
	 */
	private Hl7AdapterListener listener = null;

	public Adapter(String name,HL7NetworkConnection nwCon) {
		super();
		this.nwCon = nwCon;
		this.server_name = name;
		System.out.println("new Adapter server_name :" + this.server_name + ", " + nwCon.getCN());
	}

	/* (non-Javadoc)
	 * @see ca.uhn.hl7v2.app.DefaultApplication#processMessage(ca.uhn.hl7v2.model.Message)
	 */
	@Override
	public Message processMessage(Message in) throws ApplicationException {
		long now = System.currentTimeMillis();
		ArchiveLogMessage log = null;
		try {
			// getInstance itself throws until the service has published itself. The wrapped
			// exception keeps the original stack trace and leaves without any log being written.
			if (AdapterHL7ServerService.getInstance() == null)
				throw new Exception("AdapterInstance not initialized");
			log = new ArchiveLogMessage(new Action("SpiritHl7Adapter_"), "SpiritHl7Adapter received msg ?? on connection " +
					nwCon.getCN(), AdapterHL7ServerService.getInstance().getDeviceName());
			log.stl().addProp("soapActionInitDone", "true");
		} catch (Exception e2) {
			ApplicationException e2b = new ApplicationException(e2);
			e2b.setStackTrace(e2.getStackTrace());
			throw e2b;
		}
		
		// The log's current timer is kept so the finally block can put it back after the
		// per-message timer stops.
		TransactionTimer timerOld = log.getTransactionTimer() ;
		TransactionTimer timerHl7Fw = log.addOrCreateTransactionTimer("[Hl7AdaSrv] processMessage, received on CN :" + nwCon.getCN());
		log.setTransactionTimer(timerHl7Fw);
		
		String msg_Type = null;
		String msgID = null;
		Terser teIn = null;
		try {
			if (listener == null)
				throw new Exception("Hl7AdapterListener is null can't processMessage " + nwCon.getCN());
			log.stl().addRequestContent(new STLHL7V2Content(in,"Request",STLHL7V2Content.STLHL7V2ContentHandling.SERVER_REQUEST));
			teIn = new Terser(in);
			// Builds the type key from the two MSH-9 components, so "ADT" and "A01" give
			// "ADT_A01"; makeErrorACK compares this key with "QBP_Q22".
			msg_Type = teIn.get("/MSH-9-1")+"_"+teIn.get("/MSH-9-2");
			msgID = teIn.get("/MSH-10");
			log.setAction(new Action("Hl7Adapter_" + msg_Type));
			log.setSubject("SpiritHl7Adapter received msg " + msg_Type + " on connection " + nwCon.getCN());
			// A null return means the listener produced no response of its own.
			Message msg = listener.processMessage(in, nwCon.getCN(), msg_Type,log,true);
			
			if (msg != null)
				log.addInfo("rsp msg from Hl7AdapterListener != null return rsp ");
			else{
				// Falls back to an acknowledgement built from the incoming message.
				msg = new ACKCreator().makeACK(in,log);			
				log.addInfo("rsp msg from Hl7AdapterListener == null make ACK-AA ... return rsp ");
			}
			log.stl().addResponseContent(new STLHL7V2Content(msg,"Response",STLHL7V2Content.STLHL7V2ContentHandling.RESPONSE));
			return msg;
		} catch (Exception e) {
			try {
				if (teIn != null)
					teIn.set("/MSH-10", msgID);
			} catch (HL7Exception e1) {
				e1.printStackTrace();
			}
			// For non-query types this call throws, so control goes straight to the finally block
			// and the exception reaches the caller.
			Message rsp = makeErrorACK(in,e,msg_Type,log,teIn,msgID);
			try {log.addError("snd ErrRsp :" + xmlparser.encode(rsp));} catch (HL7Exception e1) {log.addError("xmlparser.encode(rsp) ERROR " + e1.getMessage(),e1);}
			return rsp;
			
		}finally{
			// Runs on every path, including the throw from makeErrorACK, so the log entry is
			// always written once the log exists.
			timerHl7Fw.stopTimer();
			log.setTransactionTimer(timerOld);
			log.log();
		}
		
	}
	private String msgToString(Message msg) throws HL7Exception {
		if (msg==null)
			return "null";
		else
			return xmlparser.encode(msg);
	}

	private Message makeErrorACK(Message in,Exception e,String msg_Type,ArchiveLogMessage log,Terser teIn,String msgID) throws ApplicationException {
		log.addError("makeErrorACK ... for msg_Type :" + msg_Type);
		// A null type means the failure came before MSH-9 was read; that case takes the rethrow
		// branch.
		if ((msg_Type != null) && msg_Type.equals("QBP_Q22")){
			log.addError("QBP_Q22 error :" + e.getMessage());
			PDQQueryResult results = new PDQQueryResult();
			results.setGenericError("QBP_Q22-ERR:" + e.getMessage());
			// The query is answered with a response carrying the generic error text, not an
			// exception.
			return new MakePdqRSP(in,results,log).execute();
		}else{
			ApplicationException eb = new ApplicationException(e);
			eb.setStackTrace(e.getStackTrace());
			throw eb;
		}
	}
	/**
	 * @return the listener
	 */
	public Hl7AdapterListener getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(Hl7AdapterListener listener) {
		this.listener = listener;
	}
}
