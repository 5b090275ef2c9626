/*
 * Pairs a protocol name string with an array of NetappNetaddr entries, stored and returned by
 * reference without copying.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappSimpleProtocol {

	private String protocol;

	private NetappNetaddr[] net;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public NetappNetaddr[] getNet() {
		return net;
	}

	public void setNet(NetappNetaddr[] net) {
		this.net = net;
	}

	

	

}
