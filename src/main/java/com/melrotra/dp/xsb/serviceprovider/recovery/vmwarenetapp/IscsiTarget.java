/*
 * Holds an iSCSI target's IQN and address as final values, set either from two strings or by
 * reading them once from a StorageIscsiTarget.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageIscsiTarget;

/**
 * POJO to hold the information about an Iscsi Target.
 */
public class IscsiTarget {

    private final String iqn;

    private final String address;

    public IscsiTarget(String iqn, String address) {
        this.iqn = iqn;
        this.address = address;
    }

    /**
     * A null iscsiTarget throws NullPointerException; later changes to it are not reflected here.
     */
    public IscsiTarget(StorageIscsiTarget iscsiTarget) {
        this.iqn = iscsiTarget.getIqn();
        this.address = iscsiTarget.getAddress();

    }

    public String getIqn() {
        return iqn;
    }

    public String getAddress() {
        return address;
    }
}
