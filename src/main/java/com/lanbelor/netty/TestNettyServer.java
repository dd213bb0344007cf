/*
 * Test server that reuses the SNettySrv setup and adds an echo handler named "EchoHandler" after
 * whatever handlers the superclass supplies. main builds one instance and calls initInstance
 * before startServers.
 */
package com.lanbelor.netty;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.netty.server.handler.SNettyChannelUpstreamWrapper;
import com.lanbelor.netty.server.handler.SNettyEchoHandler;

import java.util.ArrayList;

/**
 * simple test server
 */
public class TestNettyServer extends SNettySrv {

	/**
	 * Creates another TestNettyServer, so any instance built through this hook is of the same
	 * subclass.
	 */
	@Override
	protected SNettySrv newInstance() throws Exception {
		return new TestNettyServer();
	}

	@Override
	protected ArrayList<SNettyChannelUpstreamWrapper> completeInitPipeline()
			throws Exception {
		System.out.println("\n*********** completeInitPipeline \n");
		ArrayList<SNettyChannelUpstreamWrapper> list = super.completeInitPipeline();
		list.add( new SNettyChannelUpstreamWrapper( 
				new SNettyEchoHandler(this),"EchoHandler"));
		return list;
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println("start TestNettyServer ...");
		TestNettyServer tns = new TestNettyServer();
		tns.initInstance();
		tns.startServers();
	}
}
