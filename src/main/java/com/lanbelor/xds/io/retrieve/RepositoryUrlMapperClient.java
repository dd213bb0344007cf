package com.lanbelor.xds.io.retrieve;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class RepositoryUrlMapperClient 
{
	private static RepositoryUrlMapperClient instance = null;
	
	/**
	 * Builds the instance on first use. If construction throws, the error is printed and null is
	 * returned.
	 */
	public static RepositoryUrlMapperClient getInstance()
	{
		if (instance == null)
		{
			synchronized (RepositoryUrlMapperClient.class)
			{
				try
				{
					instance = new RepositoryUrlMapperClient();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return instance;
	}
	
	private RepositoryUrlMapperClient() {}
	
	/**
	 * The properties file in the working directory decides the mapper. If it has
	 * customMappingImplementation, that class wins; without it the properties mapper is used. With
	 * no file at all, LDAP is used. The file is read again on each call.
	 */
	public RepositoryUrlMapper getRepositoryUrlMapper() 
			throws FileNotFoundException, IOException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		if (new File("RepositoryUniqueIDMapping.properties").exists())
		{
			Properties properties = new Properties();
			FileInputStream in = new FileInputStream("RepositoryUniqueIDMapping.properties");
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
			if (properties.getProperty("customMappingImplementation") != null)
				return initiateCustomMappingImplementation(properties.getProperty("customMappingImplementation"));
			else
				return new PropertiesRepositoryUrlMapper();
		}
		return new LdapRepositoryUrlMapper();
	}

	/**
	 * Instantiates an instance of RepositoryUrlMapper specified by String clazz.
	 * 
	 * @param clazz
	 *            Name of the class to be instantiated
	 * @return instance of <code>clazz</code>
	 * @throws ClassNotFoundException
	 *             the class specified by parameter <code>clazz</code> could not
	 *             be found.
	 * @throws IllegalAccessException
	 *             the class specified by parameter <code>clazz</code> is not
	 *             public.
	 * @throws InstantiationException
	 *             the class specified by parameter <code>clazz</code> is
	 *             an interface or is abstract
	 */
	private RepositoryUrlMapper initiateCustomMappingImplementation(String clazz) 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// The named class needs a public no-argument constructor and must implement
		// RepositoryUrlMapper, or the cast fails.
		Class<?> instance = Class.forName(clazz);
		return (RepositoryUrlMapper) instance.newInstance();
	}
}
