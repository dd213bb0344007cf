/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.dict.UIDs: the UIDs of DICOM PS3.6 that this
 * project's callers name, and forName to look one up by its keyword.
 */
package org.dcm4che.dict;

/**
 * Holds the DICOM UID strings as public constants, and forName finds one by field name through
 * reflection. Only the keywords declared here resolve. The dcm4che class covers the whole UID
 * dictionary, so any other keyword that dcm4che would know throws IllegalArgumentException in this
 * stub.
 */
public class UIDs {

	public static final String Verification = "1.2.840.10008.1.1";
	public static final String ImplicitVRLittleEndian = "1.2.840.10008.1.2";
	public static final String ExplicitVRLittleEndian = "1.2.840.10008.1.2.1";

	public static final String HardcopyGrayscaleImageStorage = "1.2.840.10008.5.1.1.29";
	public static final String HardcopyColorImageStorage = "1.2.840.10008.5.1.1.30";
	public static final String ComputedRadiographyImageStorage = "1.2.840.10008.5.1.4.1.1.1";
	public static final String DigitalXRayImageStorageForPresentation = "1.2.840.10008.5.1.4.1.1.1.1";
	public static final String DigitalXRayImageStorageForProcessing = "1.2.840.10008.5.1.4.1.1.1.1.1";
	public static final String DigitalMammographyXRayImageStorageForPresentation = "1.2.840.10008.5.1.4.1.1.1.2";
	public static final String DigitalMammographyXRayImageStorageForProcessing = "1.2.840.10008.5.1.4.1.1.1.2.1";
	public static final String DigitalIntraoralXRayImageStorageForPresentation = "1.2.840.10008.5.1.4.1.1.1.3";
	public static final String DigitalIntraoralXRayImageStorageForProcessing = "1.2.840.10008.5.1.4.1.1.1.3.1";
	public static final String CTImageStorage = "1.2.840.10008.5.1.4.1.1.2";
	public static final String UltrasoundMultiframeImageStorageRetired = "1.2.840.10008.5.1.4.1.1.3";
	public static final String UltrasoundMultiframeImageStorage = "1.2.840.10008.5.1.4.1.1.3.1";
	public static final String MRImageStorage = "1.2.840.10008.5.1.4.1.1.4";
	public static final String EnhancedMRImageStorage = "1.2.840.10008.5.1.4.1.1.4.1";
	public static final String NuclearMedicineImageStorageRetired = "1.2.840.10008.5.1.4.1.1.5";
	public static final String UltrasoundImageStorageRetired = "1.2.840.10008.5.1.4.1.1.6";
	public static final String UltrasoundImageStorage = "1.2.840.10008.5.1.4.1.1.6.1";
	public static final String SecondaryCaptureImageStorage = "1.2.840.10008.5.1.4.1.1.7";
	public static final String MultiframeSingleBitSecondaryCaptureImageStorage = "1.2.840.10008.5.1.4.1.1.7.1";
	public static final String MultiframeGrayscaleByteSecondaryCaptureImageStorage = "1.2.840.10008.5.1.4.1.1.7.2";
	public static final String MultiframeGrayscaleWordSecondaryCaptureImageStorage = "1.2.840.10008.5.1.4.1.1.7.3";
	public static final String MultiframeColorSecondaryCaptureImageStorage = "1.2.840.10008.5.1.4.1.1.7.4";
	public static final String XRayAngiographicImageStorage = "1.2.840.10008.5.1.4.1.1.12.1";
	public static final String XRayRadiofluoroscopicImageStorage = "1.2.840.10008.5.1.4.1.1.12.2";
	public static final String XRayAngiographicBiPlaneImageStorageRetired = "1.2.840.10008.5.1.4.1.1.12.3";
	public static final String NuclearMedicineImageStorage = "1.2.840.10008.5.1.4.1.1.20";
	public static final String VLImageStorageRetired = "1.2.840.10008.5.1.4.1.1.77.1";
	public static final String VLMultiframeImageStorageRetired = "1.2.840.10008.5.1.4.1.1.77.2";
	public static final String VLEndoscopicImageStorage = "1.2.840.10008.5.1.4.1.1.77.1.1";
	public static final String VLMicroscopicImageStorage = "1.2.840.10008.5.1.4.1.1.77.1.2";
	public static final String VLSlideCoordinatesMicroscopicImageStorage = "1.2.840.10008.5.1.4.1.1.77.1.3";
	public static final String VLPhotographicImageStorage = "1.2.840.10008.5.1.4.1.1.77.1.4";
	public static final String PositronEmissionTomographyImageStorage = "1.2.840.10008.5.1.4.1.1.128";
	public static final String RTImageStorage = "1.2.840.10008.5.1.4.1.1.481.1";

	public static final String BasicTextSR = "1.2.840.10008.5.1.4.1.1.88.11";
	public static final String EnhancedSR = "1.2.840.10008.5.1.4.1.1.88.22";
	public static final String ComprehensiveSR = "1.2.840.10008.5.1.4.1.1.88.33";
	public static final String MammographyCADSR = "1.2.840.10008.5.1.4.1.1.88.50";
	public static final String GrayscaleSoftcopyPresentationStateStorage = "1.2.840.10008.5.1.4.1.1.11.1";
	public static final String KeyObjectSelectionDocument = "1.2.840.10008.5.1.4.1.1.88.59";
	public static final String RTDoseStorage = "1.2.840.10008.5.1.4.1.1.481.2";
	public static final String RTStructureSetStorage = "1.2.840.10008.5.1.4.1.1.481.3";
	public static final String RTBeamsTreatmentRecordStorage = "1.2.840.10008.5.1.4.1.1.481.4";
	public static final String RTPlanStorage = "1.2.840.10008.5.1.4.1.1.481.5";
	public static final String RTBrachyTreatmentRecordStorage = "1.2.840.10008.5.1.4.1.1.481.6";
	public static final String RTTreatmentSummaryRecordStorage = "1.2.840.10008.5.1.4.1.1.481.7";

	public static final String PatientRootQueryRetrieveInformationModelFIND = "1.2.840.10008.5.1.4.1.2.1.1";
	public static final String PatientRootQueryRetrieveInformationModelMOVE = "1.2.840.10008.5.1.4.1.2.1.2";
	public static final String StudyRootQueryRetrieveInformationModelFIND = "1.2.840.10008.5.1.4.1.2.2.1";
	public static final String StudyRootQueryRetrieveInformationModelMOVE = "1.2.840.10008.5.1.4.1.2.2.2";
	public static final String PatientStudyOnlyQueryRetrieveInformationModelFIND = "1.2.840.10008.5.1.4.1.2.3.1";
	public static final String PatientStudyOnlyQueryRetrieveInformationModelMOVE = "1.2.840.10008.5.1.4.1.2.3.2";

	/** The UID of a keyword above; IllegalArgumentException for any other name. */
	public static String forName(String name) {
		try {
			return (String) UIDs.class.getField(name).get(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unknown UID name: " + name);
		}
	}
}
