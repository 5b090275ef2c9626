/*
 * Read-only description of a virtual disk, covering file names, capacity in KB, controller type
 * and address, unit number, and flags for sharing, destroying and load balancing.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

/**
 * VMwareDisk interface
 *
 */
public interface VMwareDisk {

    public enum ControllerType {
        SAS,
        LSI_PARALLEL,
        BUSLOGIC_PARALLEL,
        PARAVIRTUAL
    }

    String getDatastore();

    String getFilename();

    String getBaseFilename();

    String getDeviceName();

    long getCapacityInKB();

    ControllerType getControllerType();

    int getControllerAddress();

    int getUnitNumber();

    /**
     * Unlike the other flags this returns a boxed Boolean, so it can return null.
     */
    Boolean isShared();

    boolean isDestroy();

    String getMode();

    boolean isLoadBalance();

}
