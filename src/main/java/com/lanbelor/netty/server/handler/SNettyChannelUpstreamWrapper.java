/*
 * Holds an upstream handler together with a name; both are set once in the constructor and are
 * only read afterwards.
 */
package com.lanbelor.netty.server.handler;

import org.jboss.netty.channel.ChannelUpstreamHandler;

public class SNettyChannelUpstreamWrapper {
	private ChannelUpstreamHandler handler;
	private String name;

	public SNettyChannelUpstreamWrapper(ChannelUpstreamHandler handler, String name) {
		this.handler = handler;
		this.name = name;
	}

	public ChannelUpstreamHandler handler() {
		return this.handler;
	}

	public String name() {
		return this.name;
	}
}
