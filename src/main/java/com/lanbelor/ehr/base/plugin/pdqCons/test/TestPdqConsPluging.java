/*
 * Declares a main entry point whose body returns immediately without doing any work.
 */
package com.lanbelor.ehr.base.plugin.pdqCons.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class TestPdqConsPluging {

	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {
	}

}
