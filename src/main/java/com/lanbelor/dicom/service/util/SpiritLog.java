/*
 * Collects log messages for one action in memory, one buffer per severity, and flushes them as
 * audit log events or as text files. Only the buffers for the configured level and above are
 * created; a null buffer means that level is off, and every add call then does nothing. A message
 * added at one level is copied into the lower levels too: warn and error copy into info, info into
 * fine, fine into finest. When a buffer would pass the configured maximum size, that part is
 * flushed at once and numbered, and log() sends whatever is still buffered.
 */
package com.lanbelor.dicom.service.util;

import com.melvitro.log.base.Action;
import com.melvitro.log.base.LogEvent;
import com.melvitro.log.util.AuditLogger;
import com.melvitro.log.util.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;

import org.dcm4che.data.Dataset;

public class SpiritLog implements Serializable {

	private static final long serialVersionUID = -1450741760588379861L;

	/**
	 * Used in the console prefix, in event construction and in the file path; setAction may
	 * replace it.
	 */
	private Action action = null;

	private String subject;

	private StringBuffer msgInfo;

	private StringBuffer msgFine;

	private StringBuffer msgFinest;

	private StringBuffer msgWarn;

	private StringBuffer msgError;

	private Throwable throwable = null;

	/**
	 * Counts the parts of the info buffer flushed early because of the size limit; a positive
	 * value adds an "(n)" prefix to the subject of the next event.
	 */
	private int infoCnt = 0;

	private int fineCnt = 0;

	private int finestCnt = 0;

	private int warnCnt = 0;

	private int errorCnt = 0;

	private AuditLogger logger = null;

	private String classN = "";

	private String deviceName = "";

	public static final int NO_LOGHANDLER = -1;

	public static final int DB_LOGHANDLER = 0;

	public static final int FS_LOGHANDLER = 1;
	
	/**
	 * Root folder for the file handler, shared by all instances and relative to the working
	 * directory unless changed with setFsSaveDir.
	 */
	private static File fsSaveDir = new File("spiritLog");

	/**
	 * Configurations keyed by action name, shared by all instances; an action with no entry falls
	 * back to defCfg.
	 */
	private static HashMap mapDefLogCfgs = new HashMap();

	private static DefLogCfg defCfg = new DefLogCfg();

	public static DefLogCfg getDefCfg(String action) {
		return ((DefLogCfg) mapDefLogCfgs.get(action));
	}

	public static void setDefCfg(String action, DefLogCfg defDeviceLogCfg) {
		mapDefLogCfgs.put(action, defDeviceLogCfg);
	}

	/**
	 * Configuration chosen once in the constructor; later changes to the map do not affect an
	 * existing instance.
	 */
	private DefLogCfg usedDefCfg = null;

	public SpiritLog(Action action, String subject, String classN,
										String deviceName) {

		// The lookup uses action.getName(), so setDefCfg must be called with that same name for
		// the entry to apply.
		usedDefCfg = (DefLogCfg) mapDefLogCfgs.get(action.getName());
		
		if (usedDefCfg == null)
			usedDefCfg = defCfg;

		this.deviceName = deviceName;
		this.action = action;
		this.subject = subject;
		this.classN = classN;

		// Only with DB_LOGHANDLER is an audit logger made; with any other handler, logger
		// stays null and the flush methods take the file path or write nothing.
		if (usedDefCfg.getUsedLogHandler() == DB_LOGHANDLER) {
			logger = LogFactory.getAuditLogger(deviceName);
		}

		// Each branch creates the buffers for that level and every more severe one, using the
		// java.util.logging integer values (FINEST 300, FINE 500, INFO 800, WARNING 900, SEVERE
		// 1000). Levels in between fall into the next branch up: CONFIG (700) gets info, warn and
		// error buffers but no fine buffer, and FINER (400) behaves like FINE.
		java.util.logging.Level level = usedDefCfg.getLevel();


		// With OFF every buffer stays null, so all add calls return at once; the logger may still
		// have been created above.
		if (level.intValue() == java.util.logging.Level.OFF.intValue())
			return;

		if (level.intValue() <= java.util.logging.Level.FINEST.intValue()) {
			msgInfo = new StringBuffer(0);
			msgFine = new StringBuffer(0);
			msgFinest = new StringBuffer(0);
			msgWarn = new StringBuffer(0);
			msgError = new StringBuffer(0);
		}
		else if (level.intValue() <= java.util.logging.Level.FINE.intValue()) {
			msgInfo = new StringBuffer(0);
			msgFine = new StringBuffer(0);
			msgWarn = new StringBuffer(0);
			msgError = new StringBuffer(0);
		}
		else if (level.intValue() <= java.util.logging.Level.INFO.intValue()) {
			msgInfo = new StringBuffer(0);
			msgWarn = new StringBuffer(0);
			msgError = new StringBuffer(0);
		}
		else if (level.intValue() <= java.util.logging.Level.WARNING.intValue()){
			msgWarn = new StringBuffer(0);
			msgError = new StringBuffer(0);
		}
		else if (level.intValue() <= java.util.logging.Level.SEVERE.intValue()) {
			msgError = new StringBuffer(0);
		}
	}

