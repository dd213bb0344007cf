/*
 * Provides a main entry point whose body is empty, so running it does nothing and exits.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class TestAffinityDomainPluging {

	public static void main (String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, 
		EhrException, Exception {
	}
	
}
