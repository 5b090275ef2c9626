/*
 * Presents a vSphere cluster as a VMwareCluster. The constructor copies the cluster's name and
 * managed object reference value once, so the getters never touch the ClusterComputeResource
 * again. Host names are fetched on demand through the owning vCenter's client, and each call opens
 * and closes its own provisioning context.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCluster;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetHostException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.vmware.vim25.mo.ClusterComputeResource;

public class VMwareClusterImpl implements VMwareCluster {

    private VMwareVCenterImpl vcenter;
    private String name;
    /**
     * Holds the string value of the cluster's managed object reference; getHostNames sends it to
     * the client to identify the cluster.
     */
    private String mor;
    
    /**
     * Constructs VMwareCluster
     * 
     * @param vcenter vcenter that manages this cluster
     * @param cluster VMware cluster
     */
    public VMwareClusterImpl (VMwareVCenterImpl vcenter, ClusterComputeResource cluster) {
        this.vcenter = vcenter;
        this.name = cluster.getName();
        this.mor = cluster.getMOR().getVal();
    }
    
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getMor() {
        return this.mor;
    }
    
    @Override
    public String[] getHostNames()
            throws VMwareCreateSessionException, VMwareGetHostException {
        // ctx starts as null so the finally block can run even when opening the context fails, in
        // which case closeVsphereProvCtx receives null.
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            return vcenter.getClient().getHostNamesForCluster(ctx, mor);
        } catch (XSBException e) {
            // Any XSBException raised while querying is rewrapped with the vCenter as
            // VMwareGetHostException.
            throw new VMwareGetHostException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

}