	/**
	 * True when the configured level is at or below the given level; for example, configured FINE
	 * (500) and asked about INFO (800) gives true. It only compares levels and does not check
	 * whether a buffer exists.
	 */
	public boolean shouldLog(java.util.logging.Level l) {
		if (usedDefCfg.getLevel().intValue() <= l.intValue())
			return true;
		return false;
	}

	public synchronized void addInfo(String msg) {
		// Each add method starts with the same two guards: a missing buffer means the level is
		// off, and a null message is stored as the text "null".
		if (msgInfo == null)
			return;

		if (msg == null)
			msg = "null";

		if (usedDefCfg.isPrintOutput())
		System.out.println("info / " + classN + " / " + action.toString()
											+ " : " + msg);

		// Goes through logInfo, which also copies the text into the fine and finest buffers when
		// they exist.
		logInfo(msg);
	}

	public synchronized void addInfo(String msg, Dataset ds) {

		if (msgInfo == null)
			return;

		if (msg == null)
			msg = "null";

		// The dump is built before the console output so that the same text is printed and stored.
		StringBuffer dsDump = getDsDump(ds);

		if (usedDefCfg.isPrintOutput()) {
			System.out.println("info / " + classN + " / "
					+ action.toString() + " : " + msg);
			System.out.println("info / " + classN + " / "
					+ action.toString() + " : " + dsDump);
		}

		logInfo(msg, dsDump);
	}

	public synchronized void addFine(String msg) {
		if (msgFine == null)
			return;

		if (msg == null)
			msg = "null";

		if (usedDefCfg.isPrintOutput())
			System.out.println("fine / " + classN + " / "
										+ action.toString() + " : " + msg);

		logFine(msg);
	}

	public synchronized void addFine(String msg, Dataset ds) {
		if (msgFine == null)
			return;

		if (msg == null)
			msg = "null";

		StringBuffer dsDump = getDsDump(ds);

		if (usedDefCfg.isPrintOutput()) {
			System.out.println("fine / " + classN + " / "
					+ action.toString() + " : " + msg);
			System.out.println("fine / " + classN + " / "
					+ action.toString() + " : " + dsDump);
		}

		logFine(msg, dsDump);
	}

	/**
	 * Lets a caller pass a dump it has already built, so getDsDump is not run again for each
	 * level.
	 */
	public synchronized void addFine(String msg, StringBuffer dsDump) {
		if (msgFine == null)
			return;

		if (msg == null)
			msg = "null";

		if (usedDefCfg.isPrintOutput()) {
			System.out.println("fine / " + classN + " / "
					+ action.toString() + " : " + msg);
			System.out.println("fine / " + classN + " / "
					+ action.toString() + " : " + dsDump);
		}

		logFine(msg, dsDump);
	}

	public synchronized void addFinest(String msg) {
		if (msgFinest == null)
			return;

		if (msg == null)
			msg = "null";

		if (usedDefCfg.isPrintOutput())
			System.out.println("finest / " + classN + " / "
														+ action.toString()	+ " : " + msg);

		logFinest(msg);

	}

	public synchronized void addFinest(String msg, StringBuffer dsDump) {
		if (msgFinest == null)
			return;

		if (msg == null)
			msg = "null";

		if (usedDefCfg.isPrintOutput()) {
			System.out.println("finest / " + classN + " / "
					+ action.toString() + " : " + msg);
			System.out.println("finest / " + classN + " / "
					+ action.toString() + " : " + dsDump);
		}

		logFinest(msg, dsDump);
	}

