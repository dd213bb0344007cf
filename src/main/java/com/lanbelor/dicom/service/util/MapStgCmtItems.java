/*
 * Serializable HashMap of storage commitment items, keyed by SOP Instance UID in DcmUtilities,
 * with an optional File reference.
 */
package com.lanbelor.dicom.service.util;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class MapStgCmtItems extends HashMap implements Serializable
{
  private File orderRef=null;

public File getOrderRef()
{
    return orderRef;
}

public void setOrderRef(File orderRef)
{
    this.orderRef = orderRef;
}
    
}
