/*
 * Declares a command-line entry point whose body does nothing.
 */
package com.lanbelor.ehr.base.plugin.adtSrc.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class TestAdtSrcPluging {


	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {
	}

}
