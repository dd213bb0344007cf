package com.lanbelor.ehr.base.common.codemap;

/**
 * The application's code sets (the ID domains and their display values), handed to the listeners
 * when the application's configuration is reloaded.
 */
public class EhrCodeMapper
{
}
