/*
 * Maps are built as XML strings by map and echoServer, and useMaps writes them into a fresh folder
 * that the ProxyConfig property then names; start creates, initialises and starts a
 * TestNettyServer, so every test calls useMaps first. Client and LogCapture watch a running server
 * from outside, one through a socket and one through the root log4j logger. keytool and selfSigned
 * produce key material in a given folder.
 */
package com.lanbelor.netty.server;

import static org.junit.Assert.assertEquals;

import com.lanbelor.netty.TestNettyServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Helpers of the netty tests: code maps in a temporary ProxyConfig folder, free ports, keytool,
 * a plain text client and a log4j capture.
 */
public class NettyTestSupport {

	public static int freePort() throws IOException {
		// Port 0 lets the OS pick a free port; the socket is closed on return so the caller's
		// server can bind that number.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static File tempDir() throws IOException {
		return Files.createTempDirectory("netty").toFile();
	}

	/** a code map; kv holds key, value, key, value, ... */
	public static String map(String name, Object... kv) {
		StringBuilder sb = new StringBuilder("<codeMap name=\"" + name + "\">");
		// Values are read two at a time, so kv must have even length; map("Tcp", "reuseAddress",
		// true) gives <codeMap name="Tcp"><item key="reuseAddress" value="true"/></codeMap>.
		for (int i = 0; i < kv.length; i += 2) {
			sb.append("<item key=\"" + kv[i] + "\" value=\"" + kv[i + 1] + "\"/>");
		}
		return sb.append("</codeMap>").toString();
	}

	/** writes the maps into a new folder that the setting ProxyConfig then names */
	public static File useMaps(String... maps) throws IOException {
		File dir = tempDir();
		Files.write(new File(dir, "maps.xml").toPath(), ("<codeMaps>" + String.join("", maps) + "</codeMaps>").getBytes(StandardCharsets.UTF_8));
		System.setProperty("ProxyConfig", dir.getAbsolutePath());
		return dir;
	}

	/** a plain echo server on 127.0.0.1 without read timeout, plus further map entries */
	public static String echoServer(String name, int port, Object... more) {
		// The base pairs fill the first eight slots and the extra pairs follow, e.g.
		// echoServer("Gate", p, "throttleCfg", "GateThrottle") gives ten values for
		// Gate_SNettySrv, plus the Tcp map that tcpServerConfig names.
		Object[] kv = new Object[8 + more.length];
		Object[] base = { "port", port, "bindAddress", "127.0.0.1", "tcpServerConfig", "Tcp", "defaultReadWriteTimout", 0 };
		System.arraycopy(base, 0, kv, 0, 8);
		System.arraycopy(more, 0, kv, 8, more.length);
		return map(name + "_SNettySrv", kv) + map("Tcp", "reuseAddress", true);
	}

	public static TestNettyServer start() throws Exception {
		TestNettyServer srv = new TestNettyServer();
		srv.initInstance();
		srv.startServers();
		return srv;
	}

	public static void keytool(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		Collections.addAll(cmd, args);
		// stderr is merged into stdout and read fully before waitFor, so keytool cannot stall on a
		// full pipe, and its output becomes the failure text when the exit code is not 0.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
	}

	/** a key pair with a self-signed certificate in <alias>.p12 (password "secret") and the certificate in <alias>.cer */
	public static void selfSigned(File dir, String alias, String... ext) throws Exception {
		// Each ext value gets its own -ext flag, e.g. selfSigned(dir, "ca", "bc:c") adds -ext
		// bc:c.
		List<String> args = new ArrayList<String>(List.of("-genkeypair", "-keystore", alias + ".p12", "-storetype", "PKCS12", "-storepass", "secret", "-alias", alias,
				"-dname", "CN=" + alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30"));
		for (String e : ext) {
			args.add("-ext");
			args.add(e);
		}
		keytool(dir, args.toArray(new String[0]));
		keytool(dir, "-exportcert", "-keystore", alias + ".p12", "-storepass", "secret", "-alias", alias, "-file", alias + ".cer");
	}

	/** a text connection to a test server */
	public static class Client implements AutoCloseable {
		private Socket socket;
		private StringBuilder received = new StringBuilder();

		public Client(Socket socket) throws IOException {
			this.socket = socket;
		}

		public Client(int port) throws IOException {
			this(new Socket("127.0.0.1", port));
		}

		public void send(String line) throws IOException {
			socket.getOutputStream().write((line + "\n").getBytes());
			socket.getOutputStream().flush();
		}

		/** all received until the text holds 'part' or the time is up; what follows 'part' stays for the next call */
		public String readUntil(String part, long millis) throws IOException {
			long end = System.currentTimeMillis() + millis;
			InputStream in = socket.getInputStream();
			byte[] b = new byte[4096];
			while (received.indexOf(part) < 0 && System.currentTimeMillis() < end) {
				// The remaining time becomes the read timeout, at least 1 ms because a timeout of
				// 0 would make the read wait forever.
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				try {
					int n = in.read(b);
					if (n < 0) {
						break;
					}
					received.append(new String(b, 0, n));
				} catch (SocketTimeoutException e) {
					break;
				}
			}
			int i = received.indexOf(part);
			// For received "abcXYZdef" and part "XYZ": i=3 and cut=6, so "abcXYZ" is returned and
			// "def" is kept; if part never arrived, everything is returned and the buffer is
			// emptied.
			int cut = i < 0 ? received.length() : i + part.length();
			String text = received.substring(0, cut);
			received.delete(0, cut);
			return text;
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	/** keeps the messages of every log4j event while attached to the root logger */
	public static class LogCapture extends AppenderSkeleton implements AutoCloseable {
		private List<String> lines = Collections.synchronizedList(new ArrayList<String>());

		public LogCapture() {
			Logger.getRootLogger().addAppender(this);
		}

		@Override
		protected void append(LoggingEvent event) {
			lines.add(event.getRenderedMessage());
		}

		/** the first message holding every part, waiting up to 'millis' for it */
		public String waitFor(long millis, String... parts) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			do {
				// Iterating a synchronized list needs its lock held, or an append from a server
				// thread could break the loop.
				synchronized (lines) {
					for (String l : lines) {
						// A null rendered message never matches, and a match needs every part; the
						// do-while checks at least once even when millis is 0.
						boolean all = l != null;
						for (String p : parts) {
							all = all && l.contains(p);
						}
						if (all) {
							return l;
						}
					}
				}
				Thread.sleep(50);
			} while (System.currentTimeMillis() < end);
			return null;
		}

		@Override
		public void close() {
			Logger.getRootLogger().removeAppender(this);
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	}
}
