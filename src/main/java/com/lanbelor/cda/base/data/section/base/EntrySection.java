/*
 * Sections with a typed entry list. Both constructors call the subclass's initSection() first, so
 * the default code is set before any given code can replace it.
 */
package com.lanbelor.cda.base.data.section.base;

import com.lanbelor.cda.base.data.ConceptDescriptor;

import java.util.ArrayList;

/**
 * A section holding entries of one kind. initSection() sets the section's default code; a code
 * given to the constructor replaces it.
 */
public abstract class EntrySection<T> extends Section
{
	private ArrayList<T> objEntryList = new ArrayList<T>();

	public EntrySection()
	{
		// Called from the constructor before subclass field initialisers run, so an implementation
		// may only touch inherited fields, as MedicationsSection does.
		initSection();
	}

	public EntrySection(String strTitle, ConceptDescriptor objCode, ArrayList<T> objEntryList)
	{
		initSection();
		this.strTitle = strTitle;
		// A null code keeps the default set by initSection().
		if (objCode != null) this.objCode = objCode;
		setEntryList(objEntryList);
	}

	protected abstract void initSection();

	public ArrayList<T> getEntryList() { return objEntryList; }
	/**
	 * The given list is stored, not copied; null becomes an empty list, so getEntryList() never
	 * returns null.
	 */
	public void setEntryList(ArrayList<T> objEntryList) { this.objEntryList = objEntryList != null ? objEntryList : new ArrayList<T>(); }
}
