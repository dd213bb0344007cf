/*
 * Holds the configuration of one named DICOM service: its name, the transfer capabilities it
 * offers and the calling AE titles allowed to use it. The two-argument constructor fills the
 * capability list from getTCForService. That method maps a service name such as "C-Store" to
 * DicomTransferCapabilities entries, built from the static SOP class name tables and transfer
 * syntax arrays at the end of the class. Every capability built here is marked "SCP". Getters and
 * setters hand the stored list and array references straight through, so callers share them with
 * this object.
 */
package com.lanbelor.dicom.service.cfg;

import com.lanbelor.configuration.dicom.dataobjects.DicomTransferCapabilities;

import java.util.ArrayList;

import org.dcm4che.dict.UIDs;

public class DcmServiceCfg
{

    private String serviceName;

    /**
     * The initial empty list is always replaced by either constructor; it ends up null if the
     * first constructor is given null.
     */
    private ArrayList listTransferCapabilities = new ArrayList();

    /**
     * Stored exactly as given; both constructors accept null and pass it on unchanged through
     * getAllowedCalling.
     */
    private String[] allowedCalling = null;

    /**
     * Keeps the supplied list itself, so later changes a caller makes to that list show through
     * getListTransferCapabilities.
     */
    public DcmServiceCfg( String serviceName, ArrayList listTransferCapabilities, String[] allowedCalling )
    {
        this.serviceName = serviceName;
        this.listTransferCapabilities = listTransferCapabilities;
        this.allowedCalling = allowedCalling;
    }

    /**
     * Derives the capability list from the service name. A name matching no service constant
     * yields an empty list, and a null name throws NullPointerException from equalsIgnoreCase.
     */
    public DcmServiceCfg( String serviceName, String[] allowedCalling )
    {
        this.serviceName = serviceName;
        this.listTransferCapabilities = getTCForService( serviceName );
        this.allowedCalling = allowedCalling;
    }

    public String[] getAllowedCalling()
    {
        return allowedCalling;
    }

    public void setAllowedCalling( String[] allowedCalling )
    {
        this.allowedCalling = allowedCalling;
    }

    public ArrayList getListTransferCapabilities()
    {
        return listTransferCapabilities;
    }

