/*
 * Maps a repository unique ID to its URLs by loading RepositoryUniqueIDMapping.properties on every
 * call and reading the keys formed by appending "_http" and "_https" to the ID; for ID "1.2.3"
 * those keys are "1.2.3_http" and "1.2.3_https".
 */
package com.lanbelor.xds.io.retrieve;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Implementation of RepositoryUrlMapper to retrieve URLs from RepositoryUniqueIDMapping.properties.
 */
public class PropertiesRepositoryUrlMapper implements RepositoryUrlMapper
{

	@Override
	public String[] getRepositoryURLForRepositoryUniqueID(String repository_unique_id)
			throws 	RepositoryUniqueIdMappingAccessException,
					RepositoryUniqueIdMappingException
	{
		String[] urls = new String[2];
		Properties properties = new Properties();
		try
		{
			// The relative file name is resolved against the process working directory, and
			// try-with-resources closes the stream even if load fails.
			try (FileInputStream in = new FileInputStream("RepositoryUniqueIDMapping.properties"))
			{
				properties.load(in);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw new RepositoryUniqueIdMappingAccessException(e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RepositoryUniqueIdMappingAccessException(e.getMessage());
		}
		
		urls[0] = properties.getProperty(repository_unique_id + "_http");
		urls[1] = properties.getProperty(repository_unique_id + "_https");
		
		// Only a missing pair is an error; when just one key exists, the other slot stays null and
		// is returned to the caller that way.
		if (urls[0] == null && urls[1] == null)
			throw new RepositoryUniqueIdMappingException(	"No repository found in RepositoryUniqueIDMapping.properties for uid " + 
															repository_unique_id + "\n" + 
															"Please insert key=url for " + repository_unique_id + "_http= and " + repository_unique_id + "_https=");
		
		return urls;
	}
}
