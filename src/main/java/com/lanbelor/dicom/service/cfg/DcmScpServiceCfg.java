/*
 * Holds the settings of one DICOM SCP service: a service name, a list of DicomTransferCapabilities
 * and an array of allowed calling AE titles. The static getTCForService turns a service name into
 * a new list of SCP capabilities built from the private SOP class name tables, and
 * getServiceForTransferCapabilitie goes the other way, using isTc to resolve table names to UIDs
 * with dcm4che's UIDs.forName. The second constructor joins the two by filling the list from the
 * service name.
 */
package com.lanbelor.dicom.service.cfg;

import com.lanbelor.configuration.dicom.dataobjects.DicomTransferCapabilities;

import java.util.ArrayList;

import org.dcm4che.dict.UIDs;

/**
 * SCP Service settings
 * 
 * 
 */
public class DcmScpServiceCfg {

	private String serviceName;
	/**
	 * Both constructors overwrite this empty list, so it only matters to code that reads the field
	 * before a constructor body runs.
	 */
	private ArrayList listTransferCapabilities = new ArrayList();
	private String[] allowedCalling=null;


	// Accepted native (i.e. non-compressed) Transfer Syntaxes
	private static final String[] NATIVE_LE_TS = {
				"1.2.840.10008.1.2.1",
				"1.2.840.10008.1.2",
			};

	/**
	 * KONSTRUKTOR. Setzen der Service Listen
	 * @param serviceName
	 * @param listTransferCapabilities 
	 * @param allowedCalling
	 */
	public DcmScpServiceCfg(String serviceName, ArrayList listTransferCapabilities, String[] allowedCalling) {
		this.serviceName = serviceName;
		// The caller's list is stored by reference, so later changes to it show up through
		// getListTransferCapabilities.
		this.listTransferCapabilities = listTransferCapabilities;
		this.allowedCalling = allowedCalling;
	}


	/**
	 * Konstruktor um eine zugehörige Liste von Transfer Capabilities zu erzeugen
	 * @param serviceName
	 * @param allowedCalling
	 */
	public DcmScpServiceCfg(String serviceName, String[] allowedCalling) {
		this.serviceName = serviceName;
		// An unknown service name yields an empty list here, not null; a null name throws
		// NullPointerException inside getTCForService.
		this.listTransferCapabilities = DcmScpServiceCfg.getTCForService(serviceName);
		this.allowedCalling = allowedCalling;
	}

	/**
	 * Builds a new list on every call, one SCP entry per SOP class of the matched service. For
	 * example "C-Store" gives 34 image entries with IMAGE_TSX_UIDS plus 12 non-image entries with
	 * NATIVE_LE_TS, 46 in all; "C-Find" and "C-Move" give 2 each; the other three names give 1;
	 * any other name gives an empty list.
	 */
	public static ArrayList getTCForService(String serviceName){
		ArrayList list = new ArrayList();
		// equalsIgnoreCase means "c-store" or "C-STORE" select the same branch as C_StoreService.
		if(serviceName.equalsIgnoreCase(C_StoreService)){
			for(int i=0;i<IMAGE_CUIDS.length;i++){
				list.add(new DicomTransferCapabilities(IMAGE_CUIDS[i], UIDs.forName(IMAGE_CUIDS[i]), "SCP", IMAGE_TSX_UIDS));
			}
			for(int i=0;i<OTHER_CUIDS.length;i++){
				list.add(new DicomTransferCapabilities(OTHER_CUIDS[i], UIDs.forName(OTHER_CUIDS[i]), "SCP", NATIVE_LE_TS));
			}
		} else if(serviceName.equalsIgnoreCase(C_FindService)) {
			for(int i=0;i<CFIND_CUIDS.length;i++){
				list.add(new DicomTransferCapabilities(CFIND_CUIDS[i], UIDs.forName(CFIND_CUIDS[i]), "SCP", NATIVE_LE_TS));
			}
		} else if(serviceName.equalsIgnoreCase(C_MoveService)){
			// Both CFIND_CUIDS and CMOVE_CUIDS hold two names, so this loop adds the two MOVE
			// models.
			for(int i=0;i<CFIND_CUIDS.length;i++){
				list.add(new DicomTransferCapabilities(CMOVE_CUIDS[i], UIDs.forName(CMOVE_CUIDS[i]), "SCP", NATIVE_LE_TS));
			}
		}else if(serviceName.equalsIgnoreCase(MppsService)) {
			// These single-class services have no name table, so the SOP class name and UID are
			// given as literals.
			list.add(new DicomTransferCapabilities("ModalityPerformedProcedureStep","1.2.840.10008.3.1.2.3.3", "SCP", NATIVE_LE_TS));
		}else if(serviceName.equalsIgnoreCase(StgCmtService)) {
			list.add(new DicomTransferCapabilities("StorageCommitmentPushModel","1.2.840.10008.1.20.1", "SCP", NATIVE_LE_TS));
		}else if(serviceName.equalsIgnoreCase(WrkListService)) {
			list.add(new DicomTransferCapabilities("ModalityWorklistInformationModelFIND","1.2.840.10008.5.1.4.31", "SCP", NATIVE_LE_TS));
		}
		
		
		return list;
	}
	
