/*
 * A checked exception that carries only a message; its constructor takes no cause.
 */
package com.lanbelor.xds.io.retrieve;

/**
 * No repository URL is known for a repositoryUniqueId.
 */
public class RepositoryUniqueIdMappingException extends Exception
{
	private static final long serialVersionUID = -1097716129437414911L;

	public RepositoryUniqueIdMappingException(String message)
	{
		super(message);
	}
}
