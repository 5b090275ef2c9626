/*
 * Pairs a VsphereHost model with a vim25 HostSystem managed object. The constructor sets both and
 * no setters exist, so the pair stays fixed for the container's life.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import com.vmware.vim25.mo.HostSystem;

public class VsphereHostContainer {
	private VsphereHost vsphereHost;
	private HostSystem hostSystem;
	
	public VsphereHostContainer(VsphereHost vsphereHost, HostSystem hostSystem) {
		this.vsphereHost = vsphereHost;
		this.hostSystem = hostSystem;
	}

	public VsphereHost getVsphereHost() {
		return vsphereHost;
	}

	public HostSystem getHostSystem() {
		return hostSystem;
	}

}
