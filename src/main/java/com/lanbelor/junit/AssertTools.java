/*
 * Static assertions on top of JUnit's Assert, for use by test classes.
 */
package com.lanbelor.junit;

import java.util.Calendar;

import org.junit.Assert;

/**
 * Base class of the parts' JUnit classes: assertions beyond JUnit's own.
 */
public class AssertTools {
    /**
     * Asserts that both calendars stand for the same instant to the second (the precision of
     * XDS time stamps), whatever their time zones.
     */
    public static void assertDateTimeEquals(Calendar expected, Calendar actual) {
        Assert.assertNotNull("expected date", expected);
        Assert.assertNotNull("actual date", actual);
        // Whole seconds are compared after integer division, so 1000 ms and 1999 ms match, while
        // 1999 ms and 2000 ms do not.
        Assert.assertEquals(expected.getTimeInMillis() / 1000, actual.getTimeInMillis() / 1000);
    }
}
