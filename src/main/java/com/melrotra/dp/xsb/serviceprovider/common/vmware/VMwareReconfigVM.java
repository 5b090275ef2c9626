package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;

import java.util.List;
import java.util.Map;

/**
 * Interface to a virtual machine of a VMware hypervisor or virtual center to be reconfigured.
 * <p>
 * Instances of <code>VMwareVM</code> directly correspond to a <code>VsphereVirtualMachine</code> and may exist without
 * further checks, but the instances of this class may not. For instance, the disks it references may not exist.
 */
public interface VMwareReconfigVM {

    /**
     * Mutable holder describing which network a NIC should attach to. The type decides which
     * fields apply: NORMAL uses name, while CLUSTER uses portgroupKey together with switchUuid.
     * The setters do not check one another, so callers must keep the fields consistent with the
     * type.
     */
    class NetworkInfo {
        /**
         * Set for NORMAL networks only; expected to be null when the type is CLUSTER.
         */
        private String name;
        /**
         * Null on a new instance until setType is called; isCluster then reports false.
         */
        private Type type;
        /**
         * Set only for CLUSTER networks, together with switchUuid.
         */
        private String portgroupKey;
        /**
         * Set only for CLUSTER networks; paired with portgroupKey to identify the port group on
         * that switch.
         */
        private String switchUuid;

        /**
         * CLUSTER is the case isCluster tests for and the one its doc calls an extended switch.
         * NORMAL networks are identified by name alone.
         */
        public static enum Type {
            NORMAL,
            CLUSTER
        }

        /**
         * Get the name of the network to attach to.
         *
         * @return The name of the network to attach to. {@code null} if {@code getType()} is {@code CLUSTER}.
         */
        public String getName() {
            return name;
        }

        /**
         * Set the name of the network to attach to.
         *
         * @param name The name of the network to attach to. {@code null} if {@code getType()} is {@code CLUSTER}.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Get the type of network to attach to.
         *
         * @return The type of network to attach to.
         */
        public Type getType() {
            return type;
        }

        /**
         * Determine whether this network is an extended switch.
         *
         * @return Whether this network is an extended switch.
         */
        public boolean isCluster() {
            // Compares the enum constant by identity, so a type never set (null) gives false
            // rather than an exception. An unset type therefore behaves like NORMAL here.
            return this.type == Type.CLUSTER;
        }

        /**
         * Set the type of network to attach to.
         *
         * @param type The type of network to attach to.
         */
        public void setType(Type type) {
            // Changing the type does not clear the fields of the other type. For example,
            // switching from NORMAL to CLUSTER leaves the old name in place until setName(null) is
            // called.
            this.type = type;
        }

        /**
         * Get the key of the network to attach to.
         *
         * @return The key of the network to attach to. {@code null} if {@code getType()} is {@code NORMAL}.
         */
        public String getPortgroupKey() {
            return portgroupKey;
        }

        /**
         * Set the key of the network to attach to.
         *
         * @param portgroupKey The key of the network to attach to. {@code null} if {@code getType()} is
         *            {@code NORMAL}.
         */
        public void setPortgroupKey(String portgroupKey) {
            this.portgroupKey = portgroupKey;
        }

        /**
         * Get the UUID of the switch to attach to.
         *
         * @return The UUID of the switch to attach to. {@code null} if {@code getType()} is {@code NORMAL}.
         */
        public String getSwitchUuid() {
            return switchUuid;
        }

        /**
         * Set the UUID of the switch to attach to.
         *
         * @param switchUuid The UUID of the switch to attach to. {@code null} if {@code getType()} is {@code NORMAL}.
         */
        public void setSwitchUuid(String switchUuid) {
            this.switchUuid = switchUuid;
        }
    }

    /**
     * Apply all set reconfiguration properties to the managed virtual machine.
     * 
     * @return The modified virtual machine.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If this reconfiguration transaction failed.
     */
    VMwareVM reconfig() throws VMwareCreateSessionException, VMwareReconfigVMException;

    /**
     * Update the datastores of all VMDK files of this virtual machine.
     * <p>
     * Note that there is no guarantee that the VMDK contents is updated with this operation.
     * 
     * @param vmdkDatastore The new datastore of each referenced VMDK file by their controller index, or a
     *            <code>null</code> datastore to indicate that this path is updated as well.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If this datastore updating transaction failed.
     */
    void updateVmdkDatastore(Map<Integer, String> vmdkDatastore) throws VMwareCreateSessionException,
            VMwareReconfigVMException;

    /**
     * As above; a disk mapped to no datastore, or whose file lies on one of the skipped datastores,
     * is taken out of the VM (its file is kept).
     */
    void updateVmdkDatastore(Map<Integer, String> vmdkDatastore, List<String> skippedDatastores)
            throws VMwareCreateSessionException, VMwareReconfigVMException;

    /** Replaces the VM's disks of these device keys by the disks given. */
    void updateDisks(Map<Integer, VMwareDisk> keyDisks) throws VMwareCreateSessionException, VMwareReconfigVMException;

    /**
     * Set the path of the configuration file of this virtual machine to the given value.
     * <p>
     * Note that the configuration file will be moved.
     * 
     * @param value The new configuration path of this virtual machine.
     */
    void setLocation(String value);

