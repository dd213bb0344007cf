package com.lanbelor.xds.metadata;

import com.lanbelor.configuration.xds.metadata.IHEClassification;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder Metadata
 */
public class FolderMetadata extends Metadata {

	/**
	 * Keep this value unchanged so instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 6440462619211832877L;

	/** Classification Code List */
	private List<IHEClassification> code_list = new ArrayList<IHEClassification>();

	/** Generate a folder object for the document. */
	private boolean createFolder = false;

	/**
	 * the public constructor, creates a unique ID
	 */
	public FolderMetadata() {
		super();
		// Every folder built through this constructor gets its own unique ID right away.
		this.createUniqueID();
	}

	/**
	 * Get the folder code list.
	 * 
	 * @return a List of code objects.
	 */
	public List<IHEClassification> getCodeList() {
		return this.code_list;
	}

	/**
	 * Add a code element to the list.
	 * 
	 * @param c the code to add.
	 */
	public void addCodeList(final IHEClassification c) {
		this.code_list.add(c);
	}

	/**
	 * Set a folder code list.
	 * 
	 * @param folderCodeList the list of code objects to set.
	 */
	public void setCodeList(final List<IHEClassification> folderCodeList) {
		// Stores the given list itself without copying. Null is accepted, and toString skips it.
		this.code_list = folderCodeList;
	}

	/**
	 * Remove a folder code from the folder code list.
	 * 
	 * @param c the code to remove
	 */
	public void removeCodeList(final IHEClassification c) {
		// Removes only the first entry equal to c, as decided by IHEClassification's equals.
		this.code_list.remove(c);
	}

	/**
	 * Sets if a folder should be created for the <code>document</code>.
	 * 
	 * @param createFolder should a folder be created ?
	 */
	public void setCreateFolder(final boolean createFolder) {
		this.createFolder = createFolder;
	}

	/**
	 * Should a folder be created for the <code>document</code> ?
	 * 
	 * @return <b>true</b> if so, otherwise <b>false</b>
	 */
	public boolean isCreateFolder() {
		return this.createFolder;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.toString("");
	}

	/**
	 * @param tab the tab sign to add
	 * @return the Folder Metadata as a string.
	 */
	@Override
	public String toString(final String tab) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("\n" + tab + "--> Folder Metadata <--");
		buffer.append("\n\t" + tab + "create Folder:            " + this.isCreateFolder());
		if (this.getCodeList() != null) {
			for (final IHEClassification folderCode : this.getCodeList()) {
				buffer.append("\n\t" + tab + "CodeList:                 " + folderCode);
			}
		}
		// Unlike DocumentMetadata, the superclass lines come after the folder's own lines.
		buffer.append(super.toString(tab));
		return buffer.toString();
	}
}
