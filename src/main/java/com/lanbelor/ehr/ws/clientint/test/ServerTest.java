/*
 * Runs a command-line check of a web service endpoint through one WelreVan client, built from the
 * URL argument and held in a field that every query method reads. The constructor must therefore
 * run before any call. main sends a greeting, then a patient search, then a document query for one
 * fixed patient ID, printing each response. queryDocumentsByUid is not called from main.
 */
package com.lanbelor.ehr.ws.clientint.test;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentByUidReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.ws.clientint.WelreVan;
import com.lanbelor.ehr.ws.clientint.generated.Exception_Exception;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Command-line smoke test that calls the web service through WelreVan in a fixed
 * order: greeting, patient query, then document query.
 */
public class ServerTest
{
	private WelreVan	client	= null;

	public static void main(String[] args) throws Exception
	{
		System.out.println("############## SpiritEhrWsServer-Test with SpiritEhrWsClientInt ##############");
		System.out.println("needed arguments : endpointUrl");
		// Any argument count other than one stops the run before a client is built or a call is
		// made.
		if (args.length != 1)
			throw new Exception("NEED 1 args -> endpointUrl");

		ServerTest test = new ServerTest(args[0]);
		test.sayHello();
		test.queryPatients();
		// The document query uses a fixed patient ID, not the patients returned by queryPatients,
		// wrapped in a one-entry list.
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("CE0.12753954316756");
		ArrayList<EhrPIDClientDto> pidList = new ArrayList<EhrPIDClientDto>();
		pidList.add(pid);
		test.queryDocuments(pidList);
	}

	public ServerTest(String endpointUrl) throws MalformedURLException
	{
		// A malformed URL makes this throw the declared MalformedURLException, which propagates
		// out of main.
		client = new WelreVan(endpointUrl);
	}

	public ArrayList<EhrPatientClientDto> queryPatients() throws Exception_Exception
	{
		EhrPatientClientDto qArgs = new EhrPatientClientDto();
		// Only the family name is set on a fresh dto before it is sent.
		qArgs.setFamilyName("*");
		ArrayList<EhrPatientClientDto> result = client.queryPatientsWrapped(qArgs);
		// A null and an empty list both print "no result". The list is returned either way, so
		// callers may get null.
		if (result != null && result.size() > 0)
		{
			System.out.println("#AY# ServerTest.queryPatients: found " + result.size() + " Patients");
			for (EhrPatientClientDto pat : result) {
				System.out.println("#AY# ServerTest.queryPatients: pat= " + pat);
			}
		}
		else
			System.out.println("#AY# ServerTest.queryPatients: no result");
		return result;
	}

	public void queryDocuments(ArrayList<EhrPIDClientDto> pids) throws Exception_Exception
	{
		// No filter fields are set here, so the patient list is the only input chosen by this
		// method.
		XdsQArgsDocument allArgs = new XdsQArgsDocument();

		EhrXdsQDocumentRq rq = new EhrXdsQDocumentRq(pids, allArgs);
		// This goes through getWS() directly rather than a wrapped helper, so it receives the raw
		// EhrXdsQRsp.
		EhrXdsQRsp rsp = client.getWS().queryDocuments(rq);
		System.out.println("#AY# ServerTest.queryDocuments: rsp= " + rsp);
	}

	public void queryDocumentsByUid() throws Exception_Exception
	{
		XdsQArgsDocumentByUid uidArgs = new XdsQArgsDocumentByUid();
		String id = "jpeg.1.2.3";
		// The request carries a single-element array holding one fixed unique ID.
		uidArgs.setUniqueIds(new String[]{id});
		EhrXdsQDocumentByUidReq rq = new EhrXdsQDocumentByUidReq();
		rq.setXdsQArgsDocumentByUid(uidArgs);
		EhrXdsQRsp rsp = client.getWS().queryDocumentsByUid(rq);
		System.out.println("#AY# ServerTest.queryDocumentsByUid: rsp= " + rsp);
	}

	public void sayHello() throws Exception_Exception
	{
		String request = "testuser";
		System.out.println("#AY# ServerTest.sayHello: request= " + request);
		String response = client.sayHelloWrapped(request);
		System.out.println("#AY# ServerTest.sayHello: response= " + response);
	}
}
