/*
 * Stand-in for the policy repository that 015's PAP plug-in (PapUtilities) talks to over HTTP at
 * <base>/pap: it keeps XACML policy sets by PolicySetId, each as the file <URL-encoded ID>.xml of a
 * folder. GET /pap/policySets/<id> gives the kept policy set (application/xml), 404 when there is
 * none; POST /pap/policySets keeps the policy set of the body (201; 409 when one of its ID is kept
 * already); PUT /pap/policySets/<id> replaces the kept one (200; 404 when there is none). A body
 * that is no XML with a PolicySetId on its root, or whose ID is not the one of a PUT, gets 400.
 * Start: PolicyRepositoryStandIn [port [folder]] (8091, target/policySets).
 */
package standin.pap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

public class PolicyRepositoryStandIn
{
	private static final String	PATH	= "/pap/policySets";

	private final HttpServer	_server;
	private final File			_folder;

	/** Serves on localhost at the port (0: a free one), keeping the policy sets in the folder. */
	public PolicyRepositoryStandIn(int port, File folder) throws IOException
	{
		_folder = folder;
		_folder.mkdirs();
		_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		_server.createContext(PATH, this::handle);
		_server.start();
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	public void stop()
	{
		_server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		PolicyRepositoryStandIn pap = new PolicyRepositoryStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8091,
			new File(args.length > 1 ? args[1] : "target/policySets"));
		System.out.println("PolicyRepositoryStandIn: http://localhost:" + pap.getPort() + "/pap; policy sets kept in " + pap._folder.getAbsolutePath());
	}

	//---
	private void handle(HttpExchange ex) throws IOException
	{
		String rest = ex.getRequestURI().getRawPath().substring(PATH.length());
		String id = rest.startsWith("/") && rest.length() > 1 ? URLDecoder.decode(rest.substring(1), "UTF-8") : null;
		String method = ex.getRequestMethod();
		byte[] answer = null;
		int status;
		if (method.equals("GET"))
		{
			answer = id == null || !file(id).isFile() ? null : Files.readAllBytes(file(id).toPath());
			status = answer == null ? 404 : 200;
		}
		else if (method.equals("POST") && id == null || method.equals("PUT") && id != null)
		{
			byte[] body = ex.getRequestBody().readAllBytes();
			String bodyId = policySetId(body);
			boolean kept = bodyId != null && file(bodyId).isFile();
			if (bodyId == null || (id != null && !id.equals(bodyId)))
			{
				status = 400;
			}
			else if (id == null ? kept : !kept)
			{
				status = id == null ? 409 : 404;
			}
			else
			{
				Files.write(file(bodyId).toPath(), body);
				System.out.println("PolicyRepositoryStandIn: " + method + " " + bodyId);
				status = id == null ? 201 : 200;
			}
		}
		else
		{
			status = 405;
		}
		if (answer != null)
		{
			ex.getResponseHeaders().add("Content-Type", "application/xml; charset=UTF-8");
		}
		ex.sendResponseHeaders(status, answer == null ? -1 : answer.length);
		if (answer != null)
		{
			ex.getResponseBody().write(answer);
		}
		ex.close();
	}

	private File file(String id) throws IOException
	{
		return new File(_folder, URLEncoder.encode(id, "UTF-8") + ".xml");
	}

	/** The PolicySetId on the root of the XML body; null when it is no XML or has none. */
	private static String policySetId(byte[] body)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			String id = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement().getAttribute("PolicySetId");
			return id.isEmpty() ? null : id;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
