/*
 * Picks a responding gateway through a fresh XcaRespondingGatewayManager on each call. A name goes
 * straight to the lookup by name, while null takes the first element of the manager's list.
 */
package com.lanbelor.configuration.xca.actor;

import com.lanbelor.configuration.xca.dataobjects.XcaRespondingGateway;
import com.lanbelor.configuration.xca.manager.XcaRespondingGatewayManager;

import java.io.IOException;

import javax.naming.NamingException;

/**
 * Gives the responding gateway an actor runs as: the one of the given name, or with null the first
 * one configured; null when there is none.
 */
public class XcaRespondingGatewayCreator {

	public XcaRespondingGateway config( String device_name ) throws NamingException, IOException {
		XcaRespondingGatewayManager manager = new XcaRespondingGatewayManager();
		if( device_name != null ) return manager.getDeviceForName( device_name );
		XcaRespondingGateway[] gateways = manager.getDevicesList();
		// An empty list gives null rather than an exception.
		return gateways.length == 0 ? null : gateways[0];
	}
}