	public synchronized void addFinest(String msg, Dataset ds) {
		if (msgFinest == null)
			return;

		if (msg == null)
			msg = "null";

		StringBuffer dsDump = getDsDump(ds);

		// Unlike the other Dataset variants, only the dump is echoed to the console here, not the
		// message; both are still buffered.
		if (usedDefCfg.isPrintOutput())
			System.out.println("finest / " + classN + " / "
					+ action.toString() + " : " + dsDump);

		logFinest(msg, dsDump);
	}

	public synchronized void addWarn(String msg) {
		if (msgWarn == null)
			return;

		if (msg == null)
			msg = "null";

		if (usedDefCfg.isPrintOutput())
			System.out.println("warn / " + classN + " / "
										+ action.toString()	+ " : " + msg);

		logWarn(msg);
	}

	/**
	 * throSt must not be null, because getSb calls printStackTrace on it.
	 */
	public synchronized void addError(String msg, Throwable throSt) {

		if (msgError == null)
			return;

		if (msg == null)
			msg = "null";

		StringBuffer thro = getSb(throSt);

		addError(msg, thro);
	}

	/**
	 * This variant does not echo to the console, unlike the other add methods.
	 */
	public synchronized void addError(String msg) {

		if (msgError == null)
			return;

		if (msg == null)
			msg = "null";

		logError(msg);
	}

	public synchronized void addError(String msg, StringBuffer thro) {

		if (msgError == null)
			return;

		if (msg == null)
			msg = "null";

		if (usedDefCfg.isPrintOutput()) {
			System.err.println("err / " + classN + " / "
					+ action.toString() + " : " + msg);
			System.err.println("err / " + classN + " / "
					+ action.toString() + " : " + thro);

		}
		logError(msg, thro);

	}

	/**
	 * Each private log method follows one pattern: if the new text plus the buffer reaches
	 * maxSize, append a cut marker, count one more part and flush the buffer. The text is then
	 * appended to the fresh buffer. For example, with maxSize 100, a buffer of 90 and a message of
	 * 15, 105 >= 100, so the buffer is sent as "(1)subject" and the message starts the next part.
	 */
	private void logInfo(String msg) {

		if (msgInfo == null)
			return;

		if (msg.length() + msgInfo.length() >= usedDefCfg.getMaxSize()) {
			msgInfo.append("msg has reached maxSize cut -----------------");
			infoCnt++;
			logInfo();
		}

		msgInfo.append(msg);
		msgInfo.append("\n");

		// Copies the message down into the fine level, which in turn copies it into finest.
		logFine(msg);

	}

	private void logInfo(String msg, StringBuffer ds) {
		if (msgInfo == null)
			return;

		if ((msg.length() + ds.length() + msgInfo.length()) >= usedDefCfg
				.getMaxSize()) {
			msgInfo.append("msg has reached maxSize cut -----------------");
			infoCnt++;
			logInfo();
		}

		msgInfo.append(msg);
		msgInfo.append("\n");
		msgInfo.append(ds);
		msgInfo.append("\n");

		logFine(msg, ds);

	}

	private void logFine(String msg) {
		if (msgFine == null)
			return;

		if (msg.length() + msgFine.length() >= usedDefCfg.getMaxSize()) {
			msgFine.append("msg has reached maxSize cut -----------------");
			fineCnt++;
			logFine();
		}

		msgFine.append(msg);
		msgFine.append("\n");

		logFinest(msg);
	}

	private void logFine(String msg, StringBuffer ds) {
		if (msgFine == null)
			return;

		if ((msg.length() + ds.length() + msgFine.length()) >= usedDefCfg
				.getMaxSize()) {
			msgFine.append("msg has reached maxSize cut -----------------");
			fineCnt++;
			logFine();
		}

		msgFine.append(msg);
		msgFine.append("\n");
		msgFine.append(ds);
		msgFine.append("\n");

		logFinest(msg, ds);
	}

	private void logFinest(String msg) {
		if (msgFinest == null)
			return;

		if (msg.length() + msgFinest.length() >= usedDefCfg.getMaxSize()) {
			msgFinest.append("msg has reached maxSize cut -----------------");
			finestCnt++;
			logFinest();
		}

		msgFinest.append(msg);
		msgFinest.append("\n");

	}

