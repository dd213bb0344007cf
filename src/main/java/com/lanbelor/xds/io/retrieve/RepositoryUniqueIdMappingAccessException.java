/*
 * A checked exception that carries only a message; its constructor takes no cause, so the
 * underlying read failure is not attached.
 */
package com.lanbelor.xds.io.retrieve;

/**
 * The source of the repository URL mapping (LDAP, properties file) cannot be read.
 */
public class RepositoryUniqueIdMappingAccessException extends Exception
{
	private static final long serialVersionUID = 4893214719101620877L;

	public RepositoryUniqueIdMappingAccessException(String message)
	{
		super(message);
	}
}
