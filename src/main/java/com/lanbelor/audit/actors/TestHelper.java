package com.lanbelor.audit.actors;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Assert;
import org.w3c.dom.Element;

/**
 * Validates audit messages with the Gazelle validation service (SOAP operation validateDocument:
 * the base64 encoded message and the validator name). Its address is the system property
 * gazelle.validator.url.
 */
public class TestHelper {

	public static void checkAgainstGazelle(String validatorName, Element auditMessage) throws Exception {
		String url = System.getProperty("gazelle.validator.url");
		if (url == null) {
			throw new IllegalStateException("set the system property gazelle.validator.url to the Gazelle validation service");
		}
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(auditMessage), new StreamResult(xml));
		String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:ws=\"http://ws.mb.validator.gazelle.ihe.net\"><soapenv:Body><ws:validateDocument>"
				+ "<document>" + Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8))
				+ "</document><validator>" + validatorName.replace("&", "&amp;").replace("<", "&lt;")
				+ "</validator></ws:validateDocument></soapenv:Body></soapenv:Envelope>";

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		connection.setRequestProperty("SOAPAction", "");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			if (in != null) {
				in.transferTo(response);
			}
		}
		String result = response.toString(StandardCharsets.UTF_8);
		Assert.assertTrue(validatorName + ": " + result, result.contains("PASSED") && !result.contains("FAILED"));
	}
}
