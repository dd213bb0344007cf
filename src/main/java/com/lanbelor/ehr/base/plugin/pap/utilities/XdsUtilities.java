/*
 * Reaches a patient's consent documents through the session's XDS consumer and source plug-ins,
 * looked up by name on every call. Queries and retrieves go through XdsConsPlugin. Submit, replace
 * and deprecate build the matching request and go through XdsSrcPlugin. Only
 * retrieveClinicalDocument needs an instance, because its callback hands the result over through
 * an instance field.
 */
package com.lanbelor.ehr.base.plugin.pap.utilities;

import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcDeprecateReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * The BPPC documents of a patient through the session's XDS consumer and source plug-ins.
 */
public class XdsUtilities
{
	/**
	 * Written by the retrieve listener and read back once retrieveDocument returns, so it holds
	 * only the result of the latest call.
	 */
	private Document _document;

	/**
	 * The documents of the query; with bolOnlyXdsPidForSubmit only under the patient's XDS submit ID.
	 */
	public static ArrayList<DocumentClientDto> queryClinicalDocuments(EhrPatientClientDto objPatient, EhrSessionBase objSession,
		Transaction objTrans, XdsQArgsDocument objArgs, boolean bolOnlyXdsPidForSubmit) throws Exception
	{
		ArrayList<EhrPIDClientDto> objPids = new ArrayList<EhrPIDClientDto>();
		// Falls back to all patient IDs when the submit ID is missing, even with
		// bolOnlyXdsPidForSubmit set. A patient with neither gives an empty ID list to the query.
		if(bolOnlyXdsPidForSubmit && objPatient.getXDSPIDForSubmit() != null)
		{
			objPids.add(objPatient.getXDSPIDForSubmit());
		}
		else if(objPatient.getPid() != null)
		{
			objPids.addAll(objPatient.getPid());
		}
		EhrXdsQRsp objRsp = ((XdsConsPluginAccess) objSession.getPluginAccess("XdsConsPlugin"))
			.queryPatientContent(new EhrXdsQArgsReq(objPids, objArgs));
		ArrayList<DocumentClientDto> objDocuments = new ArrayList<DocumentClientDto>();
		// A null response, null response data or null document list each give an empty result
		// rather than an exception.
		if(objRsp != null && objRsp.getResponseData() != null && objRsp.getResponseData().getDocuments() != null)
		{
			objDocuments.addAll(objRsp.getResponseData().getDocuments());
		}
		objTrans.addFine("queryClinicalDocuments: " + objDocuments.size() + " documents");
		return objDocuments;
	}

	/** Deprecates the document in XDS (the update submission set has no field for the content type code). */
	public static void deprecateClinicalDocument(EhrPatientClientDto objPatient, DocumentClientDto objDocument,
		EhrSessionBase objSession, SpiritUserClientDto objUser, String strContentTypeCode) throws Exception
	{
		// A new submission set with no fields set goes with the deprecate request.
		SubmissionSetClientDto objSubmissionSet = new SubmissionSetClientDto();
		((XdsSrcPluginAccess) objSession.getPluginAccess("XdsSrcPlugin"))
			.deprecate(new XdsSrcDeprecateReq(objPatient, objDocument, objSubmissionSet));
	}

	/** The retrieved document as XML. */
	public Document retrieveClinicalDocument(EhrSessionBase objSession, DocumentClientDto objDocument) throws Exception
	{
		// Cleared first, so a retrieve that delivers no document cannot return the document of an
		// earlier call.
		_document = null;
		((XdsConsPluginAccess) objSession.getPluginAccess("XdsConsPlugin")).retrieveDocument(new EhrXdsRetrReq(objDocument),
			new EhrXdsRetrieveListener()
			{
				public void loadDocument(InputStream docStream) throws Exception
				{
					// Parsed with the same namespace-aware settings, and with external entities
					// off, as repository answers.
					_document = PapUtilities.parse(docStream);
				}

				// Image content is ignored; only a document stream sets the result.
				public void loadImage(InputStream imageStream) throws Exception
				{
				}
			});
		// Relies on retrieveDocument calling the listener before it returns. If loadDocument never
		// ran, this throws.
		if(_document == null)
		{
			throw new Exception("Document could not be retrieved.");
		}
		return _document;
	}

	public static XdsSrcSubmitRsp replaceClinicalDocument(EhrPatientClientDto objPatient, SourceSubmissionClientDto objSubmission,
		DocumentClientDto objParent, EhrSessionBase objSession) throws Exception
	{
		// objParent is the document being replaced, and the plug-in's response is returned as is.
		return ((XdsSrcPluginAccess) objSession.getPluginAccess("XdsSrcPlugin"))
			.replace(new XdsSrcApRpReq(objPatient, objParent, objSubmission));
	}

	public static XdsSrcSubmitRsp submitClinicalDocument(EhrPatientClientDto objPatient, SourceSubmissionClientDto objSubmission,
		EhrSessionBase objSession) throws Exception
	{
		// Submits a new document with no parent, unlike replaceClinicalDocument.
		return ((XdsSrcPluginAccess) objSession.getPluginAccess("XdsSrcPlugin"))
			.submit(new XdsSrcSubmitReq(objPatient, objSubmission));
	}
}
