/*
 * Holds one settings object, created when the class loads and reached through instance(); nothing
 * here changes the encoding after construction, so every caller reads the same value.
 */
package com.lanbelor.generalpurpose.utils.cfg;

/**
 * System settings shared by the libraries; the XML serializer takes its encoding from here.
 */
public class SSysCfgImpl {
    private static final SSysCfgImpl instance = new SSysCfgImpl();

    /** Character encoding of serialized XML. */
    private String encoding = "UTF-8";

    public static SSysCfgImpl instance() {
        return instance;
    }

    public String getEncoding() {
        return encoding;
    }
}
