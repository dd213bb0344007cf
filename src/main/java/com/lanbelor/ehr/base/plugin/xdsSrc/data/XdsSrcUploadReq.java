/*
 * A request that names an uploaded file by its ID; XdsSrcHandler's removeFile resolves that ID
 * through getUploadedFile, which rejects IDs that are not plain names in the upload directory.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Names a file uploaded before (its file ID), e.g. to remove it.
 */
public class XdsSrcUploadReq extends EhrRequestBase
{
  private static final long serialVersionUID = -6024633300618830346L;

  private String _fileID = null;

  public XdsSrcUploadReq()
  {
  }

  public XdsSrcUploadReq(String fileID)
  {
    _fileID = fileID;
  }

  public String getFileID()
  {
    return _fileID;
  }

  public void setFileID(String fileID)
  {
    _fileID = fileID;
  }
}
