/*
 * Wraps one vSphere host of a vCenter for the provisioning layer: a cached identity and state,
 * plus remote calls for initiators, iSCSI targets, storage rescans, LUNs, VMFS resignature, mount
 * and unmount, datastores and NAS. Identity and state are read once in the constructor. Each
 * remote method opens a provisioning context from the owning VMwareVCenterImpl and passes the work
 * to its client, mostly keyed by this host's MOR. It then wraps the raw vSphere results in this
 * package's types and closes the context in finally. XSBException failures from the client are
 * rethrown as an exception named for the operation and tied to the vcenter.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.vmware.vim25.DatastoreSummary;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareUploadDatastoreFileException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCluster;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCreateResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResignature;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareScsiDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareUnresolvedVmfs;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMountDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareAddIscsiTargetException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateNasDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetClusterException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatacenterException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetInitiatorsException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetScsiDisksException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareQueryUnresolvedVmfsException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRemoveDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareResignatureVmfsException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereInitiatorNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereResignatureVmfs;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.HostUnresolvedVmfsVolume;
import com.vmware.vim25.ManagedObjectNotFound;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host view built from one vCenter query. Every remote operation opens its own VsphereProvCtx and
 * closes it in finally, so no session outlives a call and calls don't share one.
 */
public class VMwareHostImpl implements VMwareHost {

    /**
     * Owning vCenter. It supplies each provisioning context and the client that does the remote
     * work, and it is passed to every exception this class builds.
     */
    private VMwareVCenterImpl vcenter;

    /**
     * Host name as vCenter reports it. Both constructors set it, and getDatastores and
     * getDatastoreByName look the host up by it instead of by MOR.
     */
    private String name;

    /**
     * Value of the host's managed object reference. Most remote calls pass it to name the host; it
     * stays null on an instance built from a Host.
     */
    private String mor;

    /**
     * Product version string from the host's config, read once and never refreshed.
     */
    private String version;

    /**
     * Power state cached at construction; isValidPoweredOn compares against it.
     */
    private HostSystemPowerState powerState;

    /**
     * Maintenance-mode flag cached at construction; it defaults to false on a name-only instance.
     */
    private boolean isMaintenanceMode;

    /**
     * Snapshots name, MOR, version, power state and maintenance mode at construction. The getters
     * never re-query vCenter, so a changed host state needs a new instance.
     */
    public VMwareHostImpl(VMwareVCenterImpl vcenter, HostSystem host) {
        this.vcenter = vcenter;
        this.name = host.getName();
        this.mor = host.getMOR().getVal();
        // Dereferences config and product with no null checks, so the HostSystem must have its
        // config populated or construction throws NullPointerException.
        this.version = host.getConfig().getProduct().getVersion();
        
        // Power state and maintenance mode both come from the same runtime object, read once.
        HostRuntimeInfo runtime = host.getRuntime();
        this.powerState = runtime.getPowerState();
        this.isMaintenanceMode = runtime.isInMaintenanceMode();
    }

