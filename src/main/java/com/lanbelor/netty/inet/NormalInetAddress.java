package com.lanbelor.netty.inet;

import java.net.InetSocketAddress;

/**
 * Host address for proxied server , various server types are supported
 */
public class NormalInetAddress {
	/** unknown host address */
	public static final int UNKNOWN_ADDRESS = -1;
	/** normal host address */
    public static final int NORMAL_ADDRESS = 0;
	/** LB host address - which uses a load balancer resp LB detection if set with LB flag */
    public static final int LB_ADDRESS = 1;
	
	private static final long serialVersionUID = -7361954768716278133L;
    private InetSocketAddress inet = null;
    private int addressType = NORMAL_ADDRESS;
	
    /**
     * Only this package-private constructor yields LB_ADDRESS, and it leaves inet null.
     */
    NormalInetAddress() {
    	this.addressType = LB_ADDRESS;
    }
    
    public NormalInetAddress(int addressType ) {
    	this.addressType = addressType;
    }
    
    /**
     * The public constructors keep the NORMAL_ADDRESS default unless a type is passed; this one
     * creates the socket address directly from hostname and port.
     */
    public NormalInetAddress( String hostname, int port ) {
    	inet = new InetSocketAddress(hostname, port);
    }
	
    public InetSocketAddress getInet() {
		return inet;
	}
	public void setInet(InetSocketAddress inet) {
		this.inet = inet;
	}
	public int getAddressType() {
		return addressType;
	}

    @Override
    public String toString() {
    	return "NormalInetAddress :" + inet;
    }
}
