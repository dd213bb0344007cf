package com.lanbelor.ehr.base.plugin.xdsCons.cfg;

import com.lanbelor.ehr.base.config.EhrBaseTemplateValuesLoader;

public class TransferSyntaxValuesLoader extends EhrBaseTemplateValuesLoader {

    /**
     * This returns the supported transfer-syntax.
     * For more than one value a drop-down list is presented, in case
     * of one value just that value is set.
     *
     * @return the predefined values
     */
    public String[][] getLabeledMultiValues() {
        // Each row pairs a display label with its DICOM transfer-syntax UID. With four rows, a
        // drop-down is shown instead of one fixed value.
        final String[][] param = {
            {"Implicit VR Little Endian", "1.2.840.10008.1.2"},
            {"Explicit VR Little Endian", "1.2.840.10008.1.2.1"},
            {"Deflated Explicit VR Little Endian", "1.2.840.10008.1.2.1.99"},
            {"Explicit VR Big Endian", "1.2.840.10008.1.2.2"}
        };
        return param;
    }
}
