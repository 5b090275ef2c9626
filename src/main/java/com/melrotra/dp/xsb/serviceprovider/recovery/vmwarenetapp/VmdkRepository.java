/*
 * Storage for Vmdk objects: look up by uri, list, add and remove.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.Collection;

public interface VmdkRepository {

	Vmdk getVmdk(String uri);
	Collection<Vmdk> getVmdks();
	Vmdk addVmdk(Vmdk vmdk);
	void removeVmdk(Vmdk vmdk);
}