	/**
	 * Checks the service groups in a fixed order and returns the first match. The All_ tables also
	 * accept the PatientStudyOnly models, which getTCForService never produces. Any SOP class not
	 * covered by these checks yields null.
	 */
	public static String getServiceForTransferCapabilitie(DicomTransferCapabilities tc){
		if(isTc(IMAGE_CUIDS, tc)||isTc(OTHER_CUIDS, tc) ) return C_StoreService;		
		if(isTc(All_CFIND_CUIDS, tc)) return C_FindService;
		if(isTc(All_CMOVE_CUIDS, tc)) return C_MoveService;
		// Storage commitment and MPPS are matched on the literal UID against
		// tc.getDicomSOPClass(), since they have no name table to resolve.
		if(tc.getDicomSOPClass().equals("1.2.840.10008.1.20.1")) return StgCmtService;
		if(tc.getDicomSOPClass().equals("1.2.840.10008.3.1.2.3.3")) return MppsService;
		return null;
	}

	/**
	 * get
	 * @return
	 */
	public String[] getAllowedCalling() {
		return allowedCalling;
	}

	/**
	 * set
	 * @param allowedCalling
	 */
	public void setAllowedCalling(String[] allowedCalling) {
		this.allowedCalling = allowedCalling;
	}

	/**
	 * get
	 * @return
	 */
	public ArrayList getListTransferCapabilities() {
		return listTransferCapabilities;
	}

	/**
	 * set
	 * @param listTransferCapabilities
	 */
	public void setListTransferCapabilities(ArrayList listTransferCapabilities) {
		this.listTransferCapabilities = listTransferCapabilities;
	}

	/**
	 * get
	 * @return
	 */
	public String getServiceName() {
		return serviceName;
	}
	
	/**
	 * set
	 * @param serviceName
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


	/**
	 * Resolves each SOP class name to its UID through UIDs.forName and compares it with the
	 * capability's SOP class, so a match needs the capability to carry the UID, not the name.
	 */
	private static boolean isTc(String[] args, DicomTransferCapabilities tc){
		for(int i=0;i<args.length;i++){
			if(UIDs.forName(args[i]).equals(tc.getDicomSOPClass()))
				return true;
		}
		return false;
	}
	

