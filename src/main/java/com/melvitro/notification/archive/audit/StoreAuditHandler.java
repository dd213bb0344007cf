/*
 * Sends a DICOM instance-transferred audit message for the instances a StoreInfoHandler has
 * collected. startNotification is called once when the handler's notification thread starts,
 * before its quiet-period loop, so the audit covers only what the handler holds at that moment. It
 * gets that data from getAuditInstanceStoredInfo, which walks the handler's study, series and
 * instance maps. The host, IP and AE titles come from the constructor and are the same for every
 * handler this listener is attached to. The other callbacks do nothing.
 */
package com.melvitro.notification.archive.audit;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.dicomsupp95.DICOMInstanceTransferred;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.AuditInstanceStoredInfo;
import com.melvitro.log.audittrail.Patient;
import com.melvitro.log.audittrail.RemoteNode;
import com.melvitro.notification.archive.store.StoreInfoHandler;
import com.melvitro.notification.archive.store.StoreInfoListener;
import com.melvitro.notification.archive.store.StoreInstanceInfo;
import com.melvitro.notification.archive.store.StoreSeriesInfo;
import com.melvitro.notification.archive.store.StoreStudyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

public class StoreAuditHandler implements StoreInfoListener {
	private String hostName;
	private String ip;
	private String called;
	private String deviceName;
	private String calling;

	public StoreAuditHandler(String hostName, String ip, String called,String calling, String deviceName) {
		super();
		this.hostName = hostName;
		this.ip = ip;
		this.called = called;
		this.calling=calling;
		this.deviceName = deviceName;
	}

	public void beforeNotification(StoreInfoHandler mailHandler, ArchiveLogMessage log) {
	}

	public void doNotification(StoreInfoHandler mailHandler, ArchiveLogMessage log) {
	}

	public void startNotification(StoreInfoHandler mailHandler, ArchiveLogMessage log) {
		log.addInfo("StoreAuditHandler ... startNotification ");
		try {
			new RemoteNode(hostName,ip,called);
			AuditInstanceStoredInfo info=getAuditInstanceStoredInfo(mailHandler);
			// Study UIDs are the keys of the handler's study map, in that map's iteration order.
			List<String> studies = new ArrayList<String>(mailHandler.getMapStyInfo().keySet());
	        java.util.List<ActiveParticipant> otherKnown = new java.util.LinkedList<ActiveParticipant>();
            // The local participant is built from the JVM's user name, the OS name and the
            // configured host name.
            otherKnown.add(new com.melvitro.log.base.ActiveParticipant(System.getProperty("user.name"), null, System.getProperty("os.name"), hostName, "2").toNewActiveParticipant());
        	java.util.List<String> patients = new java.util.LinkedList<String>();
        	// Only the patient ID of the handler's first dataset is listed, so the message names
        	// one patient.
        	patients.add(info.getPat().getPatientID());
		    // The called AE title is the destination and the calling AE title is the source.
		    DICOMInstanceTransferred auditMessage=new DICOMInstanceTransferred.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, new com.melvitro.log.base.ActiveParticipant("DestinationAETitle", called).toNewActiveParticipant(),new com.melvitro.log.base.ActiveParticipant("SourceAETitle", calling).toNewActiveParticipant())
				     .setAuditSourceID("Example Vendor").setAuditSourceType("2").setEventActionCode("C")
				     .setPatients(patients).setSourceIdCode(deviceName).setStudyInstanceUID(studies).setOtherKnownParticipants(otherKnown).build();
		    AuditTrail.getInstance().send(auditMessage.getXML().getOwnerDocument(), com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration.getInstance());
		} catch (Exception e) {
			// Failures are logged, not rethrown, so the handler thread goes on to its remaining
			// listeners.
			log.addError("Error StoreAuditHandler startNotification ....",e);
		}
	}

	public AuditInstanceStoredInfo getAuditInstanceStoredInfo(StoreInfoHandler mailHandler) throws Exception {
		AuditInstanceStoredInfo info=new AuditInstanceStoredInfo();
		Hashtable mapStyInfo = mailHandler.getMapStyInfo();
		Iterator it = mapStyInfo.keySet().iterator();
		String[] styUIds=new String[mapStyInfo.size()];
		int i=0;
		ArrayList listInst=new ArrayList();
		ArrayList listClass=new ArrayList();
		while (it.hasNext()) {
			String key = it.next().toString();
			styUIds[i]=key;
			i++;
			StoreStudyInfo storeMailStudyInfo = (StoreStudyInfo) mapStyInfo.get(key);
			Hashtable mapSer = storeMailStudyInfo.getMapSerInfo();
			Iterator ite = mapSer.keySet().iterator();
			while (ite.hasNext()) {
				StoreSeriesInfo storeMailSeriesInfo = (StoreSeriesInfo) mapSer.get(ite.next().toString());
				info.setNumberOfInstances(storeMailSeriesInfo.getInstCnt());
				storeMailSeriesInfo.getListInst().size();
				// Instance UIDs from every series are appended to one flat list. For example,
				// series with 3 and 2 instances give 5 entries.
				ArrayList inst=storeMailSeriesInfo.getListInst();
				listInst.addAll(inst);
				HashMap mapInst=storeMailSeriesInfo.getMapInst();
				// Looking up each UID's class in list order keeps listClass aligned
				// index-for-index with listInst.
				for(int j=0;j<inst.size();j++){
					String instUid=inst.get(j).toString();
					listClass.add(((StoreInstanceInfo)mapInst.get(instUid)).getClassUid());
				}
			}
		}
		Dataset ds=mailHandler.getDs();
		info.setAccessionNumber(ds.getString(Tags.AccessionNumber));
		// The patient fields are read from the handler's first dataset only. The study UID array
		// follows Hashtable key order.
		info.setPat(new Patient(ds.getString(Tags.PatientID),ds.getString(Tags.PatientName),styUIds));
		info.setCUids(listClass);
		info.setSUids(listInst);
		return info;
	}

	public void addInstance(Dataset ds){
		
	}
}
