package com.lanbelor.audit;

/**
 * A user or process taking part in an audited event. The network access point type code is "1"
 * for a machine name, "2" for an IP address.
 */
public class ActiveParticipant {

	private final String userID;
	private final String userName;
	private final String alternativeUserID;
	private final String networkAccessPointID;
	private final String networkAccessPointTypeCode;

	public ActiveParticipant(String userID, String userName) {
		this(userID, userName, null, null, null);
	}

	public ActiveParticipant(String userID, String userName, String alternativeUserID, String networkAccessPointID,
			String networkAccessPointTypeCode) {
		this.userID = userID;
		this.userName = userName;
		this.alternativeUserID = alternativeUserID;
		this.networkAccessPointID = networkAccessPointID;
		this.networkAccessPointTypeCode = networkAccessPointTypeCode;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getAlternativeUserID() {
		return alternativeUserID;
	}

	public String getNetworkAccessPointID() {
		return networkAccessPointID;
	}

	public String getNetworkAccessPointTypeCode() {
		return networkAccessPointTypeCode;
	}
}
