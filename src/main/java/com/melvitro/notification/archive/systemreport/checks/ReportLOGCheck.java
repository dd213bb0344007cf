/*
 * Declares an empty class with no members and no behaviour.
 */
package com.melvitro.notification.archive.systemreport.checks;

public class ReportLOGCheck{

}
