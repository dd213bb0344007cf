/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.net.DcmServiceBase (the toolkit is served by no
 * registry), written from this project's callers. Builds the response command of a request
 * (message id, SOP class and instance, status 0000, or FF00 for C-FIND), calls the protected
 * hook of its command, turns a DcmServiceException into its status and an error comment of at
 * most 64 characters, and writes the response with the data set the hook returned. C-FIND sends
 * one pending response per data set of the MultiDimseRsp, then the final one. Each command comes
 * in through its public entry (c_store, c_find, n_create, ...).
 */
package org.dcm4che.net;

import java.io.IOException;
import java.math.BigInteger;
import java.util.UUID;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

public class DcmServiceBase {

	public interface MultiDimseRsp {

		DimseListener getCancelListener();

		Dataset next(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws DcmServiceException;

		void release();
	}

	private static final int PENDING = 0xFF00, UNRECOGNIZED_OPERATION = 0x0211;

	protected void doCEcho(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
	}

	protected void doCStore(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION, "C-STORE not supported");
	}

	protected MultiDimseRsp doCFind(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION, "C-FIND not supported");
	}

	protected Dataset doNCreate(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION, "N-CREATE not supported");
	}

	protected Dataset doNSet(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION, "N-SET not supported");
	}

	protected Dataset doNAction(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION, "N-ACTION not supported");
	}

	protected Dataset doNEventReport(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION, "N-EVENT-REPORT not supported");
	}

	static Command newResponse(Command rq, int status) {
		Command rsp = DcmObjectFactory.getInstance().newCommand();
		int field = rq.getCommandField();
		rsp.putUS(Command.CommandField, field | Command.RSP);
		rsp.putUS(Command.MessageIDToBeingRespondedTo, rq.getMessageID());
		String cuid = rq.getString(Command.AffectedSOPClassUID);
		String iuid = rq.getString(Command.AffectedSOPInstanceUID);
		rsp.putXX(Command.AffectedSOPClassUID, cuid != null ? cuid : rq.getString(Command.RequestedSOPClassUID));
		if (iuid == null)
			iuid = rq.getString(Command.RequestedSOPInstanceUID);
		if (iuid == null && field == Command.N_CREATE_RQ)
			iuid = "2.25." + new BigInteger(UUID.randomUUID().toString().replace("-", ""), 16);
		if (iuid != null)
			rsp.putXX(Command.AffectedSOPInstanceUID, iuid);
		if (field == Command.N_EVENT_REPORT_RQ)
			rsp.putUS(Command.EventTypeID, rq.getInt(Command.EventTypeID, 0));
		if (field == Command.N_ACTION_RQ)
			rsp.putUS(Command.ActionTypeID, rq.getInt(Command.ActionTypeID, 0));
		rsp.putUS(Command.Status, status);
		return rsp;
	}

	private static void putError(Command rsp, DcmServiceException e) {
		rsp.putUS(Command.Status, e.getStatus());
		String msg = e.getMessage();
		if (msg != null)
			rsp.putXX(Command.ErrorComment, msg.length() > 64 ? msg.substring(0, 64) : msg);
	}

	// The entry of each command, as the toolkit's DcmService has it; a subclass may hand a request
	// on to another service.
	public void c_echo(ActiveAssociation assoc, Dimse rq) throws IOException {
		serve(assoc, rq);
	}

	public void c_store(ActiveAssociation assoc, Dimse rq) throws IOException {
		serve(assoc, rq);
	}

	public void c_find(ActiveAssociation assoc, Dimse rq) throws IOException {
		serve(assoc, rq);
	}

	public void n_create(ActiveAssociation assoc, Dimse rq) throws IOException {
		serve(assoc, rq);
	}

	public void n_set(ActiveAssociation assoc, Dimse rq) throws IOException {
		serve(assoc, rq);
	}

	public void n_action(ActiveAssociation assoc, Dimse rq) throws IOException {
		serve(assoc, rq);
	}

	public void n_event_report(ActiveAssociation assoc, Dimse rq) throws IOException {
		serve(assoc, rq);
	}

	void process(ActiveAssociation assoc, Dimse rq) throws IOException {
		switch (rq.getCommand().getCommandField()) {
		case Command.C_ECHO_RQ:
			c_echo(assoc, rq);
			break;
		case Command.C_STORE_RQ:
			c_store(assoc, rq);
			break;
		case Command.C_FIND_RQ:
			c_find(assoc, rq);
			break;
		case Command.N_CREATE_RQ:
			n_create(assoc, rq);
			break;
		case Command.N_SET_RQ:
			n_set(assoc, rq);
			break;
		case Command.N_ACTION_RQ:
			n_action(assoc, rq);
			break;
		case Command.N_EVENT_REPORT_RQ:
			n_event_report(assoc, rq);
			break;
		default:
			serve(assoc, rq);
		}
	}

	private void serve(ActiveAssociation assoc, Dimse rq) throws IOException {
		Command cmd = rq.getCommand();
		int field = cmd.getCommandField();
		Command rsp = newResponse(cmd, field == Command.C_FIND_RQ ? PENDING : 0);
		Dataset ds = null;
		try {
			switch (field) {
			case Command.C_ECHO_RQ:
				doCEcho(assoc, rq, rsp);
				break;
			case Command.C_STORE_RQ:
				doCStore(assoc, rq, rsp);
				break;
			case Command.C_FIND_RQ:
				find(assoc, rq, rsp);
				return;
			case Command.N_CREATE_RQ:
				ds = doNCreate(assoc, rq, rsp);
				break;
			case Command.N_SET_RQ:
				ds = doNSet(assoc, rq, rsp);
				break;
			case Command.N_ACTION_RQ:
				ds = doNAction(assoc, rq, rsp);
				break;
			case Command.N_EVENT_REPORT_RQ:
				ds = doNEventReport(assoc, rq, rsp);
				break;
			// C-GET, C-MOVE, N-GET and N-DELETE requests reach this case and get status 0211 with
			// no hook called, unlike dcm4che 1.x, whose DcmServiceBase has doCGet, doCMove, doNGet
			// and doNDelete hooks that a subclass can override.
			default:
				rsp.putUS(Command.Status, UNRECOGNIZED_OPERATION);
			}
		} catch (DcmServiceException e) {
			putError(rsp, e);
			ds = null;
		}
		assoc.getAssociation().write(new Dimse(rq.pcid, rsp, ds, null, null, null));
	}

	private void find(ActiveAssociation assoc, Dimse rq, Command rsp) throws IOException {
		MultiDimseRsp multi;
		try {
			multi = doCFind(assoc, rq, rsp);
		} catch (DcmServiceException e) {
			putError(rsp, e);
			multi = null;
		}
		int msgID = rq.getCommand().getMessageID();
		try {
			if (multi != null) {
				assoc.putCancelListener(msgID, multi.getCancelListener());
				for (;;) {
					Dataset ds = multi.next(assoc, rq, rsp);
					if (ds == null)
						break;
					assoc.getAssociation().write(new Dimse(rq.pcid, rsp, ds, null, null, null));
					if (rsp.getStatus() != PENDING)
						return;
				}
			}
		} catch (DcmServiceException e) {
			putError(rsp, e);
		} finally {
			assoc.removeCancelListener(msgID);
			if (multi != null)
				multi.release();
		}
		if (rsp.getStatus() == PENDING)
			rsp.putUS(Command.Status, 0);
		assoc.getAssociation().write(new Dimse(rq.pcid, rsp, null, null, null, null));
	}
}
