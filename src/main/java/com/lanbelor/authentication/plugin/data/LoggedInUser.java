/*
 * Wraps the signed-in user's client DTO behind one getter.
 */
package com.lanbelor.authentication.plugin.data;

import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * A signed-in user as the client DTO.
 */
public class LoggedInUser
{
	/**
	 * Final and set once by the constructor, so the wrapper always returns the same DTO.
	 */
	private final SpiritUserClientDto	_user;

	public LoggedInUser(SpiritUserClientDto user)
	{
		_user = user;
	}

	public SpiritUserClientDto getUser()
	{
		return _user;
	}
}
