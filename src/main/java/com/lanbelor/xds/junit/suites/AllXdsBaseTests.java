package com.lanbelor.xds.junit.suites;

import com.lanbelor.xds.junit.SubmitObjectRequestDataHandlerTest;
import com.lanbelor.xds.junit.XdsUtilitiesTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Tests the parts of the toolkit that do not need a network connection.
 *
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({XdsUtilitiesTest.class, SubmitObjectRequestDataHandlerTest.class})
public class AllXdsBaseTests {
	/* Nothing to do here */
}
