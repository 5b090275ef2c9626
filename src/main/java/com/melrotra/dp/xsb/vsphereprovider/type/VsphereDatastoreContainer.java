/*
 * Pairs a VsphereDatastore model with a vim25 Datacenter managed object so the two travel
 * together. Both are assigned only in the constructor and there are no setters, so the pairing
 * stays fixed after creation.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import com.vmware.vim25.mo.Datacenter;

public class VsphereDatastoreContainer {
	private VsphereDatastore vsphereDatastore;
	private Datacenter datacenter;
	
	public VsphereDatastoreContainer(VsphereDatastore vsphereDatastore, Datacenter datacenter) {
		this.vsphereDatastore = vsphereDatastore;
		this.datacenter = datacenter;
	}

	public VsphereDatastore getVsphereDatastore() {
		return vsphereDatastore;
	}

	public Datacenter getDatacenter() {
		return datacenter;
	}

}
