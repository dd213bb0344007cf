/*
 * Resolves a repository unique ID to the repository's plain and secure WSDL URLs by passing the ID
 * through CfgMapper.reverse and asking XdsRepositoryManager for the matching device; naming and IO
 * failures become RepositoryUniqueIdMappingAccessException, and a missing device becomes
 * RepositoryUniqueIdMappingException.
 */
package com.lanbelor.xds.io.retrieve;

import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.configuration.xds.manager.XdsRepositoryManager;

import java.io.IOException;

import javax.naming.NamingException;

/**
 * LDAP implementation of RepositoryUrlMapper.
 */
public class LdapRepositoryUrlMapper implements RepositoryUrlMapper
{

	@Override
	public String[] getRepositoryURLForRepositoryUniqueID(String repository_unique_id)
			throws 	RepositoryUniqueIdMappingAccessException,
					RepositoryUniqueIdMappingException
	{
		// Slot 0 receives the plain WSDL URL and slot 1 the secure one, the same layout the
		// properties-based mapper returns.
		String[] urls = new String[2];
		XdsRepositoryManager manager = new XdsRepositoryManager();
		XdsRepository repository = null;
		try
		{
			repository = manager.getDeviceForUniqueID(CfgMapper.reverse(repository_unique_id));
		}
		catch (NamingException e)
		{
			e.printStackTrace();
			throw new RepositoryUniqueIdMappingAccessException(e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RepositoryUniqueIdMappingAccessException(e.getMessage());
		}
		
		// The not-found message shows the reversed ID, the form actually looked up, not the
		// caller's argument.
		if (repository == null)
			throw new RepositoryUniqueIdMappingException("No repository found for uid " + CfgMapper.reverse(repository_unique_id));
		
		urls[0] = repository.getXdsRepositoryWsdlURLTranslated();
		urls[1] = repository.getXdsRepositoryWsdlSecureURLTranslated();
		
		return urls;
	}
}