    /**
     * Only the name is set here. getMor and getVersion return null, isValidPoweredOn returns false
     * and isMaintenanceMode returns false for a host built this way.
     */
    public VMwareHostImpl(VMwareVCenterImpl vcenter, Host host) {
        this.vcenter = vcenter;
        this.name = host.getName();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMor() {
        return mor;
    }
    
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Compares the cached power state, so this is true only if the host was powered on when this
     * object was built.
     */
    @Override
    public boolean isValidPoweredOn() {
        // An enum identity check. A null power state, as on a name-only instance, is unequal to
        // poweredOn and gives false.
        return powerState == HostSystemPowerState.poweredOn;
    }

    @Override
    public boolean isMaintenanceMode() {
        return isMaintenanceMode;
    }

    @Override
    public VMwareVCenter getVCenter() {
        return vcenter;
    }

    /**
     * Returns null when the client finds no cluster for this host's MOR.
     */
    @Override
    public VMwareCluster getCluster() throws VMwareCreateSessionException, VMwareGetClusterException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // The cluster is looked up by this host's MOR within this call's context, and a found
            // cluster is wrapped with the same vcenter.
            ClusterComputeResource cluster = vcenter.getClient().getClusterForHost(ctx, getMor());
            return cluster == null ? null : new VMwareClusterImpl(vcenter, cluster);

        } catch (XSBException e) {
            // Any XSBException from the lookup is reported as VMwareGetClusterException.
            throw new VMwareGetClusterException(vcenter, e);
        } finally {
            // ctx is still null here if createVsphereProvCtx threw; the close call runs in every
            // case.
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public String getDatacenter() throws VMwareCreateSessionException, VMwareGetDatacenterException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // Returns the client's string unchanged; this class adds no parsing or fallback.
            return vcenter.getClient().getDatacenterForHost(ctx, getMor());

        } catch (XSBException e) {
            throw new VMwareGetDatacenterException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public String[] getIscsiInitiators() throws VMwareCreateSessionException, VMwareGetInitiatorsException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // Returns only the iSCSI initiators, exactly as the client gives them; getInitiators
            // also adds FC ones.
            return vcenter.getClient().getIscsiInitiators(ctx, getMor());

        } catch (XSBException e) {
            throw new VMwareGetInitiatorsException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Lists iSCSI initiators first, then FC ones. If either query fails, nothing is returned.
     */
    @Override
    public Initiator[] getInitiators() throws VMwareCreateSessionException, VMwareGetInitiatorsException {
        VsphereProvCtx ctx = null;
        try {
            List<InitiatorImpl> initiators = new ArrayList<>();
            ctx = vcenter.createVsphereProvCtx();

            // Both queries share one context and the same host MOR.
            String[] iscsiInitiators = vcenter.getClient().getIscsiInitiators(ctx, getMor());
            for (String iscsiInitiator : iscsiInitiators) {
                // iSCSI entries carry isFc false and isIscsi true, kept in the client's order.
                initiators.add(new InitiatorImpl(iscsiInitiator, false, true));
            }

            // An XSBException here discards the iSCSI initiators already collected.
            String[] fcInitiators = vcenter.getClient().getFcInitiators(ctx, getMor());
            for (String fcInitiator : fcInitiators) {
                // FC entries carry the opposite flags and follow all iSCSI entries, so two iSCSI
                // and one FC give the indexes 0 and 1 for iSCSI and 2 for FC.
                initiators.add(new InitiatorImpl(fcInitiator, true, false));
            }

            // If both client arrays are empty, a zero-length array is returned.
            return initiators.toArray(new InitiatorImpl[initiators.size()]);

        } catch (XSBException e) {
            throw new VMwareGetInitiatorsException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void addIscsiTarget(String initiator, String[] targetAddresses) throws VMwareCreateSessionException,
        VMwareGetInitiatorsException, VMwareAddIscsiTargetException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // All target addresses go to the client in one call for the named initiator.
            vcenter.getClient().addIscsiTarget(ctx, getMor(), initiator, targetAddresses);

        } catch (VsphereInitiatorNotFoundException e) {
            // A missing initiator is reported as VMwareGetInitiatorsException, not as a failure to
            // add the target.
            throw new VMwareGetInitiatorsException(vcenter, e);
        } catch (XSBException e) {
            // Any other client failure is reported as a failure to add the target.
            throw new VMwareAddIscsiTargetException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void addStaticIscsiTarget(String initiator, String targetAddress, String targetIqn)
        throws VMwareCreateSessionException, VMwareGetInitiatorsException, VMwareAddIscsiTargetException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // A static target is named by address plus IQN. The exception mapping matches
            // addIscsiTarget: missing initiator, or add failure.
            vcenter.getClient().addStaticIscsiTarget(ctx, getMor(), initiator, targetAddress, targetIqn);

        } catch (VsphereInitiatorNotFoundException e) {
            throw new VMwareGetInitiatorsException(vcenter, e);
        } catch (XSBException e) {
            throw new VMwareAddIscsiTargetException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void removeStaticIscsiTarget(String initiator, String targetAddress, String targetIqn)
        throws VMwareCreateSessionException, VMwareGetInitiatorsException, VMwareAddIscsiTargetException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // Removal uses the same mapping as the add methods, so a failed removal also surfaces
            // as VMwareAddIscsiTargetException.
            vcenter.getClient().removeStaticIscsiTarget(ctx, getMor(), initiator, targetAddress, targetIqn);

        } catch (VsphereInitiatorNotFoundException e) {
            throw new VMwareGetInitiatorsException(vcenter, e);
        } catch (XSBException e) {
            throw new VMwareAddIscsiTargetException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void rescanStorage(boolean isVmfsOnly) throws VMwareCreateSessionException, VMwareRescanStorageException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // isVmfsOnly is passed through unchanged; the client decides what the rescan covers.
            vcenter.getClient().rescanStorage(ctx, getMor(), isVmfsOnly);

        } catch (XSBException e) {
            throw new VMwareRescanStorageException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void refreshStorage() throws VMwareCreateSessionException, VMwareRefreshStorageException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // Only the host MOR is sent; any failure becomes VMwareRefreshStorageException.
            vcenter.getClient().refreshStorage(ctx, getMor());

        } catch (XSBException e) {
            throw new VMwareRefreshStorageException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * One wrapper per LUN, in the order the client returned them.
     */
    @Override
    public VMwareScsiDisk[] getScsiDisks() throws VMwareCreateSessionException, VMwareGetScsiDisksException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            ScsiLun[] luns = vcenter.getClient().getScsiLuns(ctx, getMor());
            // List capacity is preset to the LUN count, with no filtering, so the result length
            // equals the client's array length.
            List<VMwareScsiDisk> disks = new ArrayList<>(luns.length);
            for (ScsiLun lun : luns) {
                disks.add(new VMwareScsiDiskImpl(lun));
            }
            return disks.toArray(new VMwareScsiDisk[disks.size()]);

        } catch (XSBException e) {
            throw new VMwareGetScsiDisksException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public VMwareUnresolvedVmfs[] queryUnresolvedVmfs() throws VMwareCreateSessionException,
        VMwareQueryUnresolvedVmfsException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            HostUnresolvedVmfsVolume[] vmfsVolumes = vcenter.getClient().queryUnresolvedVmfs(ctx, getMor());
            // A null result means no unresolved volumes and becomes an empty array, never null.
            if (vmfsVolumes == null) {
                // A new empty array is built on each call, so callers may rely on a non-null
                // result and loop over it directly.
                return new VMwareUnresolvedVmfs[] {};
            }
            List<VMwareUnresolvedVmfs> vmfs = new ArrayList<>(vmfsVolumes.length);
            for (HostUnresolvedVmfsVolume vmfsVolume : vmfsVolumes) {
                // One wrapper per returned volume, in the client's order.
                vmfs.add(new VMwareUnresolvedVmfsImpl(vmfsVolume));
            }
            return vmfs.toArray(new VMwareUnresolvedVmfs[vmfs.size()]);
        } catch (XSBException e) {
            throw new VMwareQueryUnresolvedVmfsException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Resignatures each unresolved VMFS copy in one request. Each result is paired with its input
     * volume and the new datastore.
     */
    @Override
    public VMwareResignature[] resignatureVmfs(VMwareUnresolvedVmfs[] unresolveds)
        throws VMwareCreateSessionException, VMwareResignatureVmfsException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // Keyed by VMFS UUID so results can be matched back. With duplicate UUIDs, both
            // entries are sent, but the map keeps only the last one.
            Map<String, VMwareUnresolvedVmfs> unresolvedMap = new HashMap<>();
            // Requests are built in input order. An empty input still goes to the client as an
            // empty array.
            List<VsphereResignatureVmfs> resignatureVmfsList = new ArrayList<VsphereResignatureVmfs>(unresolveds.length);
            for (VMwareUnresolvedVmfs unresolved : unresolveds) {
                VsphereResignatureVmfs resignatureVmfs = new VsphereResignatureVmfs();
                // Only the first extent's device path is sent for each volume.
                resignatureVmfs.setDevicePath(unresolved.getFirstExtentDevicePath());
                // The old UUID is what links each result back to its input through unresolvedMap.
                resignatureVmfs.setOldUuid(unresolved.getVmfsUuid());
                resignatureVmfsList.add(resignatureVmfs);
                unresolvedMap.put(unresolved.getVmfsUuid(), unresolved);
            }
            VsphereResignatureVmfs[] resignatureVmfsArray =
                resignatureVmfsList.toArray(new VsphereResignatureVmfs[resignatureVmfsList.size()]);
            // The returned array replaces the request array. Its length and order may differ from
            // the input.
            resignatureVmfsArray = vcenter.getClient().resignatureVmfs(ctx, getMor(), resignatureVmfsArray);
            List<VMwareResignature> resignatures = new ArrayList<>(resignatureVmfsArray.length);
            for (VsphereResignatureVmfs resignatureVmfs : resignatureVmfsArray) {
                // The datastore carried by each result is wrapped with this vcenter.
                VMwareDatastoreImpl ds = new VMwareDatastoreImpl(vcenter, resignatureVmfs.getDatastore());
                // If a returned old UUID was not in the input, the pairing gets a null unresolved
                // volume.
                resignatures.add(new VMwareResignatureImpl(unresolvedMap.get(resignatureVmfs.getOldUuid()), ds));
            }
            // The result length follows the client's array, not the input.
            return resignatures.toArray(new VMwareResignature[resignatures.size()]);
        } catch (XSBException e) {
            throw new VMwareResignatureVmfsException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Looks the host up by name rather than MOR, so this also runs for a host built by the
     * name-only constructor.
     */
    @Override
    public VMwareDatastore[] getDatastores() throws VMwareCreateSessionException, VMwareGetDatastoreException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // The host is resolved by name inside this call's context, so the session that reads
            // the datastores is also the one that resolved the host.
            HostSystem host = vcenter.getClient().getHostSystem(ctx, getName());
            // A null name filter asks for every datastore on the host.
            VsphereDatastore[] vsphereDatastores = vcenter.getClient().getDatastores(ctx, host, null);
            // One wrapper per returned datastore, in the client's order; no type or accessibility
            // filter is applied here.
            List<VMwareDatastore> datastores = new ArrayList<>(vsphereDatastores.length);
            for (VsphereDatastore vsphereDatastore : vsphereDatastores) {
                datastores.add(new VMwareDatastoreImpl(vcenter, vsphereDatastore));
            }
            return datastores.toArray(new VMwareDatastore[datastores.size()]);
        } catch (XSBException e) {
            throw new VMwareGetDatastoreException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Name lookup. If several datastores match, the first one returned wins.
     */
    @Override
    public VMwareDatastore getDatastoreByName(String name) throws VMwareCreateSessionException,
        VMwareGetDatastoreException, VMwareObjectNotFoundException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            HostSystem host = vcenter.getClient().getHostSystem(ctx, getName());
            // The requested name is passed as the client's filter, so matching rules belong to the
            // client.
            VsphereDatastore[] vsphereDatastores = vcenter.getClient().getDatastores(ctx, host, name);
            // An empty result is reported as not found rather than as a query failure.
            if (vsphereDatastores.length == 0) {
                // The exception gets null as its cause because no client error occurred.
                throw new VMwareObjectNotFoundException(vcenter, null);
            }
            // Any further matches past index 0 are dropped.
            return new VMwareDatastoreImpl(vcenter, vsphereDatastores[0]);
        } catch (XSBException e) {
            throw new VMwareGetDatastoreException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Mounts the NAS export on this host and wraps the datastore the client returns.
     */
    @Override
    public VMwareDatastore
        createNasDatastore(String address, String path, String name, String type)
            throws VMwareCreateSessionException, VMwareCreateNasDatastoreException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // All four arguments are passed to the client unchanged, and the datastore is created
            // against this host's MOR.
            VsphereDatastore vsphereds = vcenter.getClient().createNasDatastore(ctx, getMor(), address, path, name, type);
            VMwareDatastoreImpl ds = new VMwareDatastoreImpl(vcenter, vsphereds);
            return ds;
        } catch (XSBException e) {
            throw new VMwareCreateNasDatastoreException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * The mor parameter is the datastore's MOR; getMor() is this host's.
     */
    @Override
    public void removeDatastore(String mor) throws VMwareCreateSessionException, VMwareRemoveDatastoreException,
        VMwareObjectNotFoundException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // This host's MOR goes first, then the datastore's.
            vcenter.getClient().removeDatastore(ctx, getMor(), mor);
        } catch (XSBException e) {
            // A ManagedObjectNotFound cause becomes VMwareObjectNotFoundException, so callers can
            // tell a missing datastore from a failed removal.
            Throwable cause = e.getCause();
            if (cause != null & cause instanceof ManagedObjectNotFound) {
                throw new VMwareObjectNotFoundException(vcenter, e);
            }
            // Every other XSBException, including one with no cause, is a removal failure.
            throw new VMwareRemoveDatastoreException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Failures use the same mapping as removeDatastore: not found, or
     * VMwareRemoveDatastoreException.
     */
    @Override
    public VMwareDatastore getUsableVmfsDatastore() throws VMwareCreateSessionException, VMwareGetDatastoreException {
        VMwareDatastore usable = null;
        // This starting value is below any real free space. The first accessible VMFS datastore is
        // therefore chosen even with 0 bytes free.
        long usableFree = -1;
        // Datastores come from one getDatastores call, and its exceptions propagate unchanged.
        // With no datastores, or no VMFS one, the result is null.
        for (VMwareDatastore datastore : getDatastores()) {
            if (datastore.getType() != VMwareDatastore.Type.VMFS) {
                continue;
            }
            // A datastore with no vSphere object or no summary counts as accessible, with 0 free
            // bytes.
            DatastoreSummary summary = datastore.getVsphereDatastore() != null ? datastore.getVsphereDatastore().getSummary() : null;
            if (summary != null && !summary.isAccessible()) {
                continue;
            }
            long free = summary != null ? summary.getFreeSpace() : 0;
            // The comparison is strict, so on a tie the earlier datastore stays. Free spaces of
            // 10, 30 and 30 select the second.
            if (free > usableFree) {
                usable = datastore;
                usableFree = free;
            }
        }
        return usable;
    }

    @Override
    public void uploadDatastoreFile(String datastoreName, String path, byte[] data) throws VMwareCreateSessionException,
        VMwareUploadDatastoreFileException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // The whole byte array goes to the client in one call; the datastore name and path are
            // used as given.
            vcenter.getClient().uploadDatastoreFile(ctx, getMor(), datastoreName, path, data);
        } catch (XSBException e) {
            throw new VMwareUploadDatastoreFileException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void mountVmfsVolume(String vmfsUuid) throws VMwareCreateSessionException, VMwareMountDatastoreException,
        VMwareObjectNotFoundException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            vcenter.getClient().mountVmfsVolume(ctx, getMor(), vmfsUuid);
        } catch (XSBException e) {
            // instanceof is already false for a null cause, so a missing cause falls through to
            // VMwareMountDatastoreException.
            if (e.getCause() instanceof ManagedObjectNotFound) {
                throw new VMwareObjectNotFoundException(vcenter, e);
            }
            throw new VMwareMountDatastoreException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void unmountVmfsVolume(String vmfsUuid) throws VMwareCreateSessionException,
        VMwareRemoveDatastoreException,
        VMwareObjectNotFoundException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // The VMFS volume is identified by UUID on this host's MOR.
            vcenter.getClient().unmountVmfsVolume(ctx, getMor(), vmfsUuid);
        } catch (XSBException e) {
            Throwable cause = e.getCause();
            if (cause != null & cause instanceof ManagedObjectNotFound) {
                throw new VMwareObjectNotFoundException(vcenter, e);
            }
            // An unmount failure is reported as VMwareRemoveDatastoreException, the same type
            // removeDatastore uses.
            throw new VMwareRemoveDatastoreException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }
    /**
     * Failures are reported as VMwareGetDatastoreException.
     */
    @Override
    public String[] getRemoteNasServers() throws VMwareCreateSessionException, VMwareGetDatastoreException {
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            // Returns the client's array unchanged; a failure is mapped to the datastore exception
            // type.
            return vcenter.getClient().getRemoteNasServers(ctx, getMor());
        } catch (XSBException e) {
            throw new VMwareGetDatastoreException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * No vCenter call is made here; the returned object holds the vcenter and this host.
     */
    @Override
    public VMwareCreateResourcePool createResourcePool() {
        return new VMwareCreateResourcePoolImpl(vcenter, this);
    }

    /**
     * getInitiators always sets exactly one of isFc and isIscsi.
     */
    private static class InitiatorImpl implements Initiator {

        /**
         * The identifier string exactly as the client returned it for the iSCSI or FC query.
         */
        private String initiator;

        private boolean isFc;

        private boolean isIscsi;

        /**
         * Stores the values as given. The constructor does not check the flags; getInitiators is
         * what sets them as a pair.
         */
        public InitiatorImpl(String initiator, boolean isFc, boolean isIscsi) {
            this.initiator = initiator;
            this.isFc = isFc;
            this.isIscsi = isIscsi;
        }

        @Override
        public String getInitiator() {
            return initiator;
        }

        @Override
        public boolean isFc() {
            return isFc;
        }

        @Override
        public boolean isIscsi() {
            return isIscsi;
        }
    }


}
