/*
 * Describes a file in the upload directory. uploadFile fills every field, and removeFile fills
 * only the ID, the name and the size that was read before deleting.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * An uploaded file as the source keeps it for a later submission: its ID, stored name, size, MIME
 * type and XDS format code.
 */
public class XdsSrcUploadRsp extends EhrResponseBase
{
  private static final long serialVersionUID = 8853196434771962113L;

  private String _fileID;
  /**
   * Equals the file ID, because uploadFile names each file by its ID.
   */
  private String _fileName;
  /**
   * In bytes, read from disk after writing; 0 after the no-argument constructor.
   */
  private long _fileSize;
  private String _mimeType;
  /**
   * Null for any MIME type other than PDF or plain text, and always null in a removeFile answer.
   */
  private String _formatCode;

  public XdsSrcUploadRsp()
  {
  }

  public XdsSrcUploadRsp(String fileID, String fileName, long fileSize, String mimeType, String formatCode)
  {
    _fileID = fileID;
    _fileName = fileName;
    _fileSize = fileSize;
    _mimeType = mimeType;
    _formatCode = formatCode;
  }

  public String getFileID()
  {
    return _fileID;
  }

  public String getFileName()
  {
    return _fileName;
  }

  public long getFileSize()
  {
    return _fileSize;
  }

  public String getMimeType()
  {
    return _mimeType;
  }

  public String getFormatCode()
  {
    return _formatCode;
  }
}
