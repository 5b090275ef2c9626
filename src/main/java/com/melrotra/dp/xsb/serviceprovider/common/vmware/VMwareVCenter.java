package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVDiskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatacenterException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetHostException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetResourcePoolException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;

import java.util.Map;
import java.util.Set;

/**
 * Interface to a VMware virtual center.
 * <p>
 * If it has been closed, it may not be used any longer.
 * <p>
 * Any instance of this class may be disconnected from the vCenter without prior notice. Any call can therefore throw an
 * exception related to a closed session.
 */
public interface VMwareVCenter {

    /**
     * Get the name of this virtual center.
     * 
     * @return The name of this virtual center.
     */
    String getName();

    /**
     * Set the wait timeout of operation of this vCenter.
     * 
     * @param seconds The time to wait in seconds.
     */
    void setTimeout(int seconds);

    /**
     * Get the vSphere node that this virtual center represents.
     * <p>
     * Note that this node is not validated, need only be in a valid entity, and may be incompatible with the vSphere
     * APIs otherwise.
     * 
     * @return The vSphere node that this virtual center represents.
     */
    VSphereNode getVSphereNode();

    /**
     * Get all datacenters managed by this virtual center.
     * 
     * @return All datacenters managed by this virtual center.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatacenterException If getting the datacenters fails for any reason.
     */
    VMwareDatacenter[] getDatacenters() throws VMwareCreateSessionException, VMwareGetDatacenterException;

    /**
     * Get a hypervisor managed by this virtual center.
     * 
     * @param name The name of the hypervisor to retrieve.
     * 
     * @return A hypervisor managed by this virtual center.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetHostException If getting the hosts fails for any reason.
     */
    VMwareHost getHostByName(String name) throws VMwareCreateSessionException, VMwareGetHostException;

    /**
     * Get a virtual machines managed by this virtual center by UUID.
     * 
     * @param uuid The UUID of the virtual machine to retrieve.
     * @param instanceUuid The instance UUID of the virtual machine to retrieve.
     * @return A virtual machines managed by this virtual center.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetVMException If getting VM fails for any reason.
     * @throws VMwareObjectNotFoundException If a single VM could not be found.
     */
    VMwareVM getVMByUUId(String uuid, String instanceUuid) throws VMwareCreateSessionException,
            VMwareGetVMException, VMwareObjectNotFoundException;

    /**
     * Get the names of all virtual machines managed by this virtual center.
     * 
     * @return All the names of virtual machines managed by this virtual center.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetVMException If getting the names fails for any reason.
     */
    String[] getAllVMNames() throws VMwareCreateSessionException, VMwareGetVMException;

    /**
     * Get a listing of all vApps that are part of a plan.
     * 
     * @return A listing of all vApps that are part of a plan. The names are sorted.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetVAppException If the vApp listing failed.
     */
    String[] getAllVAppNames() throws VMwareCreateSessionException, VMwareGetVAppException;

    /**
     * Get a datastore managed by this virtual center by MoR.
     * 
     * @param mor The MoR of the datastore to retrieve.
     * @return The datastore managed by this virtual center.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatastoreException If getting the datastore fails for any reason.
     */
    VMwareDatastore getDatastoreByMor(String mor) throws VMwareCreateSessionException, VMwareGetDatastoreException;

    /**
     * Get a datastore managed by this virtual center by name.
     * 
     * @param name The name of the datastore to retrieve.
     * @return The datastore managed by this virtual center.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatastoreException If getting the datastore fails for any reason.
     */
    VMwareDatastore getDatastoreByName(String name) throws VMwareCreateSessionException, VMwareGetDatastoreException;

    /**
     * Get all datastores managed by this virtual center that are not shared among all hosts.
     * <p>
     * For each host with an MoR as key, list all managed datastore names that are not fully shared among all hosts of
     * the corresponding cluster.
     * 
     * @return All datastores managed by this virtual center that are not shared among all hosts.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatastoreException If getting the datastores fails for any reason.
     */
    Map<String, Set<String>> getDatastoreMountedHosts() throws VMwareCreateSessionException, VMwareGetDatastoreException;

    /** The VMs that have files on the datastore of that name. */
    VsphereVM[] getvSphereVMsByDatastoreName(String datastoreName) throws VMwareCreateSessionException, VMwareGetVMException,
            VMwareObjectNotFoundException;

    /** The virtual disks of the VM of that uuid. */
    VsphereVDisk[] getvSphereVDiskByVMUUId(String uuid) throws VMwareCreateSessionException, VMwareGetVDiskException,
            VMwareObjectNotFoundException;

    /**
     * Get a resource pool managed by this virtual center by name.
     * 
     * @param clusterName The cluster name.
     * @param name The name of the resource pool to retrieve.
     * @return The resource pool managed by this virtual center.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareObjectNotFoundException If the resource pool could not be found.
     * @throws VMwareGetResourcePoolException If getting the resource pool fails for any reason.
     */
    VMwareResourcePool getResourcePoolByName(String clusterName, String name) throws VMwareCreateSessionException,
            VMwareObjectNotFoundException, VMwareGetResourcePoolException;

    /**
     * Get a VMware vApp by its instance UUID.
     * 
     * @param instanceUuid The instance UUID of the vApp to get.
     * @return The vApp managed by this virtual center.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareObjectNotFoundException If the vApp could not be found.
     * @throws VMwareGetVAppException If retrieving VMware vApps failed.
     */
    VMwareVApp getVAppByInstanceUUID(String instanceUuid) throws VMwareCreateSessionException,
            VMwareObjectNotFoundException, VMwareGetVAppException;
}