    /**
     * Replace the UUID of this virtual machine by a new one.
     * <p>
     * Note that this value is required for reconfiguration. If neither <code>setNewUuid()</code> nor
     * <code>setUuid()</code> is called, the resulting operation will fail.
     */
    void setNewUuid();

    /**
     * Set the UUID of this virtual machine to the given value.
     * 
     * @param value The new UUID of this virtual machine.
     */
    void setUuid(String value);

    /**
     * Set the instance UUID of this virtual machine to the given value.
     * 
     * @param value The new instance UUID of this virtual machine.
     */
    void setInstanceUuid(String value);

    /**
     * Set the name of this virtual machine to the given value.
     * 
     * @param value The new name of this virtual machine.
     */
    void setName(String value);

    /**
     * Set the number of vCPUs of this virtual machine to the given value.
     * 
     * @param value The new number of vCPUs of this virtual machine.
     */
    void setCpu(int value);

    /**
     * Set the memory size of this virtual machine to the given value.
     * 
     * @param value The new memory size in MiB of this virtual machine.
     */
    void setMemory(long value);

    /**
     * Set an extra configuration parameter of this virtual machine to the given key and values.
     * 
     * @param key The name of the configuration parameter. Note that restricted names can not be set.
     * @param value The new value for the configuration parameter. <code>null</code> indicates the unset of the
     *            parameter.
     */
    void setExtraConfig(String key, String value);

    /**
     * Create a new disk for this virtual machine.
     * 
     * @param mor The MoR of the raw disk LUN, or <code>null</code>.
     * @param datastoreName The name of the datastore holding the disk data, or <code>null</code>.
     * @param filename The name of disk data, or <code>null</code>.
     * @param diskMode Some disk mode string, or <code>null</code>.
     * @param sizeKb The size of the disk in KiB.
     * @param controllerType The controller type.
     * @param busNumber The busNumber number of the controller in bus. A negative controller index indicates to create
     *            a new controller of the given type.
     * @param unitNumber The unit number of the disk at the controller.
     * @param thinEnabled Whether thin provisioning should be enabled.
     * @param label Some optional label to distinguish between multiple disks on the same datastore, or
     *            <code>null</code> for automatic naming.
     * @param independent Whether this is an independent disk.
     * @return The newly created disk object.
     */
    VMwareDisk newDisk(String mor, String datastoreName, String filename, String diskMode, long sizeKb,
                       VMwareDisk.ControllerType controllerType, int busNumber, int unitNumber, Boolean thinEnabled, String label, boolean independent);

    /**
     * Create a new disk for this virtual machine.
     * 
     * @param busNumber The busNumber number of the controller in bus. A negative controller index indicates to create
     *            a new controller of the given type.
     * @param unitNumber The unit number of the disk at the controller.
     * @param independent Whether this is an independent disk.
     * @return The newly created disk object.
     */
    VMwareDisk newDisk(int busNumber, int unitNumber, boolean independent);

    /**
     * Add a disk configuration to this virtual machine.
     * 
     * @param disks The disk configurations to add to this virtual machine.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If this reconfiguration transaction failed.
     */
    void addDisks(VMwareDisk[] disks) throws VMwareCreateSessionException, VMwareReconfigVMException;

    /**
     * Remove a disk configuration from this virtual machine.
     * 
     * @param disks The disk configurations to remove from this virtual machine.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If this reconfiguration transaction failed.
     */
    void removeDisks(VMwareDisk[] disks) throws VMwareCreateSessionException, VMwareReconfigVMException;

    /**
     * Remove disk configurations from this virtual machine, but do not delete them.
     * 
     * @param datastore The datastore of the disks.
     * @param keep The disk files to keep along with the datastore of this virtual machine.
     * @return The disk file paths of the disks that were removed.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If this reconfiguration transaction failed.
     */
    List<String> removeDisks(VMwareDatastore datastore, List<String> keep) throws VMwareCreateSessionException,
            VMwareReconfigVMException;

    /**
     * Enable or disable all NICs of this virtual machine.
     * 
     * @param connected Whether this reconfig should connect or disconnect all NICs.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If enabling all NICs fails for whatever reason.
     */
    void enableNics(boolean connected) throws VMwareCreateSessionException, VMwareReconfigVMException;

    /**
     * Create a NIC at the given index. If it already exists, it is replaced.
     *
     * @param index The NIC to edit. It must exist already if negative.
     * @param network The network to attach the NIC to.
     * @param macAddress The MAC address of the NIC.
     * @param connected Whether to connect the NIC.
     * @return Whether the NIC was replaced by this operation.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If editing the NIC fails for whatever reason.
     */
    boolean setNic(int index, NetworkInfo network, String macAddress, Boolean connected) throws VMwareCreateSessionException,
            VMwareReconfigVMException;

    /**
     * Enable a NIC with the given name. If it does not yet exist, it is appended to the spec.
     *
     * @param name The name of the NIC.
     * @param connected Whether this reconfig should connect or disconnect the given NIC.
     * @param startConnected Whether the NIC starts in a connected state.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If enabling the NIC fails for whatever reason.
     */
    void enableNic(String name, boolean connected, boolean startConnected) throws VMwareCreateSessionException,
            VMwareReconfigVMException;
}
