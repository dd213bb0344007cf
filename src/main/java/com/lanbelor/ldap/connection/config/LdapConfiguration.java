/*
 * Parses an LDAP URL into host, port and base DN, keeps the bind credentials, and holds an ordered
 * list of further nodes. One instance can also be registered as the process-wide default, and an
 * instance serializes together with its remote nodes.
 */
package com.lanbelor.ldap.connection.config;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Where one LDAP node is found: host, port, base DN and the bind account, read from an URL such as
 * ldap://localhost:10389/dc=ehr,dc=example. Remote nodes receive copies of the entries written
 * here.
 */
public class LdapConfiguration implements Serializable {
	private static final long serialVersionUID = 4372510837561928831L;

	/**
	 * Null until setDefault is called; both accessors lock the class, so every thread sees the
	 * latest value.
	 */
	private static LdapConfiguration defaultConfiguration = null;

	private String host;
	private int port;
	private String baseDN;
	private String bindDN;
	private String password;
	private List<LdapConfiguration> remoteNodes = new ArrayList<LdapConfiguration>();

	public LdapConfiguration( String url, String bind_dn, String password ) {
		URI uri = URI.create( url );
		this.host = uri.getHost();
		// URI.getPort gives -1 when the URL names no port, so 389 is used; a URL with :636 gets
		// 636.
		this.port = uri.getPort() < 0 ? 389 : uri.getPort();
		// The leading slash is dropped from the path, so "/dc=a,dc=b" gives "dc=a,dc=b", while a
		// missing path or "/" alone gives an empty base DN.
		this.baseDN = uri.getPath() == null || uri.getPath().length() < 2 ? "" : uri.getPath().substring( 1 );
		this.bindDN = bind_dn;
		this.password = password;
	}

	/**
	 * The configuration used by managers built without a connection; the program's start sets it.
	 */
	public static synchronized LdapConfiguration getDefault() {
		return defaultConfiguration;
	}

	public static synchronized void setDefault( LdapConfiguration configuration ) {
		defaultConfiguration = configuration;
	}

	public String getUrl() {
		// The base DN is not part of this URL; it is available only through getBaseDN.
		return "ldap://" + host + ":" + port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public String getBindDN() {
		return bindDN;
	}

	public String getPassword() {
		return password;
	}

	public void addRemoteNode( LdapConfiguration node ) {
		remoteNodes.add( node );
	}

	public boolean hasRemoteNodes() {
		return !remoteNodes.isEmpty();
	}

	public int getRemoteNodesLength() {
		return remoteNodes.size();
	}

	/**
	 * Valid indexes run from 0 to getRemoteNodesLength() - 1 in the order nodes were added; any
	 * other index throws IndexOutOfBoundsException.
	 */
	public LdapConfiguration getRemoteNode( int i ) {
		return remoteNodes.get( i );
	}
}
