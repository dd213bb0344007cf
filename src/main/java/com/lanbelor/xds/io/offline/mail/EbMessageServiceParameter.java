/*
 * Holds the settings for one mailed submission: sender, recipients, subject, the submission set
 * with its description and items, and flags for XDR, duplicate elimination and acknowledgement
 * request. The constructor fills every field through the public setters, and each getter returns
 * the stored value unchanged.
 */
package com.lanbelor.xds.io.offline.mail;

import com.lanbelor.xds.metadata.SourceDocumentItem;

import org.w3c.dom.Document;

public class EbMessageServiceParameter {

	private String from;
	
	private String to;
	
	private String cc;
	
	private String subject;
	
	/**
	 * The caller's DOM Document is kept as given, not copied.
	 */
	private Document submission_set;
	
	private String submission_description;
	
	/**
	 * The array is stored by reference, so later changes to the caller's array show through
	 * getItems.
	 */
	private SourceDocumentItem[] items;
	
	private boolean is_xdr;
	
	private boolean is_duplicate_elemination;
	
	private boolean is_acknowledge_requested;
	
	
	/**
	 * Each value is assigned through its setter, so a subclass that overrides a setter also
	 * changes what the constructor stores; no argument is checked for null.
	 */
	public EbMessageServiceParameter(String from, String to, String cc, String subject, Document submission_set, String submission_description,
								SourceDocumentItem[] items, boolean is_xdr, boolean is_duplicate_elemination, boolean is_acknowledge_requested) {
		this.setFrom(from);
		this.setTo(to);
		this.setCC(cc);
		this.setSubject(subject);
		this.setSubmissionSet(submission_set);
		this.setSubmissionDescription(submission_description);
		this.setItems(items);
		this.setXdr(is_xdr);
		this.setDuplicateElemination(is_duplicate_elemination);
		this.setAcknowledgeRequested(is_acknowledge_requested);
	}


	public String getFrom() {
		return from;
	}


	public void setFrom(String from) {
		this.from = from;
	}


	public String getTo() {
		return to;
	}


	public void setTo(String to) {
		this.to = to;
	}


	public String getCC() {
		return cc;
	}


	public void setCC(String cc) {
		this.cc = cc;
	}


	public String getSubject() {
		return subject;
	}


	public void setSubject(String subject) {
		this.subject = subject;
	}


	public Document getSubmissionSet() {
		return submission_set;
	}


	public void setSubmissionSet(Document submission_set) {
		this.submission_set = submission_set;
	}


	public String getSubmissionDescription() {
		return submission_description;
	}


	public void setSubmissionDescription(String submission_description) {
		this.submission_description = submission_description;
	}


	public SourceDocumentItem[] getItems() {
		return items;
	}


	public void setItems(SourceDocumentItem[] items) {
		this.items = items;
	}


	public boolean isXdr() {
		return is_xdr;
	}


	public void setXdr(boolean is_xdr) {
		this.is_xdr = is_xdr;
	}


	public boolean isDuplicateElemination() {
		return is_duplicate_elemination;
	}


	public void setDuplicateElemination(boolean is_duplicate_elemination) {
		this.is_duplicate_elemination = is_duplicate_elemination;
	}


	public boolean isAcknowledgeRequested() {
		return is_acknowledge_requested;
	}


	public void setAcknowledgeRequested(boolean is_acknowledge_requested) {
		this.is_acknowledge_requested = is_acknowledge_requested;
	}
}
