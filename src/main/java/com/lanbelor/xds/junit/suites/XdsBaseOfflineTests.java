/*
 * Runs the utility and submit-request data handler test classes together as one JUnit 4 suite, so
 * the class body stays empty.
 */
package com.lanbelor.xds.junit.suites;

import com.lanbelor.xds.junit.SubmitObjectRequestDataHandlerTest;
import com.lanbelor.xds.junit.XdsUtilitiesTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({XdsUtilitiesTest.class, SubmitObjectRequestDataHandlerTest.class})
public class XdsBaseOfflineTests {
}
