/*
 * Lists the host names of one vSphere cluster. The constructor resolves the cluster once, from the
 * session in the context and a MOR value. getHostNames then reads that cluster's hosts, and any
 * failure is converted through VsphereSessionImpl.createSpecificException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;

/**
 * Wraps one cluster, found by its MOR.
 */
public class VsphereClusterImpl {

	private final ClusterComputeResource cluster;

	public VsphereClusterImpl(VsphereProvCtx ctx, String mor) {
		VsphereSessionImpl session = (VsphereSessionImpl) ctx.getSession();
		// getManagedEntity3 builds a MOR of type ClusterComputeResource from the given value and
		// converts any failure, so the cast relies on that type.
		this.cluster = (ClusterComputeResource) VsphereUtils.getManagedEntity3(session, mor, "ClusterComputeResource");
	}

	/** The names of the cluster's hosts. */
	public String[] getHostNames() {
		try {
			HostSystem[] hosts = cluster.getHosts();
			// Names keep the order of the host array, one name per host.
			String[] names = new String[hosts.length];
			for (int i = 0; i < hosts.length; i++) {
				names[i] = hosts[i].getName();
			}
			return names;
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}
}
