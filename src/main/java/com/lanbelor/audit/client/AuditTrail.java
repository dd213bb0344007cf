/*
 * Turns a DOM audit document into XML text and sends it as one syslog message to the host, port
 * and transport in an AuditRepositoryClientConfiguration. send serializes first, then fetches or
 * creates a syslog4j instance for that configuration, then writes on the calling thread. A failed
 * write therefore reaches the caller as AuditTrailException. All shared state lives in syslog4j's
 * registry of named instances; this class holds none of its own.
 */
package com.lanbelor.audit.client;

import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.productivity.java.syslog4j.Syslog;
import org.productivity.java.syslog4j.SyslogIF;
import org.productivity.java.syslog4j.SyslogRuntimeException;
import org.productivity.java.syslog4j.impl.message.structured.StructuredSyslogMessage;
import org.productivity.java.syslog4j.impl.net.AbstractNetSyslogConfig;
import org.productivity.java.syslog4j.impl.net.tcp.TCPNetSyslogConfig;
import org.productivity.java.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogConfig;
import org.productivity.java.syslog4j.impl.net.udp.UDPNetSyslogConfig;
import org.w3c.dom.Document;

/**
 * Sends audit messages to the audit record repository as syslog messages (syslog4j), one RFC 5424
 * message per audit document, over the transport the configuration names. TLS takes its key and trust
 * stores from the javax.net.ssl system properties.
 */
public class AuditTrail {

	private static final Logger LOG = Logger.getLogger(AuditTrail.class);
	/**
	 * Created eagerly when the class loads. The class has no instance fields, so every caller
	 * shares the same stateless object.
	 */
	private static final AuditTrail INSTANCE = new AuditTrail();
	/** An audit message is sent whole: up to the largest UDP datagram. */
	private static final int MAX_MESSAGE_LENGTH = 65000;

	public static AuditTrail getInstance() {
		return INSTANCE;
	}

	public void send(Document auditMessage, AuditRepositoryClientConfiguration configuration)
			throws IOException, AuditTrailException {
		// Serializing before the syslog lookup means a document that cannot be transformed fails
		// with IOException before any syslog instance is created.
		String text = serialize(auditMessage);
		SyslogIF syslog = getSyslog(configuration);
		try {
			// The two nulls leave the message id and the structured data empty, so the XML text is
			// the whole message body.
			syslog.info(new StructuredSyslogMessage(null, null, text));
		} catch (SyslogRuntimeException e) {
			// Host and port come from the syslog4j instance's own config, which holds the values
			// the instance was created with.
			throw new AuditTrailException("audit message not sent to " + syslog.getConfig().getHost() + ":"
					+ syslog.getConfig().getPort(), e);
		}
		LOG.debug("audit message sent to " + configuration.getHost() + ":" + configuration.getPort());
	}

	private static String serialize(Document document) throws IOException {
		try {
			StringWriter writer = new StringWriter();
			// A transformer made by newTransformer() with no stylesheet copies the DOM unchanged
			// into the writer.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			// Wrapping keeps the method's checked failures to IOException, which send already
			// declares.
			throw new IOException(e);
		}
	}

	/**
	 * One syslog4j instance per transport, host and port; syslog4j keeps it for later sends.
	 */
	private static synchronized SyslogIF getSyslog(AuditRepositoryClientConfiguration configuration)
			throws AuditTrailException {
		// Lowercasing makes "TLS" and "tls" pick the same branch and the same instance name. The
		// lock on the method keeps the exists check and the create step together, so two threads
		// cannot both find a name missing and both create it.
		String transport = configuration.getTransport().toLowerCase();
		// For example, transport "UDP", host localhost and port 514 give
		// "audit-udp-localhost-514". A later call with the same three values reuses that instance,
		// and a change in any one of them makes a new instance.
		String name = "audit-" + transport + "-" + configuration.getHost() + "-" + configuration.getPort();
		if (Syslog.exists(name)) {
			return Syslog.getInstance(name);
		}
		AbstractNetSyslogConfig config;
		if (transport.equals("udp")) {
			config = new UDPNetSyslogConfig(configuration.getHost(), configuration.getPort());
		} else if (transport.equals("tcp")) {
			config = new TCPNetSyslogConfig(configuration.getHost(), configuration.getPort());
		} else if (transport.equals("tls")) {
			config = new SSLTCPNetSyslogConfig(configuration.getHost(), configuration.getPort());
		} else {
			// Any transport other than udp, tcp or tls ends here before anything is registered
			// under the name, so every call with that transport fails again.
			throw new AuditTrailException("unknown audit transport " + transport, null);
		}
		config.setMaxMessageLength(MAX_MESSAGE_LENGTH);
		// A failed write then throws SyslogRuntimeException, which send turns into
		// AuditTrailException.
		config.setThrowExceptionOnWrite(true);
		// Writes happen on the calling thread, so the exception surfaces inside send's try block.
		config.setThreaded(false);
		return Syslog.createInstance(name, config);
	}
}
