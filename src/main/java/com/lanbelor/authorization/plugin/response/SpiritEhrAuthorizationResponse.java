/*
 * Holds one access decision that is fixed at construction and cannot change afterwards.
 */
package com.lanbelor.authorization.plugin.response;

/**
 * An access decision.
 */
public class SpiritEhrAuthorizationResponse
{
	private final boolean	_allowed;

	public SpiritEhrAuthorizationResponse(boolean allowed)
	{
		_allowed = allowed;
	}

	public boolean isAllowed()
	{
		return _allowed;
	}
}
