/*
 * start() builds the shared test environment once per JVM. It sets the system properties that the
 * application reads and starts an in-memory LDAP server, seeded from test.ldif, on a free port. It
 * then loads ehrbase.properties, points the LDAP URL at that server, leaves the HTTP port for the
 * system to choose and starts the server. url() and pixPdq() need start() to have run first,
 * because they read the ports of the started server and change entries in the started directory.
 */
package com.lanbelor.ehr.base;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import standin.hl7.PixPdqStandIn;

/**
 * One in-memory LDAP node seeded from test.ldif and one started server with the shipped settings
 * pointed at it, shared by the tests of the JVM (the application is a singleton).
 */
public final class EhrBaseFixture
{
	/**
	 * Set once by start() and never reset; the tests read them directly.
	 */
	public static InMemoryDirectoryServer	ldap;
	public static Server					server;
	public static Properties				settings;

	public static synchronized void start() throws Exception
	{
		// Later calls, for example from other test classes, reuse the running server and
		// directory.
		if (server != null)
		{
			return;
		}
		// HAPI keeps its message ID counter in hapi.home
		System.setProperty("hapi.home", "target");
		// the EHR code sets (ID domains)
		System.setProperty("EhrConfig", "src/main/resources/ehrplugins/EhrConfig");
		// the forms plug-in makes its configuration folder
		System.setProperty("FormsConfig", "target/FormsConfig");
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=ehr,dc=example");
		cfg.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Port 0 lets the system pick a free port, and getListenPort() reads it back below.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// A null schema turns off schema checking, so the entries in test.ldif need not match any
		// schema.
		cfg.setSchema(null);
		ldap = new InMemoryDirectoryServer(cfg);
		// true clears the directory before the import; getPath() needs the LDIF to be a plain file
		// on the classpath.
		ldap.importFromLDIF(true, EhrBaseFixture.class.getResource("/ehrbase/test.ldif").getPath());
		ldap.startListening();

		settings = new Properties();
		try (InputStream in = EhrBaseFixture.class.getResourceAsStream("/ehrbase/ehrbase.properties"))
		{
			settings.load(in);
		}
		settings.setProperty("ldap.url", "ldap://localhost:" + ldap.getListenPort() + "/dc=ehr,dc=example");
		// 0 again leaves the HTTP port to the system, and url() reads the port the connector
		// actually got.
		settings.setProperty("http.port", "0");
		settings.setProperty("$XDS_HOST", "xds.test");
		server = EhrBaseServer.start(settings);
	}

	public static String url(String query)
	{
		// The first connector's local port is the one actually bound, because the configured port
		// is 0.
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/LoaderServlet" + query;
	}

	/**
	 * Starts the PIX manager and PDQ supplier stand-in on free ports and points the LDAP connections
	 * PIX_Manager and PDQ_Supplier at them (the application reloads its configuration).
	 */
	public static PixPdqStandIn pixPdq() throws Exception
	{
		PixPdqStandIn s = new PixPdqStandIn(0, 0);
		ldap.modify("cn=PIX_Manager,ou=connections,dc=ehr,dc=example", new Modification(ModificationType.REPLACE, "hl7Port", String.valueOf(s.getPixPort())));
		ldap.modify("cn=PDQ_Supplier,ou=connections,dc=ehr,dc=example", new Modification(ModificationType.REPLACE, "hl7Port", String.valueOf(s.getPdqPort())));
		// The reload makes the application read the changed hl7Port values.
		EhrApplication.getInstance().reloadApplCfgs(new Transaction(new Action("reload"), "test", "test"));
		return s;
	}
}
