package com.lanbelor.ehr.base;

import com.lanbelor.ehr.base.loader.LoaderServlet;
import com.lanbelor.ehr.base.plugin.xdm.servlet.XdmIndexRequestServiceImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.ws.server.SpiritEhrWS;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;
import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.transport.http.servlet.ServletAdapterList;
import com.sun.xml.ws.transport.http.servlet.WSServlet;
import com.sun.xml.ws.transport.http.servlet.WSServletDelegate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The program's start: reads the settings, creates the application and serves the loader servlet
 * at /LoaderServlet, the XDM media's index servlet at /XdmIndexRequestService and the EHR web service (SpiritEhrWS) at the path "ws.path" on port
 * "http.port". Without an argument the settings shipped with the code (ehrbase/ehrbase.properties)
 * are read, else the file named.
 */
public class EhrBaseServer
{
	private static final String	WS_PATH	= "/SpiritEhrWsServer/SpiritEhrWS";

	//---
	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		try (InputStream in = args.length > 0
		        ? new FileInputStream(args[0])
		        : EhrBaseServer.class.getResourceAsStream("/ehrbase/ehrbase.properties"))
		{
			settings.load(in);
		}
		Server server = start(settings);
		System.out.println("EhrBaseServer: LoaderServlet at " + server.getURI() + "LoaderServlet");
		System.out.println("EhrBaseServer: EHR web service at " + server.getURI() + settings.getProperty("ws.path", WS_PATH).substring(1));
		server.join();
	}

	/**
	 * Creates the application from the settings and starts the server; the application ends when
	 * the server stops.
	 */
	public static Server start(Properties settings) throws Exception
	{
		final EhrApplication application = EhrApplication.init(settings);

		Server server = new Server(Integer.parseInt(settings.getProperty("http.port", "8080")));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addServlet(LoaderServlet.class, "/LoaderServlet");
		context.addServlet(XdmIndexRequestServiceImpl.class, "/XdmIndexRequestService");
		String wsPath = settings.getProperty("ws.path", WS_PATH);
		ServletAdapterList ws = new ServletAdapterList(context.getServletContext());
		ws.createAdapter("SpiritEhrWS", wsPath, WSEndpoint.create(SpiritEhrWS.class, false,
		        InstanceResolver.createSingleton(new SpiritEhrWS()).createInvoker(), null, null, null, BindingID.parse(SpiritEhrWS.class).createBinding(), null, null, (URL) null));
		context.setAttribute(WSServlet.JAXWS_RI_RUNTIME_INFO, new WSServletDelegate(ws, context.getServletContext()));
		context.addServlet(WSServlet.class, wsPath);
		server.setHandler(context);
		server.addLifeCycleListener(new org.eclipse.jetty.util.component.AbstractLifeCycle.AbstractLifeCycleListener()
		{
			@Override
			public void lifeCycleStopped(org.eclipse.jetty.util.component.LifeCycle event)
			{
				Transaction t = new Transaction(new Action("destroy"), application.getApplicationName(), "EhrBaseServer");
				application.destroy(t);
				t.stop();
			}
		});
		server.setStopAtShutdown(true);
		server.start();
		return server;
	}
}
