/*
 * Pairs a numeric syslog severity with its display name in two package-visible fields.
 */
package com.lanbelor.netty.server.monitoring.syslog;

public class SysLogLEVEL 
{
int level=-1;
String levelName=null;

SysLogLEVEL(int level, String levelName)
{
	this.level=level;
	this.levelName=levelName;
}

}
