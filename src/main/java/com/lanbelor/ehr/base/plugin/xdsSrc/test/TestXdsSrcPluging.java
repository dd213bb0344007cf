/*
 * Declares an empty test class whose constructor and main method do nothing when run.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.test;

import com.lanbelor.ehr.shared.exception.EhrException;

import java.io.FileNotFoundException;

public class TestXdsSrcPluging {

	public TestXdsSrcPluging() {

	}

	public static void main(String[] args) throws EhrException, FileNotFoundException {
	}
}
