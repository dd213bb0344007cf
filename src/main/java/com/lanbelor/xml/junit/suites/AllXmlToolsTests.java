/*
 * Bundles the reader, validation, transformer and compare test classes so JUnit 4 runs them
 * together as one suite.
 */
package com.lanbelor.xml.junit.suites;

import com.lanbelor.xml.junit.XmlCompareTest;
import com.lanbelor.xml.junit.XmlReaderTest;
import com.lanbelor.xml.junit.XmlTransformerTest;
import com.lanbelor.xml.junit.XmlValidationTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The Suite runner only reads these annotations, so the class body stays empty.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ XmlReaderTest.class, XmlValidationTest.class, XmlTransformerTest.class, XmlCompareTest.class })
public class AllXmlToolsTests
{
}
