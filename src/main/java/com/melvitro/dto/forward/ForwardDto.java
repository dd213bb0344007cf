/*
 * Gives typed access to the 26 value slots of a forward order. Each getter casts its slot to the
 * type ForwardDtoHandle declares, so a value of another type throws ClassCastException. The props
 * exist twice: as text in PROPS and as a transient Properties object parsed on first use. setProp
 * changes only the parsed copy until saveProps writes it back. getNextCreationTimeMillis hands out
 * strictly rising times across all instances.
 */
package com.melvitro.dto.forward;

import com.melvitro.dto.base.DtoBase;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * One order of the forward queue (a row of table forward_order, see ForwardDtoHandle for the
 * field indexes). The order props are kept as text in field PROPS: setProp changes them in
 * memory, saveProps writes them to the field.
 */
public class ForwardDto extends DtoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexes into the value slots, the same numbers ForwardDtoHandle uses for FIELDS; 18 and 20
	 * to 24 have no name here.
	 */
	public static final int PK = 0, DATA_FILE = 1, PAT_UID = 2, STY_UID = 3, DESTINATION = 4, CREATION_DATE_TIME = 5, SER_UID = 6, CALLED = 7,
			CALLING = 8, FORWARD_GROUP = 9, FORWARD_TYPE = 10, LAST_ERR = 11, ERROR_STATUS = 12, ORDER_STATUS = 13, INST_CNT = 14,
			TOUCHED_DATE_TIME = 15, RETRY = 16, PROPS = 17, CREATION_NODE = 19, ACTIVE = 25;

	/**
	 * Shared by all instances and guarded by the class lock of the synchronized method.
	 */
	private static long lastCreationTime = 0;

	/**
	 * Being transient, it is null again after serialization and is rebuilt from PROPS, so changes
	 * not yet saved are lost.
	 */
	private transient Properties props;

	public ForwardDto() {
		// Allocates 26 slots, one more than ACTIVE, the highest index.
		super(26);
	}

	/** the current time in ms, later than any value this method gave before */
	public static synchronized long getNextCreationTimeMillis() {
		// Example: with the last value 1000 and the clock at 1000 it returns 1001, and with the
		// clock at 1500 it returns 1500. A clock set back still yields the last value plus 1.
		lastCreationTime = Math.max(lastCreationTime + 1, System.currentTimeMillis());
		return lastCreationTime;
	}

	public String getPk() {
		// The handle declares the PK a Long; it is returned as text, and null stays null.
		return getValue(PK) == null ? null : getValue(PK).toString();
	}

	public String getForwardType() {
		return (String) getValue(FORWARD_TYPE);
	}

	public void setForwardType(String v) {
		setValue(FORWARD_TYPE, v);
	}

	public byte[] getDataFile() {
		return (byte[]) getValue(DATA_FILE);
	}

	public void setDataFile(byte[] v) {
		setValue(DATA_FILE, v);
	}

	public Integer getInstCnt() {
		return (Integer) getValue(INST_CNT);
	}

	public void setInstCnt(int v) {
		setValue(INST_CNT, v);
	}

	public String getDestination() {
		return (String) getValue(DESTINATION);
	}

	public void setDestination(String v) {
		setValue(DESTINATION, v);
	}

	public Long getCreationDateTime() {
		return (Long) getValue(CREATION_DATE_TIME);
	}

	public void setCreationDateTime(long v) {
		setValue(CREATION_DATE_TIME, v);
	}

	public Integer getRetry() {
		return (Integer) getValue(RETRY);
	}

	public void setRetry(int v) {
		setValue(RETRY, v);
	}

	public String getForwardGroup() {
		return (String) getValue(FORWARD_GROUP);
	}

	public void setForwardGroup(String v) {
		setValue(FORWARD_GROUP, v);
	}

	public String getPatUid() {
		return (String) getValue(PAT_UID);
	}

	public String getStyUid() {
		return (String) getValue(STY_UID);
	}

	public String getSerUid() {
		return (String) getValue(SER_UID);
	}

	public String getOrderStatus() {
		return (String) getValue(ORDER_STATUS);
	}

	public void setOrderStatus(String v) {
		setValue(ORDER_STATUS, v);
	}

	public String getErrorStatus() {
		return (String) getValue(ERROR_STATUS);
	}

	public String getLastErr() {
		return (String) getValue(LAST_ERR);
	}

	public Timestamp getTouchedDateTime() {
		return (Timestamp) getValue(TOUCHED_DATE_TIME);
	}

	public void setTouchedDateTime(Timestamp v) {
		setValue(TOUCHED_DATE_TIME, v);
	}

	public String getCreationNode() {
		return (String) getValue(CREATION_NODE);
	}

	public void setCreationNode(String v) {
		setValue(CREATION_NODE, v);
	}

	public Integer getActive() {
		return (Integer) getValue(ACTIVE);
	}

	public int getActiveIntValue() {
		// Unboxes ACTIVE, so it throws NullPointerException when the slot is unset.
		return getActive().intValue();
	}

	private Properties props() throws Exception {
		// Parsed only on first use, so this cache does not see a later change of the PROPS slot
		// made through setValue.
		if (props == null) {
			props = new Properties();
			if (getValue(PROPS) != null)
				props.load(new StringReader((String) getValue(PROPS)));
		}
		return props;
	}

	public String getProp(String key) throws Exception {
		return props().getProperty(key);
	}

	public void setProp(String key, String value) throws Exception {
		props().setProperty(key, value);
	}

	public void saveProps() throws Exception {
		StringWriter w = new StringWriter();
		// Writes the whole set in Properties text form, so keys that were loaded and never changed
		// are kept too.
		props().store(w, null);
		setValue(PROPS, w.toString());
	}

	public String toString() {
		// Built from getters only, so printing never parses the props.
		return "ForwardDto[pk=" + getPk() + ", type=" + getForwardType() + ", group=" + getForwardGroup() + ", dest=" + getDestination() + ", status="
				+ getOrderStatus() + "]";
	}
}