	private void logFinest(String msg, StringBuffer buffer) {
		if (msgFinest == null)
			return;

		if ((msg.length() + buffer.length() + msgFinest.length()) >= usedDefCfg
				.getMaxSize()) {
			msgFinest.append("msg has reached maxSize cut -----------------");
			finestCnt++;
			logFinest();
		}

		msgFinest.append(msg);
		msgFinest.append("\n");
		msgFinest.append(buffer);
		msgFinest.append("\n");

	}

	private void logWarn(String msg) {

		if (msgWarn == null)
			return;

		if (msg.length() + msgWarn.length() >= usedDefCfg.getMaxSize()) {
			msgWarn.append("msg has reached maxSize cut -----------------");
			warnCnt++;
			logWarn();
		}

		msgWarn.append(msg);
		msgWarn.append("\n");

		// A header line marks warnings in the info stream; each logInfo call also copies the line
		// into fine and finest.
		logInfo("---------- add Warn :");
		logInfo(msg);

	}

	private void logError(String msg, StringBuffer thro) {
		if (msgError == null)
			return;

		if ((msg.length() + thro.length() + msgError.length()) >= usedDefCfg
				.getMaxSize()) {
			msgError.append("msg has reached maxSize cut -----------------");
			errorCnt++;
			logError();
		}

		msgError.append(msg);
		msgError.append("\n");
		msgError.append(thro);
		msgError.append("\n");

		// The stack trace text is copied into the info stream as one message, so one error can
		// also trigger a size cut in the lower buffers.
		logInfo("---------- add Error :");
		logInfo(msg);
		logInfo(thro.toString());

	}

	private void logError(String msg) {
		if (msgError == null)
			return;

		if (msg.length() + msgError.length() >= usedDefCfg.getMaxSize()) {
			msgError.append("msg has reached maxSize cut -----------------");
			errorCnt++;
			logError();
		}

		msgError.append(msg);
		msgError.append("\n");

		logInfo("---------- add Error :");
		logInfo(msg);

	}

	/**
	 * Flushes the info buffer. Without a logger, only the file handler writes a file and then
	 * replaces the buffer. With the database handler, an empty buffer is skipped; otherwise one
	 * INFO event is sent and the buffer is reset. The send time in milliseconds is always printed
	 * to stdout.
	 */
	private void logInfo() {
		if (logger == null) {
			if (usedDefCfg.getUsedLogHandler() == FS_LOGHANDLER && msgInfo != null) {
				logFS("info", msgInfo);
				// logFS returns without writing when the buffer is empty, so a file is only
				// created for a non-empty buffer.
				msgInfo = new StringBuffer();
			}

			return;
		}

		if (msgInfo == null || msgInfo.length() <= 0)
			return;

		long start = System.currentTimeMillis();

		// The subject gets the part number when this level has been cut before, e.g. infoCnt 2
		// gives "(2)subject".
		LogEvent le = new LogEvent(java.util.logging.Level.INFO, action,
				(infoCnt > 0) ? "(" + infoCnt + ")" + subject : subject,
				deviceName, null, null);

		le.setLongMessage(new String(msgInfo.toString()));

		logger.log(le);

		msgInfo = new StringBuffer(0);

		System.out.println("info / " + classN + " / " + action.toString()
				+ " : ArchiveLogMessage send INFO in >" + (System.currentTimeMillis() - start));

	}

	private void logFine() {
		if (logger == null) {
			if (usedDefCfg.getUsedLogHandler() == FS_LOGHANDLER && msgFine != null) {
				logFS("fine", msgFine);
				msgFine = new StringBuffer();
			}

			return;
		}

		if (msgFine == null || msgFine.length() <= 0)
			return;

		long start = System.currentTimeMillis();

		LogEvent le = new LogEvent(java.util.logging.Level.FINE, action,
				(fineCnt > 0) ? "(" + fineCnt + ")" + subject : subject,
				deviceName, null, null);

		le.setLongMessage(new String(msgFine.toString()));

		logger.log(le);

		msgFine = new StringBuffer(0);

		System.out.println("info / " + classN + " / " + action.toString()
				+ " : ArchiveLogMessage send FINE in >" + (System.currentTimeMillis() - start));

	}

