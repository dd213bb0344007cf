/*
 * Marks XDS document and folder transfer objects for display: access flags, a numeric status and a
 * remote flag. flagDoc runs three steps in a fixed order. First it checks permissions and may
 * blank the metadata, then it derives the status code, then it compares domains. The later steps
 * read only the identity fields that the first step restores. The session, the local XDS and work
 * domains, and the permission switch are fixed at construction, and the user is fetched once
 * there. createLoaderUri builds a separate servlet link from a document's own fields.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.mapper;

import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.tool.EhrCodeMapperTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.url.UrlTool;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class EhrXdsDocValidator implements EhrXdsDocValidatorI{

	/**
	 * Marker written into both URI fields when retrieval is denied, in place of a real document
	 * address.
	 */
	public final static String RETRIEVE_NOT_ALLOWED_URI = "RETRIEVE_NOT_ALLOWED_URI"; 
	/**
	 * Marker written into both URI fields when the document is hidden; it is set after the
	 * retrieve marker, so it wins when both apply.
	 */
	public final static String DOC_NOT_VISIBLE_URI = "DOC_NOT_VISIBLE_URI";
	
	private EhrSessionBase session = null;
	private String _usedXdsCons = null;
	private boolean _selfXca = false;

	private Transaction _t = null;
	private boolean _checkTBPermissions = false;
	private SpiritUserClientDto _user = null;
	private String _locXdsDom = null;
	private String _locWorkDom = null;
	
	/**
	 * Needs a session that can supply the "JalriRoPlugin" access, because the logged-in user is
	 * read here and reused for every permission request.
	 */
	public EhrXdsDocValidator(EhrSessionBase aSession, String usedXdsCons, String locXdsDom, String locWorkDom, boolean selfXca, boolean checkTBPermissions, Transaction t) throws EhrException {
		this.session = aSession;
		_usedXdsCons = usedXdsCons;
		_locXdsDom = locXdsDom;
		_selfXca = selfXca;
		_checkTBPermissions = checkTBPermissions;
		_t = t;
		_locWorkDom = locWorkDom;
		
		_user = _authenticationPlugin().getLoggedInUser().getUser();
	}
	
	/**
	 * The order matters: hiding a document clears most metadata but keeps status, parent relation,
	 * patient ID and source record target ID, which the two later steps need. A missing domain
	 * makes the last step throw after the DTO has already been changed.
	 */
	public void flagDoc(DocumentClientDto dto) throws Exception {
		_allowed(dto);
		_setEhrDocStatus(dto);
		_checkRemoteDoc(dto);
	}
	
	/**
	 * Folders are compared only on the XDS domain of their patient ID, not on the work domain as
	 * documents are. A null patient ID leaves the folder unflagged.
	 */
	public void flagFolder(FolderClientDto dto) throws Exception{
		if(dto.getPatientId() == null){
			return;
		}
		
		Hl7PatId xdsID = Hl7PatId.createHl7PatIdFromXdsPatID(dto.getPatientId());

		String docXdsDomain = xdsID.getDomainId();
		if (docXdsDomain == null || docXdsDomain.length() == 0) {
			throw new Exception("NO_XDS_DOMAIN_FOUND");
		}

		boolean xdsDomMatch = docXdsDomain.equals(_locXdsDom);

		if (!xdsDomMatch) {
			dto.setFlagRemoteFolder();
		}
	}
	
	/**
	 * Flags the document remote when either domain check fails. Both domains must be present once
	 * a patient ID exists, or an exception names the missing part.
	 */
	private void _checkRemoteDoc(DocumentClientDto dto) throws Exception{
		if(dto.getPatientId() == null){
			return;
		}
		
		Hl7PatId xdsID = Hl7PatId.createHl7PatIdFromXdsPatID(dto.getPatientId());

		/*
		 * The document is remote if its XDS domain or the domain of its
		 * source record target ID differs from the local domains.
		 */

		String docXdsDomain = xdsID.getDomainId();
		String strSrcRecTargID = dto.getSourceRecordTargetId();

		if (strSrcRecTargID == null || strSrcRecTargID.trim().length() == 0) {
			throw new Exception("NO_SRC_RECORD_TARGET_ID_FOUND");
		}

		Hl7PatId srcRecTargID = Hl7PatId.createHl7PatIdFromXdsPatID(strSrcRecTargID);

		String docSrcRecTargIDDomain = srcRecTargID.getDomainId();

		if (docXdsDomain == null || docXdsDomain.length() == 0) {
			throw new Exception("NO_XDS_DOMAIN_FOUND");
		}
		boolean xdsDomMatch = docXdsDomain.equals(_locXdsDom);

		if (docSrcRecTargIDDomain == null || docSrcRecTargIDDomain.length() == 0) {
			throw new Exception("NO_SRC_RECORD_TARGET_ID_DOMAIN_FOUND");
		}

		// The work domain matches either as given or as the namespace that EhrCodeMapperTool maps
		// it to.
		boolean workDomMatch = docSrcRecTargIDDomain.equals(_locWorkDom)|| docSrcRecTargIDDomain.equals((new EhrCodeMapperTool()).getNameSpaceForDom(_locWorkDom));

		if (!xdsDomMatch || !workDomMatch) {
			dto.setFlagRemoteDoc();
		}
	}
	
	/**
	 * Codes: 0 for no status; Approved gives 1 with no parent, 5 APND, 2 RPLC, 7 XFRM, 6
	 * XFRM_RPLC, and -1 for other relations; Deprecated gives 3 without children and 4 with them;
	 * any other status gives -1.
	 */
	private void _setEhrDocStatus(DocumentClientDto dto) {
		int ehrDocStatus = 0;
		
		String parRel = dto.getParentDocumentRelationShip();
		
		// Only null counts as "no children", so an empty child list on a deprecated document still
		// yields 4.
		boolean childsExist = (dto.getChildDocuments()!=null);

		String docStatus = dto.getDocStatus();

		if (docStatus != null) {
			if (docStatus.equalsIgnoreCase("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")) {
				if (parRel == null) {
					ehrDocStatus = 1;
				} else {
					String parRelCutted = new String(parRel);
					// Prefixed relations are cut after the last colon, e.g.
					// "urn:ihe:iti:2007:AssociationType:RPLC" becomes "RPLC" and yields status 2.
					if (parRel.startsWith("urn:oasis:names:tc:ebxml-regrep:AssociationType:")
							|| parRel.startsWith("urn:ihe:iti:2007:AssociationType:")) {
						parRelCutted = parRelCutted.substring(parRelCutted
								.lastIndexOf(":") + 1, parRelCutted.length());
					}
					if (parRel.equalsIgnoreCase("APND")
							|| parRelCutted.equalsIgnoreCase("APND")) {
						ehrDocStatus = 5;
					} else {
						if (parRel.equalsIgnoreCase("RPLC")
								|| parRelCutted.equalsIgnoreCase("RPLC")) {
							ehrDocStatus = 2;
						} else {
							if (parRel.equalsIgnoreCase("XFRM")
									|| parRelCutted.equalsIgnoreCase("XFRM")) {
								ehrDocStatus = 7;
							} else {
								if (parRel.equalsIgnoreCase("XFRM_RPLC")
										|| parRelCutted.equalsIgnoreCase("XFRM_RPLC")) {
									ehrDocStatus = 6;
								} else {
									ehrDocStatus = -1;
								}
							}
						}
					}

				}
			} else {
				if (docStatus
						.equalsIgnoreCase("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
					if (!childsExist) {
						ehrDocStatus = 3;
					} else {
						ehrDocStatus = 4;
					}
				} else {
					ehrDocStatus = -1;
				}
			}
		}
		dto.setEhrDocStatus(ehrDocStatus);
	}
	
	/**
	 * With the permission check off, both flags stay true, so the document is marked viewable and
	 * visible without calling the authorization plugin.
	 */
	private void _allowed(DocumentClientDto dto) throws EhrException {
		
		boolean isVisible = true;
		boolean isRetrieveAllowed = true;
		
		if (this._checkTBPermissions) {
			
			/*
			 * Hole EhrDocumentMetaDaten fuer Berechtigungspruefung
			 */

			SpiritEhrAuthorizationRequest authorizationRequest = new SpiritEhrAuthorizationRequest();
			authorizationRequest.setUser(_user);

			List<AuthorMetadataClientDto> authors = dto.getAuthor();
			List<String> institutionOIDs = new ArrayList<String>();
			if (authors != null) {
				for (AuthorMetadataClientDto author : authors) {
					List<String> authorInstitutions = author.getInstitution();
					if (authorInstitutions != null) {
						for (String authorInstitution : authorInstitutions) {

							// Reads the institution as an XON value. Java's split drops trailing
							// empty components, so the length checks guard the index reads.
							String[] xonParts = authorInstitution.split("\\^");

							if (xonParts.length >= 6) {
								// The sixth component is the assigning authority. "&1.2.3&ISO"
								// splits into ["", "1.2.3", "ISO"], so the middle part "1.2.3" is
								// added; a single part is added whole.
								if (xonParts[5].length() != 0) {
									String[] authorityParts = xonParts[5]
											.split("&");

									if (authorityParts.length == 1) {
										institutionOIDs.add(authorityParts[0]);
									}
									if (authorityParts.length == 2) {

									}
									if (authorityParts.length == 3) {
										institutionOIDs.add(authorityParts[1]);
									}

								}
							}
							// The tenth component, the organization identifier, is added as well.
							// The list is not de-duplicated, so one author can contribute the same
							// OID twice.
							if (xonParts.length >= 10) {
								if (xonParts[9].length() != 0) {
									institutionOIDs.add(xonParts[9]);
								}
							}

						}
					}
				}
			}

			if (dto.getSubmissionSet() != null) {
				// The submission set's source ID is treated as one more organization in the
				// request.
				institutionOIDs.add(dto.getSubmissionSet().getSourceId());
			}
			authorizationRequest.setOrganizations(institutionOIDs);
			
			if(dto.getPracticeSettingCode() != null){
				authorizationRequest.setPracticeSetting(dto.getPracticeSettingCode().getNodeRepresentation());
			}
			
			if(dto.getTypeCode() != null){
				authorizationRequest.setDocumentType(dto.getTypeCode().getNodeRepresentation());				
			}
			
			if(dto.getConfidentialityCode() != null){
				List<String> confidentialities = new ArrayList<String>();
				for(IHEClassificationClientDto confidentiality : dto
						.getConfidentialityCode()){
					confidentialities.add(confidentiality.getNodeRepresentation());
				}
				authorizationRequest.setConfidentialityCode(confidentialities);
			}

			if (_t.shouldLog(Level.FINEST)) {
				_t.addFinest("EhrXdsDocValidator._allowed: DocumentMetaData for PermissionCheck");
				_t.addFinest(authorizationRequest.toString());
			}

			// Visibility and retrieve access are separate plugin calls with the same request, and
			// each call looks up the plugin again through the session.
			isVisible = _authorizationPlugin()
					.hasDocumentTreeVisibility(authorizationRequest, _t)
					.isAllowed();

			isRetrieveAllowed = _authorizationPlugin()
					.hasDocumentRetrieveAccess(authorizationRequest, _t)
					.isAllowed();
		}
		
		if (_t.shouldLogFinest()) {
			_t.addFinest("EhrXdsDocValidator._allowed: _checkTBPermissions= " + _checkTBPermissions);
			_t.addFinest("EhrXdsDocValidator._allowed: isVisible= " + isVisible);
			_t.addFinest("EhrXdsDocValidator._allowed: isRetrieve= " + isRetrieveAllowed);
		}

		// A denied retrieve replaces both URIs with the marker; otherwise the document is flagged
		// viewable.
		if (!isRetrieveAllowed) {
			dto.setUri(RETRIEVE_NOT_ALLOWED_URI);
			dto.setLoaderUri(RETRIEVE_NOT_ALLOWED_URI);
		} else {
			dto.setFlagViewable();
		}

		// Saves the identity fields before wiping, then restores them after. This keeps the
		// document identifiable and lets status and remote checks run on hidden documents.
		if (!isVisible) {
			int ehrDocType = dto.getEhrDocTypeIntValue();
			String uuid = dto.getUUID();
			String docStatus = dto.getDocStatus();
			String parDocId = dto.getParentDocumentId();
			String parDocRel = dto.getParentDocumentRelationShip();
			String patientID = dto.getPatientId();
			String sourceRecordTargetId = dto.getSourceRecordTargetId();
			
			// The new values array keeps the old length but holds only nulls.
			dto.setValues(new Object[dto.getValues().length]);
			dto.setEventCode(null);
			dto.setSubmissionSet(null);
			dto.setClassCode(null);
			dto.setTypeCode(null);
			dto.setPracticeSettingCode(null);
			dto.setConfidentialityCode(null);
			dto.setHealthcareFacilityCode(null);
			dto.setFormatCode(null);
			dto.setFormatCode(null);

			dto.setEhrDocType(ehrDocType);
			dto.setUUID(uuid);
			dto.setDocStatus(docStatus);
			dto.setParentDocumentId(parDocId);
			dto.setParentDocumentRelationShip(parDocRel);

			dto.setPatientId(patientID);
			dto.setSourceRecordTargetId(sourceRecordTargetId);
			
			dto.setUri(DOC_NOT_VISIBLE_URI);
			dto.setLoaderUri(DOC_NOT_VISIBLE_URI);
		} else {
			dto.setFlagVisible();
		}
	}
	
	/**
	 * Builds a relative LoaderServlet query from the DTO's own fields, including its selfXca and
	 * usedXdsCons, not the validator's. The URI, MIME type, patient ID and used-consumer value
	 * pass through UrlTool.escapeStr.
	 */
	public void createLoaderUri (DocumentClientDto dto){
		String loaderUri = ("LoaderServlet?Act=loadDoc&docUri=" + UrlTool
				.escapeStr(dto.getUri()))
				+ "&"
				+ "repUid"
				+ "="
				+ dto.getRepositoryUniqueId()
				+ "&"
				+ "homeComId"
				+ "="
				+ dto.getHomeCommunityId()
				+ "&"
				+ "uniqueId"
				+ "="
				+ dto.getUniqueId()
				+ "&"
				+ "mimeType"
				+ "="
				+ UrlTool.escapeStr(dto.getMimeType())
				+ "&"
				+ "selfXca"
				+ "="
				+ dto.isSelfXcaBooleanValue()
				+ "&"
				+ "xdsPatId"
				+ "="
				+ UrlTool.escapeStr(dto.getPatientId()) 
				+ "&" 
				+ "usedXdsCons" 
				+ "=" 
				+ UrlTool.escapeStr(dto.getUsedXdsCons());
		
		IHEClassificationClientDto classCodeDto = dto.getClassCode();
		String classCode = classCodeDto != null ? classCodeDto.getNodeRepresentation() : null;

		// The class code is appended only when the DTO has one, e.g. "&classCode=X" for node
		// representation "X".
		if (classCode != null) {
			loaderUri += "&classCode" + "=" + classCode;
		}

		dto.setLoaderUri(loaderUri);
	}
	
	/**
	 * Fetched from the session on each call, not cached.
	 */
	private SpiritEhrAuthorizationPluginAccess _authorizationPlugin()
	throws EhrException {
		return (SpiritEhrAuthorizationPluginAccess) session
			.getPluginAccess("SpiritEhrAuthorizationPlugin");
	}
	
	private JalriRoPluginAccess _authenticationPlugin()
	throws EhrException {

		return (JalriRoPluginAccess) session
				.getPluginAccess("JalriRoPlugin");
	}
	
	/**
	 * Stored and returned by this pair of accessors only; flagging and loader URIs do not read it.
	 */
	public void setUsedXdsCons(String usedXdsCons) {
		this._usedXdsCons = usedXdsCons;
	}

	public String getUsedXdsCons() {
		return this._usedXdsCons;
	}

	public void setSelfXca(boolean selfXca) {
		this._selfXca = selfXca;
	}

	public boolean isSelfXca() {
		return this._selfXca;
	}
}
