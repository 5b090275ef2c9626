package com.melrotra.dp.xsb.serviceprovider.common.vmware;

/**
 * VMwareResourcePool interface wrapper the resource pool of vSphere VMs in ESX host and vSphere vApp
 *
 */
public interface VMwareResourcePool {

    String getName();

    String getMor();

    /**
     * VMwareVApp extends this interface, so a pool value may itself be a vApp.
     */
    boolean isInVApp();

    VMwareCreateResourcePool createResourcePool();

    VMwareRegisterVM newRegisterVM();
}
