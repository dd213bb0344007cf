/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.data.Command (the toolkit is served by no
 * registry), written from this project's callers: a DIMSE command set (group 0000, PS3.7),
 * always encoded in implicit VR little endian with its group length.
 */
package org.dcm4che.data;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Command is a class here, while in dcm4che 1.x it is an interface whose objects come from
 * DcmObjectFactory.newCommand().
 */
public class Command extends DcmObject {

	private static final long serialVersionUID = 1L;

	/**
	 * dcm4che 1.x keeps these tag numbers in org.dcm4che.dict.Tags, not on Command; here they sit
	 * on the class itself.
	 */
	public static final int AffectedSOPClassUID = 0x00000002, RequestedSOPClassUID = 0x00000003,
			CommandField = 0x00000100, MessageID = 0x00000110, MessageIDToBeingRespondedTo = 0x00000120,
			Priority = 0x00000700, DataSetType = 0x00000800, Status = 0x00000900, ErrorComment = 0x00000902,
			AffectedSOPInstanceUID = 0x00001000, RequestedSOPInstanceUID = 0x00001001, EventTypeID = 0x00001002,
			ActionTypeID = 0x00001008;

	public static final int C_STORE_RQ = 0x0001, C_FIND_RQ = 0x0020, C_ECHO_RQ = 0x0030, C_CANCEL_RQ = 0x0FFF,
			N_EVENT_REPORT_RQ = 0x0100, N_SET_RQ = 0x0120, N_ACTION_RQ = 0x0130, N_CREATE_RQ = 0x0140, RSP = 0x8000;

	/** (0000,0800) value meaning "no data set follows". */
	public static final int NO_DATASET = 0x0101;

	public String getAffectedSOPClassUID() {
		return getString(AffectedSOPClassUID);
	}

	public String getRequestedSOPClassUID() {
		return getString(RequestedSOPClassUID);
	}

	public String getAffectedSOPInstanceUID() {
		return getString(AffectedSOPInstanceUID);
	}

	public String getRequestedSOPInstanceUID() {
		return getString(RequestedSOPInstanceUID);
	}

	public int getStatus() {
		return getInt(Status, 0);
	}

	public boolean isPending() {
		int s = getStatus();
		return s == 0xFF00 || s == 0xFF01;
	}

	public int getCommandField() {
		return getInt(CommandField, 0);
	}

	public int getMessageID() {
		return getInt(MessageID, 0);
	}

	public boolean hasDataset() {
		return getInt(DataSetType, NO_DATASET) != NO_DATASET;
	}

	private Command init(int field, int msgID, String cuid) {
		putUS(CommandField, field);
		putUS(MessageID, msgID);
		if (cuid != null)
			putXX(AffectedSOPClassUID, cuid);
		putUS(DataSetType, NO_DATASET);
		return this;
	}

	public Command initCEchoRQ(int msgID) {
		return init(C_ECHO_RQ, msgID, "1.2.840.10008.1.1");
	}

	public Command initCCancelRQ(int msgID) {
		putUS(CommandField, C_CANCEL_RQ);
		putUS(MessageIDToBeingRespondedTo, msgID);
		putUS(DataSetType, NO_DATASET);
		return this;
	}

	public Command initCFindRQ(int msgID, String cuid, int priority) {
		init(C_FIND_RQ, msgID, cuid).putUS(Priority, priority);
		return this;
	}

	public Command initCStoreRQ(int msgID, String cuid, String iuid, int priority) {
		init(C_STORE_RQ, msgID, cuid).putUS(Priority, priority);
		putXX(AffectedSOPInstanceUID, iuid);
		return this;
	}

	public Command initNActionRQ(int msgID, String cuid, String iuid, int actionTypeID) {
		init(N_ACTION_RQ, msgID, null).putXX(RequestedSOPClassUID, cuid);
		putXX(RequestedSOPInstanceUID, iuid);
		putUS(ActionTypeID, actionTypeID);
		return this;
	}

	/** Writes the command set with its group length, in implicit VR little endian. */
	public void write(OutputStream out) throws IOException {
		writeWithGroupLength(out, false, 0);
	}
}
