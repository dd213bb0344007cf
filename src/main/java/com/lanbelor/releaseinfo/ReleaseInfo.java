/*
 * Declares the build values a viewer reads. Every getter is abstract, so a subclass must supply
 * all eleven, and getBuildDate is the only one that is not text.
 */
package com.lanbelor.releaseinfo;

import java.util.Date;

/**
 * Build data of one part. Every part holds an AppReleaseInfo that overrides these getters with
 * the values of its build.
 */
public abstract class ReleaseInfo {

    public abstract Date getBuildDate();

    public abstract String getProject();

    public abstract String getBuildTimeStamp();

    public abstract String getCopyright();

    public abstract String getMail();

    public abstract String getVersion();

    public abstract String getBuildRevision();

    public abstract String getCompany();

    public abstract String getBuildHost();

    public abstract String getBuildNumber();

    public abstract String getHome();
}
