/*
 * Reports the outcome of uploading an XDM file or a decryption certificate: the directory ID the
 * content was stored under, whether it is encrypted, and the encryption and signature methods.
 * Both servlet executers read these four values to build their semicolon-separated reply to the
 * client.
 */
package com.lanbelor.ehr.base.plugin.xdm.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class XdmUploadResponse extends EhrResponseBase {

  private static final long serialVersionUID = 1345722522240038636L;

  /**
   * Returned to the client by both executers as the id= value of their reply; stays null until the
   * plugin sets it.
   */
  private String directoryID = null;
  private boolean isEncrypted = false;
  private String encryptionMethod = null;
  private String signatureMethod = null;

  public XdmUploadResponse() {
  }

  public void setDirectoryID(String directoryID) {
    this.directoryID = directoryID;
  }

  public String getDirectoryID() {
    return directoryID;
  }

  public void setIsEncrypted(boolean encrypted) {
    this.isEncrypted = encrypted;
  }

  public boolean isEncrypted() {
    return isEncrypted;
  }

  public void setEncryptionMethod(String encryptionMethod) {
    this.encryptionMethod = encryptionMethod;
  }

  public String getEncryptionMethod() {
    return encryptionMethod;
  }

  public void setSignatureMethod(String signatureMethod) {
    this.signatureMethod = signatureMethod;
  }

  public String getSignatureMethod() {
    return signatureMethod;
  }

  
  /**
   * Prints each field on its own labelled line after the base response text, in the same order as
   * the executers' reply; unset strings print as null.
   */
  public String toString() {
    StringBuffer buffer = toStringBaseResponse(this.getClass());
    buffer.append("DirectoryID: " + getDirectoryID() + "\n");
    buffer.append("isEncrypted: " + isEncrypted() + "\n");
    buffer.append("EncryptionMethod: " + getEncryptionMethod() + "\n");
    buffer.append("SignatureMethod: " + getSignatureMethod() + "\n");
    return buffer.toString();
  }


}