    public void setListTransferCapabilities( ArrayList listTransferCapabilities )
    {
        this.listTransferCapabilities = listTransferCapabilities;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName( String serviceName )
    {
        this.serviceName = serviceName;
    }

    /**
     * Builds a fresh list on every call by comparing serviceName case-insensitively with the
     * service constants, so "c-store" and "C-STORE" both select the storage branch. An unmatched
     * name returns an empty list.
     */
    public ArrayList getTCForService( String serviceName )
    {
        ArrayList list = new ArrayList();
        if ( serviceName.equalsIgnoreCase( C_StoreService ) )
        {
            // Image storage classes accept every syntax in IMAGE_TSX_UIDS; each class name is
            // turned into its UID by UIDs.forName while the name itself is kept as the first
            // argument.
            for ( int i = 0; i < IMAGE_CUIDS.length; i++ )
            {
                list.add( new DicomTransferCapabilities( IMAGE_CUIDS[i], UIDs.forName( IMAGE_CUIDS[i] ), "SCP",
                        IMAGE_TSX_UIDS ) );
            }
            // Non-image storage classes (structured reports, presentation state, key objects, RT
            // objects) are offered only the two native little endian syntaxes.
            for ( int i = 0; i < OTHER_CUIDS.length; i++ )
            {
                list.add( new DicomTransferCapabilities( OTHER_CUIDS[i], UIDs.forName( OTHER_CUIDS[i] ), "SCP",
                        NATIVE_LE_TS ) );
            }
        }
        else if ( serviceName.equalsIgnoreCase( C_FindService ) )
        {
            // One capability per query model in CFIND_CUIDS, giving two entries, each limited to
            // native little endian.
            for ( int i = 0; i < CFIND_CUIDS.length; i++ )
            {
                list.add( new DicomTransferCapabilities( CFIND_CUIDS[i], UIDs.forName( CFIND_CUIDS[i] ), "SCP",
                        NATIVE_LE_TS ) );
            }
        }
        else if ( serviceName.equalsIgnoreCase( C_MoveService ) )
        {
            // CFIND_CUIDS and CMOVE_CUIDS both hold two names, so this loop adds two MOVE model
            // entries with native little endian syntaxes.
            for ( int i = 0; i < CFIND_CUIDS.length; i++ )
            {
                list.add( new DicomTransferCapabilities( CMOVE_CUIDS[i], UIDs.forName( CMOVE_CUIDS[i] ), "SCP",
                        NATIVE_LE_TS ) );
            }
        }
        else if ( serviceName.equalsIgnoreCase( MppsService ) )
        {
            // The last three services each add a single capability whose SOP class UID is written
            // literally instead of being looked up by name.
            list.add( new DicomTransferCapabilities( "ModalityPerformedProcedureStep", "1.2.840.10008.3.1.2.3.3", "SCP",
                    NATIVE_LE_TS ) );
        }
        else if ( serviceName.equalsIgnoreCase( StgCmtService ) )
        {
            list.add( new DicomTransferCapabilities( "StorageCommitmentPushModel", "1.2.840.10008.1.20.1", "SCP",
                    NATIVE_LE_TS ) );
        }
        else if ( serviceName.equalsIgnoreCase( WrkListService ) )
        {
            list.add( new DicomTransferCapabilities( "ModalityWorklistInformationModelFIND", "1.2.840.10008.5.1.4.31",
                    "SCP", NATIVE_LE_TS ) );
        }
        return list;
    }

    // explicit and implicit VR little endian
    private static final String[] NATIVE_LE_TS =
        { "1.2.840.10008.1.2.1", "1.2.840.10008.1.2" };

    /**
     * Service names recognised by getTCForService; callers may pass them in any letter case.
     */
    public static final String C_StoreService = "C-Store";

    public static final String C_FindService = "C-Find";

    public static final String C_MoveService = "C-Move";

    public static final String MppsService = "Mpps";

    public static final String StgCmtService = "StgCmt";

    public static final String WrkListService = "WrkList";

    // SOP class names, resolved to UIDs via UIDs.forName
    private static final String[] IMAGE_CUIDS =
        { "HardcopyGrayscaleImageStorage", "HardcopyColorImageStorage", "ComputedRadiographyImageStorage",
                "DigitalXRayImageStorageForPresentation", "DigitalXRayImageStorageForProcessing",
                "DigitalMammographyXRayImageStorageForPresentation",
                "DigitalMammographyXRayImageStorageForProcessing",
                "DigitalIntraoralXRayImageStorageForPresentation", "DigitalIntraoralXRayImageStorageForProcessing", "CTImageStorage",
                "UltrasoundMultiframeImageStorageRetired", "UltrasoundMultiframeImageStorage", "MRImageStorage",
                "EnhancedMRImageStorage", "NuclearMedicineImageStorageRetired", "UltrasoundImageStorageRetired",
                "UltrasoundImageStorage", "SecondaryCaptureImageStorage",
                "MultiframeSingleBitSecondaryCaptureImageStorage",
                "MultiframeGrayscaleByteSecondaryCaptureImageStorage",
                "MultiframeGrayscaleWordSecondaryCaptureImageStorage", "MultiframeColorSecondaryCaptureImageStorage",
                "XRayAngiographicImageStorage", "XRayRadiofluoroscopicImageStorage",
                "XRayAngiographicBiPlaneImageStorageRetired", "NuclearMedicineImageStorage",
                "VLImageStorageRetired", "VLMultiframeImageStorageRetired", "VLEndoscopicImageStorage",
                "VLMicroscopicImageStorage", "VLSlideCoordinatesMicroscopicImageStorage",
                "VLPhotographicImageStorage", "PositronEmissionTomographyImageStorage", "RTImageStorage", };

    /**
     * Non-image objects stored with native little endian only, looked up by name in the C-Store
     * branch.
     */
    private static final String[] OTHER_CUIDS =
        { "BasicTextSR", "EnhancedSR", "ComprehensiveSR", "MammographyCADSR",
                "GrayscaleSoftcopyPresentationStateStorage", "KeyObjectSelectionDocument",
                "RTDoseStorage", "RTStructureSetStorage", "RTBeamsTreatmentRecordStorage", "RTPlanStorage",
                "RTBrachyTreatmentRecordStorage", "RTTreatmentSummaryRecordStorage" };

    private static final String[] CFIND_CUIDS =
        { "PatientRootQueryRetrieveInformationModelFIND", "StudyRootQueryRetrieveInformationModelFIND" };

    private static final String[] All_CFIND_CUIDS =
        { "PatientRootQueryRetrieveInformationModelFIND", "StudyRootQueryRetrieveInformationModelFIND",
                "PatientStudyOnlyQueryRetrieveInformationModelFIND" };

    private static final String[] CMOVE_CUIDS =
        { "PatientRootQueryRetrieveInformationModelMOVE", "StudyRootQueryRetrieveInformationModelMOVE" };

    private static final String[] All_CMOVE_CUIDS =
        { "PatientRootQueryRetrieveInformationModelMOVE", "StudyRootQueryRetrieveInformationModelMOVE",
                "PatientStudyOnlyQueryRetrieveInformationModelMOVE" };

    /**
     * Transfer syntaxes offered for image storage; besides the others, the list includes both
     * native little endian UIDs from NATIVE_LE_TS, so any sender limited to those is still
     * accepted.
     */
    private static final String[] IMAGE_TSX_UIDS =
        { "1.2.840.10008.1.2.4.50", "1.2.840.10008.1.2.4.51", "1.2.840.10008.1.2.4.57", "1.2.840.10008.1.2.4.70",
                "1.2.840.10008.1.2.1", "1.2.840.10008.1.2", "1.2.840.10008.1.2.4.81", "1.2.840.10008.1.2.4.91",
                "1.2.840.10008.1.2.4.80", "1.2.840.10008.1.2.4.90", "1.2.840.10008.1.2.5" };

}
