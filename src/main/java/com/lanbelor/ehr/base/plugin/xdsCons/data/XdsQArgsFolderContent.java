/*
 * Describes a query for the contents of one folder, identified by unique ID, UUID or both. It adds
 * optional format and confidentiality code filters and association status values. Every field
 * defaults to null and is reached only through its setter and getter, which store and return the
 * caller's reference. toStringDetail prints all of them together with the inherited home community
 * ID.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Arrays;

public class XdsQArgsFolderContent extends XdsQArgs
{
	private static final long serialVersionUID = 737611662779949190L;
	
  /**
   * Either identifier can select the folder; nothing here requires one or forbids setting both.
   */
  private String uniqueID = null;
	private String uuid = null;

	private ArrayList<IHEClassificationClientDto> documentFormatCode = null;
	private ArrayList<IHEClassificationClientDto> documentConfidentialityCode = null;
	private String[] associationStatus=  null;

	//---------------------------------------------------------------

	public void setFolderUniqueID(String uniqueID)
	{
		this.uniqueID = uniqueID;
	}

	public String getFolderUniqueID()
	{
		return uniqueID;
	}

	//-----

	public void setFolderUUID(String uuid)
	{
		this.uuid = uuid;
	}

	public String getFolderUUID()
	{
		return uuid;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getDocumentFormatCode() {
		return documentFormatCode;
	}
	public void setDocumentFormatCode(
			ArrayList<IHEClassificationClientDto> documentFormatCode) {
		this.documentFormatCode = documentFormatCode;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getDocumentConfidentialityCode() {
		return documentConfidentialityCode;
	}
	public void setDocumentConfidentialityCode(
			ArrayList<IHEClassificationClientDto> documentConfidentialityCode) {
		this.documentConfidentialityCode = documentConfidentialityCode;
	}

	//-----

	public String[] getAssociationStatus() {
    return associationStatus;
  }
  public void setAssociationStatus(String[] associationStatus) {
    this.associationStatus = associationStatus;
  }

	//---------------------------------------------------------------
	
	public String toStringDetail()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" *** XdsQArgsFolder ***\n");

		sb.append(" uniqueID= " + uniqueID + "\n");
		sb.append(" uuid= " + uuid + "\n");
		sb.append(" documentFormatCode= " +
						iheALToStrg(documentFormatCode) + "\n");
		sb.append(" documentConfidentialityCode= " +
				iheALToStrg(documentConfidentialityCode) + "\n");
		sb.append(" homeCommunityID= " + getHomeCommunityID() + "\n");
    // Association status is formatted inline with Arrays.toString rather than the inherited
    // helper. A null array gives an empty string, and {"a","b"} gives "[a, b]".
    sb.append(" associationStatus= " +
        (associationStatus!=null  ? Arrays.toString(associationStatus) : "") + "\n");

		return sb.toString();
	}
}
