/*
 * Turns the repeated account and server entries of the MAIL configuration group into two lookup
 * maps, which are rebuilt each time the configuration is set. A caller first finds an account by
 * its email address and then its server through the account's mailServer name. Both lookups must
 * succeed before an incoming host and protocol are known.
 */
package com.lanbelor.ehr.base.plugin.mail.client;

import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * The mail accounts (email, user, password, mailServer, intervall) and the servers they are read
 * from (name, inHost, inProtocol), both repeated entries of group MAIL.
 */
public class MailClientPluginCfg extends EhrConfigBase {

	/**
	 * These are the Accounts and Servers arrays of group MAIL; afterSetLdapCfg reads each
	 * element's fields by name.
	 */
	private final static CfgKeyDefine ENTRY_ARRAY_Account = new CfgKeyDefine("MAIL", "Accounts", "account");
	private final static CfgKeyDefine ENTRY_ARRAY_Server = new CfgKeyDefine("MAIL", "Servers", "server");

	private Map<String, MailAccount> accounts = new HashMap<String, MailAccount>();
	private Map<String, MailServer> servers = new HashMap<String, MailServer>();

	/**
	 * The constructor is package-private, so only code in this package creates this configuration.
	 */
	MailClientPluginCfg() {
		super(MailClientPluginCreator.PLUGIN_NAME);
	}

	@Override
	protected void afterSetLdapCfg(Transaction t) throws Exception {
		// New maps are filled first and swapped in at the end. If an entry fails, for example a
		// non-numeric intervall that makes parseInt throw, the previous maps stay in place.
		Map<String, MailAccount> accountMap = new HashMap<String, MailAccount>();
		for (ConfigEntry e : getConfigEntries(ENTRY_ARRAY_Account)) {
			String intervall = e.getStringValue("intervall");
			// A missing intervall defaults to 5. A later entry with the same email replaces an
			// earlier one, and a null email becomes a key as well, since HashMap accepts null
			// keys.
			accountMap.put(e.getStringValue("email"), new MailAccount(e.getStringValue("user"), e.getStringValue("password"),
					e.getStringValue("mailServer"), intervall == null ? 5 : Integer.parseInt(intervall)));
		}
		Map<String, MailServer> serverMap = new HashMap<String, MailServer>();
		for (ConfigEntry e : getConfigEntries(ENTRY_ARRAY_Server)) {
			// Servers are keyed by name; getMailServer matches that name against an account's
			// mailServer value.
			serverMap.put(e.getStringValue("name"), new MailServer(e.getStringValue("inHost"), e.getStringValue("inProtocol")));
		}
		accounts = accountMap;
		servers = serverMap;
	}

	/**
	 * The account of that address, or null.
	 */
	public MailAccount getMailAccount(String email) {
		return accounts.get(email);
	}

	/**
	 * The server the account is read from, or null.
	 */
	public MailServer getMailServer(MailAccount account) {
		// A null account throws NullPointerException. An account whose mailServer names no
		// configured server yields null.
		return servers.get(account.getMailServer());
	}

	/**
	 * All fields are final and are set only by the package-private constructor, so an account
	 * never changes after it is built.
	 */
	public static class MailAccount {
		private final String user;
		private final String password;
		private final String mailServer;
		private final int intervall;

		MailAccount(String user, String password, String mailServer, int intervall) {
			this.user = user;
			this.password = password;
			this.mailServer = mailServer;
			this.intervall = intervall;
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}

		public String getMailServer() {
			return mailServer;
		}

		public int getIntervall() {
			return intervall;
		}
	}

	/**
	 * Immutable in the same way: afterSetLdapCfg fills both values once from one server entry.
	 */
	public static class MailServer {
		private final String inHost;
		private final String inProtocol;

		MailServer(String inHost, String inProtocol) {
			this.inHost = inHost;
			this.inProtocol = inProtocol;
		}

		public String getInHost() {
			return inHost;
		}

		public String getInProtocol() {
			return inProtocol;
		}
	}
}