	// Names of the accepted image storage SOP classes
	private static final String[] IMAGE_CUIDS = {
		"HardcopyGrayscaleImageStorage",
		"HardcopyColorImageStorage",
		"ComputedRadiographyImageStorage",
		"DigitalXRayImageStorageForPresentation",
		"DigitalXRayImageStorageForProcessing",
		"DigitalMammographyXRayImageStorageForPresentation",
		"DigitalMammographyXRayImageStorageForProcessing",
		"DigitalIntraoralXRayImageStorageForPresentation",
		"DigitalIntraoralXRayImageStorageForProcessing",
		"CTImageStorage",
		"UltrasoundMultiframeImageStorageRetired",
		"UltrasoundMultiframeImageStorage",
		"MRImageStorage",
		"EnhancedMRImageStorage",
		"NuclearMedicineImageStorageRetired",
		"UltrasoundImageStorageRetired",
		"UltrasoundImageStorage",
		"SecondaryCaptureImageStorage",
		"MultiframeSingleBitSecondaryCaptureImageStorage",
		"MultiframeGrayscaleByteSecondaryCaptureImageStorage",
		"MultiframeGrayscaleWordSecondaryCaptureImageStorage",
		"MultiframeColorSecondaryCaptureImageStorage",
		"XRayAngiographicImageStorage",
		"XRayRadiofluoroscopicImageStorage",
		"XRayAngiographicBiPlaneImageStorageRetired",
		"NuclearMedicineImageStorage",
		"VLImageStorageRetired",
		"VLMultiframeImageStorageRetired",
		"VLEndoscopicImageStorage",
		"VLMicroscopicImageStorage",
		"VLSlideCoordinatesMicroscopicImageStorage",
		"VLPhotographicImageStorage",
		"PositronEmissionTomographyImageStorage",
		"RTImageStorage",
	};

	/**
	 * Non-image storage classes; getTCForService offers them only NATIVE_LE_TS.
	 */
	private static final String[] OTHER_CUIDS = {
		"BasicTextSR",
		"EnhancedSR",
		"ComprehensiveSR",
		"MammographyCADSR",
		"GrayscaleSoftcopyPresentationStateStorage",
		"KeyObjectSelectionDocument",
		"RTDoseStorage",
		"RTStructureSetStorage",
		"RTBeamsTreatmentRecordStorage",
		"RTPlanStorage",
		"RTBrachyTreatmentRecordStorage",
		"RTTreatmentSummaryRecordStorage",
	};

	// Accepted Abstract Syntaxes for Query/Retrieve Services
	private static final String[] CFIND_CUIDS = {
		"PatientRootQueryRetrieveInformationModelFIND",
		"StudyRootQueryRetrieveInformationModelFIND",
	};

	/**
	 * Used only by the reverse lookup, so a PatientStudyOnly FIND capability still maps to
	 * C_FindService.
	 */
	private static final String[] All_CFIND_CUIDS = {
		"PatientRootQueryRetrieveInformationModelFIND",
		"StudyRootQueryRetrieveInformationModelFIND",
		"PatientStudyOnlyQueryRetrieveInformationModelFIND",
	};


	// Accepted Abstract Syntaxes for Query/Retrieve Services
	private static final String[] CMOVE_CUIDS = {
		"PatientRootQueryRetrieveInformationModelMOVE",
		"StudyRootQueryRetrieveInformationModelMOVE",
	};
	
	private static final String[] All_CMOVE_CUIDS = {
		"PatientRootQueryRetrieveInformationModelMOVE",
		"StudyRootQueryRetrieveInformationModelMOVE",
		"PatientStudyOnlyQueryRetrieveInformationModelMOVE",
	};

	
	/**
	 * Holds both NATIVE_LE_TS entries plus nine more, so image classes accept every transfer
	 * syntax the other classes accept.
	 */
	private static final String[] IMAGE_TSX_UIDS = {
		"1.2.840.10008.1.2.4.50",
		"1.2.840.10008.1.2.4.51",
		"1.2.840.10008.1.2.4.57",
		"1.2.840.10008.1.2.4.70",
		"1.2.840.10008.1.2.1",
		"1.2.840.10008.1.2",
		"1.2.840.10008.1.2.4.81",
		"1.2.840.10008.1.2.4.91",
		"1.2.840.10008.1.2.4.80",
		"1.2.840.10008.1.2.4.90",
		"1.2.840.10008.1.2.5"
	};
	
	/**
	 * These names are the keys getTCForService matches without regard to case and the values
	 * getServiceForTransferCapabilitie returns.
	 */
	public static final String C_StoreService = "C-Store";
	public static final String C_FindService = "C-Find";
	public static final String C_MoveService = "C-Move";
	public static final String MppsService = "Mpps";
	public static final String StgCmtService = "StgCmt";
	public static final String WrkListService = "WrkList";

}
