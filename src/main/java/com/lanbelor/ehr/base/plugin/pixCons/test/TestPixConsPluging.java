/*
 * Provides a test entry point whose main method ignores its arguments and does nothing.
 */
package com.lanbelor.ehr.base.plugin.pixCons.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class TestPixConsPluging {

	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception
	{
	}

}
