/*
 * Pairs an unresolved VMFS volume with a VMwareDatastore, exposing both through getters.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

/**
 * VMwareResignatrue interface
 *
 */
public interface VMwareResignature {

    VMwareUnresolvedVmfs getUnresolvedVmfs();

    VMwareDatastore getDatastore();

}
