package com.lanbelor.xds.io.retrieve;

/**
 * Implementations of this interface determine the URLs of a repository for a given repository unique ID.
 */
public interface RepositoryUrlMapper 
{
	/**
	 * Returns two URLs for the ID: index 0 plain, index 1 secure.
	 */
	public String[] getRepositoryURLForRepositoryUniqueID(String repository_unique_id) 
			throws 	RepositoryUniqueIdMappingAccessException,
					RepositoryUniqueIdMappingException;
}