	private void logFinest() {
		if (logger == null) {
			if (usedDefCfg.getUsedLogHandler() == FS_LOGHANDLER && msgFinest != null) {
				logFS("finest", msgFinest);
				msgFinest = new StringBuffer();
			}

			return;
		}

		if (msgFinest == null || msgFinest.length() <= 0)
			return;

		long start = System.currentTimeMillis();

		LogEvent le = new LogEvent(java.util.logging.Level.FINEST, action,
				(finestCnt > 0) ? "(" + finestCnt + ")" + subject : subject,
				deviceName, null, null);

		le.setLongMessage(new String(msgFinest.toString()));

		logger.log(le);

		msgFinest = new StringBuffer(0);

		System.out.println("info / " + classN + " / " + action.toString()
				+ " : ArchiveLogMessage send FINEST in >" + (System.currentTimeMillis() - start));

	}

	private void logWarn() {
		if (logger == null) {
			if (usedDefCfg.getUsedLogHandler() == FS_LOGHANDLER && msgWarn != null) {
				logFS("warn", msgWarn);
				msgWarn = new StringBuffer();
			}
			return;
		}

		if (msgWarn == null || msgWarn.length() <= 0)
			return;

		long start = System.currentTimeMillis();

		LogEvent le = new LogEvent(java.util.logging.Level.WARNING, action,
				(warnCnt > 0) ? "(" + warnCnt + ")" + subject : subject,
				deviceName, null, null);

		le.setLongMessage(new String(msgWarn.toString()));

		logger.log(le);

		msgWarn = new StringBuffer(0);

		System.out.println("info / " + classN + " / " + action.toString()
				+ " : ArchiveLogMessage send WARN in >" + (System.currentTimeMillis() - start));

	}

	private void logError() {
		if (logger == null) {
			if (usedDefCfg.getUsedLogHandler() == FS_LOGHANDLER && msgError != null) {
				logFS("err", msgError);
				msgError = new StringBuffer();
			}

			return;
		}

		if (msgError == null || msgError.length() <= 0)
			return;

		long start = System.currentTimeMillis();

		LogEvent le = new LogEvent(java.util.logging.Level.SEVERE, action,
				(errorCnt > 0) ? "(" + errorCnt + ")" + subject : subject,
				deviceName, null, null);

		le.setLongMessage(new String(msgError.toString()));

		// The thrown value comes from the throwable field; stack traces passed to addError are
		// stored only as text in the message.
		le.setThrown(throwable);

		logger.log(le);

		msgError = new StringBuffer(0);

		System.out.println("info / " + classN + " / " + action.toString()
				+ " : ArchiveLogMessage send ERR in >" + (System.currentTimeMillis() - start));

	}


	/**
	 * Flushes all levels in order from info to error. A counter that is already positive is raised
	 * first, so the last part is numbered after the parts already cut. For example, after one cut
	 * the final send is "(2)subject"; with no cuts there is no prefix. Calling it again sends only
	 * what was added after the last call.
	 */
	public synchronized void log() {

		long startAll = System.currentTimeMillis();

		if (infoCnt > 0)
			infoCnt++;
		logInfo();

		if (fineCnt > 0)
			fineCnt++;
		logFine();

		if (finestCnt > 0)
			finestCnt++;
		logFinest();

		if (warnCnt > 0)
			warnCnt++;
		logWarn();

		if (errorCnt > 0)
			errorCnt++;
		logError();

		System.out.println("info / " + classN + " / " + action.toString()
				+ " : ArchiveLogMessage send ALL in >" + (System.currentTimeMillis() - startAll));

	}

	/**
	 * Set to true here and never changed in this class; isFinalize only reports it.
	 */
	boolean isFinalize = true;

	/**
	 * Only prints a notice to stdout before the normal finalization; it does not flush the
	 * buffers, so anything not sent by log() is lost.
	 */
	protected void finalize() throws Throwable {

		System.out.println("info / " + classN + " / " + action.toString()
				+ " : ArchiveLogMessage finalize ....");

		super.finalize();

	}

	public synchronized void setAction(Action action) {
		this.action = action;
	}

	public synchronized void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return Returns the subject.
	 */
	public synchronized String getSubject() {
		return subject;
	}

