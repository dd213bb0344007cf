package com.lanbelor.audit;

/**
 * An object an audited event touched: its id, a name or a query, and up to two details (type and
 * value).
 */
public class ParticipantObject {

	private final String id;
	private final String name;
	private final String query;
	private final String detailType;
	private final byte[] detailValue;
	private final String detailType2;
	private final byte[] detailValue2;

	public ParticipantObject(String id, String name, String query, String detailType, byte[] detailValue) {
		this(id, name, query, detailType, detailValue, null, null);
	}

	public ParticipantObject(String id, String name, String query, String detailType, byte[] detailValue,
			String detailType2, byte[] detailValue2) {
		this.id = id;
		this.name = name;
		this.query = query;
		this.detailType = detailType;
		this.detailValue = detailValue;
		this.detailType2 = detailType2;
		this.detailValue2 = detailValue2;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getQuery() {
		return query;
	}

	public String getDetailType() {
		return detailType;
	}

	public byte[] getDetailValue() {
		return detailValue;
	}

	public String getDetailType2() {
		return detailType2;
	}

	public byte[] getDetailValue2() {
		return detailValue2;
	}
}
