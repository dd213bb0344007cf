/*
 * Serializable holder of success entries. The list starts empty, so getListSuccess returns null
 * only after setListSuccess is given null.
 */
package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of a response: one entry per part of the operation that succeeded.
 */
public class EhrResponseDetail implements Serializable
{
	private static final long	serialVersionUID	= 6893218440951740522L;

	private List<String>		_listSuccess		= new ArrayList<String>();

	public List<String> getListSuccess()
	{
		return _listSuccess;
	}

	public void setListSuccess(List<String> listSuccess)
	{
		// Stores the caller's list itself, so later changes made to it show here.
		_listSuccess = listSuccess;
	}
}