	/**
	 * Returns the buffer behind the StringWriter, with "null" for a missing dataset. If dumping
	 * fails, an error is added to this log and the partial dump is returned.
	 */
	public StringBuffer getDsDump(Dataset ds) {
		StringWriter writer = new StringWriter();
		try {
			if (ds != null)
				ds.dumpDataset(new PrintWriter(writer), null);
			else
				writer.write("null");
		}
		catch (Exception e) {
			// The exception goes through addError, which also copies it into the info, fine and
			// finest streams if they are on.
			addError("error by adding fine log Dataset :", e);
		}

		return writer.getBuffer();
	}

	/**
	 * Captures the full stack trace as text through a PrintWriter over a StringWriter.
	 */
	private StringBuffer getSb(Throwable thro) {
		StringWriter writer = new StringWriter();
		thro.printStackTrace(new PrintWriter(writer));
		return writer.getBuffer();
	}

	/**
	 * The short names below only forward to the matching add methods, with no extra handling.
	 */
	public void error(String print, Exception e) {
		addError(print, e);
	}

	public void error(String print) {
		addError(print);
	}

	public void fine(String print) {
		addFine(print);
	}

	public void finest(String print) {
		addFinest(print);
	}

	public void info(String print) {
		addInfo(print);
	}

	public void warn(String print) {
		addWarn(print);
	}

	/**
	 * These accessors return or replace the live buffers, so any text appended outside this class
	 * is sent on the next flush. Setting a buffer to null turns that level off.
	 */
	public synchronized StringBuffer getMsgError() {
		return msgError;
	}

	public synchronized void setMsgError(StringBuffer msgError) {
		this.msgError = msgError;
	}

	public synchronized StringBuffer getMsgFine() {
		return msgFine;
	}

	public synchronized void setMsgFine(StringBuffer msgFine) {
		this.msgFine = msgFine;
	}

	public synchronized StringBuffer getMsgFinest() {
		return msgFinest;
	}

	public synchronized void setMsgFinest(StringBuffer msgFinest) {
		this.msgFinest = msgFinest;
	}

	public synchronized StringBuffer getMsgInfo() {
		return msgInfo;
	}

	public synchronized void setMsgInfo(StringBuffer msgInfo) {
		this.msgInfo = msgInfo;
	}

	public synchronized StringBuffer getMsgWarn() {
		return msgWarn;
	}

	public synchronized void setMsgWarn(StringBuffer msgWarn) {
		this.msgWarn = msgWarn;
	}

	public boolean isFinalize() {
		return isFinalize;
	}

	/**
	 * Writes one buffer to its own file under fsSaveDir/YEAR.MONTH.DAY/classN.action, named
	 * level.subject.millis.txt. Calendar.MONTH is zero-based, so the middle part runs from 0 to
	 * 11. The text is encoded with the platform default charset. I/O errors are printed to stderr
	 * and not passed on, so the caller always goes on to reset its buffer.
	 */
	private void logFS(String level, StringBuffer sb) {
		if (sb == null || sb.length() == 0)
			return;

		Calendar cal = Calendar.getInstance();

		File f = new File(fsSaveDir, cal.get(Calendar.YEAR) + "."
				+ cal.get(Calendar.MONTH) + "."
				+ cal.get(Calendar.DAY_OF_MONTH) + File.separatorChar
				+ classN.trim() + "." + action.toString().trim());

		// Creates the dated and per-class folders if needed; the result is not checked, so a
		// failure shows up as FileNotFoundException below.
		f.mkdirs();
		FileOutputStream out = null;

		try {
			// The subject goes into the file name as given, and the millisecond timestamp keeps
			// names apart between flushes.
			File ff = new File(f, level + "." + subject + "."
					+ System.currentTimeMillis() + ".txt");

			out = new FileOutputStream(ff);

			try {
				out.write(sb.toString().getBytes());
			}
			catch (IOException e) {
					e.printStackTrace();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		finally {
			// The stream is closed in finally so it is released even when the write fails.
			try {
				if (out != null)
					out.close();
			}
			catch (IOException e) {
					e.printStackTrace();
			}
		}
	}

	public static File getFsSaveDir() {
		return fsSaveDir;
	}

	/**
	 * Changes the folder for every instance, including files written later by existing instances.
	 */
	public static void setFsSaveDir(File fsSaveDir) {
		SpiritLog.fsSaveDir = fsSaveDir;
	}

}
