/*
 * Pairs a VsphereVNIC with a VsphereNetwork; each is set on its own, and nothing checks that they
 * belong together.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

public class VsphereVNicAndNetworkInfo {
	
	private VsphereVNIC vNic;
	private VsphereNetwork network;
	
	public VsphereVNIC getVNic() {
		return vNic;
	}
	public void setVNic(VsphereVNIC vNic) {
		this.vNic = vNic;
	}
	public VsphereNetwork getNetwork() {
		return network;
	}
	public void setNetwork(VsphereNetwork network) {
		this.network = network;
	}

}
