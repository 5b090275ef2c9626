/*
 * Wraps one ESXi host of a vSphere session. It lists the host's vApps, VMs, datastores, LUNs,
 * folders and storage initiators and converts them into the Vsphere* transfer types. It also runs
 * storage changes on the host: rescans, VMFS resignaturing, mounting, datastore create, expand,
 * upload and remove, and iSCSI target and CHAP setup. Each constructor fixes the HostSystem and
 * then computes the host's RBAC id, which every converter call later receives. Most methods route
 * any failure through VsphereSessionImpl.createSpecificException, while a few let
 * VsphereTaskException or the not-found exceptions pass unchanged.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereFindHostSystemFromNameException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereGenericException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereInitiatorNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereTaskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN.DataStoreDetails;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN.vDiskInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereResignatureVmfs;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereLUNImpl.TopologyLunInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.messages.LogMessages;
import com.vmware.vim25.ArrayOfHostUnresolvedVmfsResolutionResult;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.HostConfigFault;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostInternetScsiHbaAuthenticationProperties;
import com.vmware.vim25.HostInternetScsiHbaSendTarget;
import com.vmware.vim25.HostInternetScsiHbaStaticTarget;
import com.vmware.vim25.HostInternetScsiHbaTargetSet;
import com.vmware.vim25.HostNasVolume;
import com.vmware.vim25.HostNasVolumeSpec;
import com.vmware.vim25.HostNetworkInfo;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostUnresolvedVmfsResolutionResult;
import com.vmware.vim25.HostUnresolvedVmfsResolutionSpec;
import com.vmware.vim25.HostUnresolvedVmfsVolume;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.LocalDatastoreInfo;
import com.vmware.vim25.ManagedObjectNotFound;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VmfsDatastoreCreateSpec;
import com.vmware.vim25.VmfsDatastoreExpandSpec;
import com.vmware.vim25.VmfsDatastoreInfo;
import com.vmware.vim25.VmfsDatastoreOption;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostDatastoreSystem;
import com.vmware.vim25.mo.HostStorageSystem;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one resolved HostSystem plus the provisioning context, and most methods read the
 * HostSystem and its storage or datastore subsystem on demand rather than caching results.
 */
public class VsphereHostImpl {
    private static final Logger logger = LoggerFactory.getLogger(VsphereHostImpl.class);
    /**
     * Supplies the message source, the session and the extended-info flag that the list methods
     * pass to each converter.
     */
    VsphereProvCtx ctx = null;

    private static final String VIRTUALAPP = "VirtualApp";
    private static final String HOSTSYSTEM = "HostSystem";
    private static final String FOLDER = "Folder";
    private static final String DATASTORE = "Datastore";
    private static final String NFS = "NFS";

    /**
     * Taken from ctx in both constructors and used for inventory searches, the server connection
     * and RBAC path translation.
     */
    private VsphereSessionImpl session = null;
    /**
     * Set in both constructors; every instance method except getHostSystem reads it without a null
     * check.
     */
    private HostSystem hostSystem = null;
    private String hostName = null;
    /**
     * Managed-object id of the host; when present, getHostSystem builds a reference from it
     * instead of searching by name.
     */
    private String hostMOR = null;
    private EnumMessageSource msgRes;
    /**
     * Only a starting value: both constructors overwrite it through initRBACPath, and the result
     * is then passed to each converter.
     */
    private Long rbacId = 999999l;

    /**
     * Resolves the host by MOR or name through getHostSystem, and only then computes the RBAC id,
     * because initRBACPath needs hostSystem to be set.
     */
    public VsphereHostImpl(VsphereProvCtx ctx, String name, String mor) {
        this.ctx = ctx;
        this.msgRes = ctx.getMessageSource();
        session = (VsphereSessionImpl) ctx.getSession();
        this.hostName = name;
        this.hostMOR = mor;
        hostSystem = getHostSystem();
        initRBACPath();
    }

    /**
     * Takes an already resolved host, so no lookup happens; a null host gives an empty hostName
     * here.
     */
    public VsphereHostImpl(VsphereProvCtx ctx, HostSystem host) {
        this.ctx = ctx;
        this.msgRes = ctx.getMessageSource();
        session = (VsphereSessionImpl) ctx.getSession();
        hostSystem = host;
        hostName = host == null ? "" : host.getName();
        initRBACPath();
    }

    /**
     * Builds the RBAC path from the parent's path attributes plus a host entry keyed by the
     * primary key, then translates that path into the numeric id kept in rbacId.
     */
    private void initRBACPath() {
        String pk = getPrimaryKey(hostSystem);
        String rbacPath = VsphereObjectUtils.appendToRBACPath(VsphereObjectUtils.getPathAttributes(hostSystem.getParent(), session), VsphereObjectUtils.VMWARE_HOST, pk);
        rbacId = VsphereObjectUtils.translateRBACPath(session, rbacPath, pk, true);
    }

    /**
     * Returns the cached host once it is set; otherwise it looks the host up but does not store
     * the result, which is why the first constructor assigns the return value itself.
     */
    public HostSystem getHostSystem() {
        if (hostSystem == null) {
            HostSystem host = null;
            Folder rootFolder = session.getServiceInstance().getRootFolder();
            try {
                // With no MOR the host is found by an inventory search for a HostSystem named
                // hostName from the root folder; with a MOR a typed reference is built and wrapped
                // directly, with no search.
                if (hostMOR == null) {
                    host = (HostSystem) new InventoryNavigator2(rootFolder).searchManagedEntity(HOSTSYSTEM, hostName);
                } else {
                    ManagedObjectReference mor = new ManagedObjectReference();
                    mor.setType(HOSTSYSTEM);
                    mor.set_value(hostMOR);
                    host = (HostSystem) MorUtil.createExactManagedEntity(session.getServiceInstance().getServerConnection(), mor);
                }
            } catch (Exception e) {
                // Any lookup error is converted to the session's specific exception type before
                // the null check is reached.
                throw VsphereSessionImpl.createSpecificException(e);
            }
            // A search that finds nothing returns null rather than throwing, so this turns that
            // case into a named-host error.
            if (host == null) {
                throw new VsphereFindHostSystemFromNameException(hostName);
            }

            return host;
        }

        return hostSystem;
    }

    /**
     * Fills name, product info and MOR value, adds the hardware summary only when extendedInfo is
     * set, and derives the primary key and RBAC id in the same way as initRBACPath does for an
     * instance.
     */
    static VsphereHost convertHosttoVsphereHost(VsphereSessionImpl session, HostSystem host, boolean extendedInfo, boolean getPathInfo, Long rbacId) {
        VsphereHost vhost = new VsphereHost();
        vhost.setName(host.getName());
        vhost.setInfo(host.getSummary().getConfig().getProduct());
        vhost.setMor(host.getMOR().getVal());
        if (extendedInfo) {
            vhost.setHostHardwareSummary(host.getSummary().getHardware());
        }

        vhost.setPrimaryKey(getPrimaryKey(host));

        String pk = getPrimaryKey(host);
        String rbacPath = VsphereObjectUtils.appendToRBACPath(VsphereObjectUtils.getPathAttributes(host.getParent(), session), VsphereObjectUtils.VMWARE_HOST, pk);
        vhost.setRbacPathId(VsphereObjectUtils.translateRBACPath(session, rbacPath, pk, true));

        return vhost;
    }

    /**
     * Prefers the DNS host name joined with the domain name, for example "ESX01" and "Corp" give
     * "esx01.corp". It falls back to the entity name when any part of the config, network or DNS
     * chain is missing or the domain is null, and to "" for a null host. The result is always
     * lower-cased.
     */
    private static String getPrimaryKey(HostSystem host) {
        String hostFqdn = null;
        if (host != null) {
            HostConfigInfo hostConfig = host.getConfig();
            if (hostConfig != null) {
                HostNetworkInfo hostNetworkInfo = hostConfig.getNetwork();
                if (hostNetworkInfo != null) {
                    HostDnsConfig hostDnsConfig = hostNetworkInfo.getDnsConfig();
                    if (hostDnsConfig != null && hostDnsConfig.getDomainName() != null) {
                        hostFqdn = hostDnsConfig.getHostName() + "." + hostDnsConfig.getDomainName();
                    }
                }
            }
        }

        if (hostFqdn == null) {
            hostFqdn = (host == null) || (host != null && host.getName() == null) ? "" : host.getName();
        }

        return hostFqdn.toLowerCase();
    }

    /**
     * Searches the inventory below this host for VirtualApp entities; returns null, not an empty
     * array, when the search yields nothing.
     */
    public VirtualApp[] getVapps() {
        VirtualApp[] vapps = null;
        try {
            ManagedEntity[] mes = new InventoryNavigator2(hostSystem).searchManagedEntities(VIRTUALAPP);
            if (mes != null) {
                int i = 0;
                vapps = new VirtualApp[mes.length];
                for (ManagedEntity me : mes) {
                    vapps[i++] = (VirtualApp) me;
                }
            }
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }

        return vapps;
    }

    /**
     * A null array from getVapps becomes an empty result; each vApp is converted with the
     * context's extended-info flag and this host's RBAC id.
     */
    public VsphereVapp[] getVsphereVapps() {
        VirtualApp[] vapps = getVapps();
        List<VsphereVapp> vsphereVapps = new ArrayList<VsphereVapp>();
        if (vapps != null) {
            for (VirtualApp vapp : vapps) {
                vsphereVapps.add(VsphereVappImpl.convertVapptoVsphereApp(session, vapp, ctx.isExtendedInfo(), true, rbacId));
            }
        }

        return vsphereVapps.toArray(new VsphereVapp[vsphereVapps.size()]);
    }

    /**
     * Never returns null: a host with no VMs gives an empty array.
     */
    public VirtualMachine[] getVMs() {
        try {
            VirtualMachine[] vms = null;
            vms = hostSystem.getVms();
            if (vms != null) {
                return vms;
            }
            return new VirtualMachine[0];
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Fetches the config property of all VMs in one property-collector call; the returned tables
     * are indexed in the same order as vms.
     */
    public VsphereVM[] getVsphereVMs() {
        VirtualMachine[] vms = getVMs();
        List<VsphereVM> vsphereVms = new ArrayList<VsphereVM>();
        if (vms != null) {
            Hashtable<String, Object>[] vmProperties = retrieveProperties((ManagedEntity[]) vms, "VirtualMachine", new String[] { "config" });
            for (int i = 0; i < vms.length; i++) {
                VirtualMachine vm = vms[i];
                // A VM whose config could not be read is logged and left out instead of failing
                // the whole list; if the collector returned no table at all, every entry is null
                // and all VMs are skipped.
                if (vmProperties[i] == null || vmProperties[i].get("config") == null) {
                    logger.warn("Skipping VM " + vm.getName() + " unable to retrieve config property.");
                } else {
                    VsphereVM v = VsphereVMImpl.convertVMtoVsphereVM(session, vm, ctx.isExtendedInfo(), true, rbacId);
                    // The ESX server field is set to the name this object was built with, which is
                    // "" when the second constructor received a null host.
                    v.setEsxServer(hostName);
                    vsphereVms.add(v);
                }
            }
        }

        return vsphereVms.toArray(new VsphereVM[vsphereVms.size()]);
    }

    /**
     * Returns the host's datastore array as the library gives it, with no null-to-empty
     * replacement.
     */
    public Datastore[] getDatastores() {
        Datastore[] datastores = null;
        try {
            datastores = hostSystem.getDatastores();
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }

        return datastores;
    }

    public VsphereDatastore[] getVsphereDatastores() {
        return getVsphereDatastores(null);
    }

    /**
     * A null name returns every datastore; otherwise names are compared without case and the loop
     * stops at the first match, so at most one entry comes back.
     */
    public VsphereDatastore[] getVsphereDatastores(String name) {
        List<VsphereDatastore> vDSs = new ArrayList<VsphereDatastore>();
        Datastore[] dcs = getDatastores();
        if (dcs != null) {
            for (Datastore ds : dcs) {
                if ((name == null) || ds.getName().equalsIgnoreCase(name)) {
                    VsphereDatastore vDs = VsphereDatastoreImpl.convertDatastoretoVsphereDatastore(session, ds, ctx.isExtendedInfo(), rbacId);
                    vDs.setEsxServer(hostSystem.getName());
                    vDSs.add(vDs);
                    if (name != null) {
                        // we found the datastore we are looking for.
                        break;
                    }
                }
            }
        }

        return vDSs.toArray(new VsphereDatastore[vDSs.size()]);
    }

    /**
     * Builds one VsphereLUN per SCSI LUN and enriches it from three lookups: topology data keyed
     * by the LUN key, RDM data keyed by the LUN UUID, and datastore extents keyed by the canonical
     * name.
     */
    public VsphereLUN[] getVsphereLuns() {
        List<VsphereLUN> vmLuns = new ArrayList<VsphereLUN>();
        Map<String, vDiskInfo> vRDM = null;
        HostStorageSystem hostStorageSystem = null;
        Map<String, List<DataStoreDetails>> dataStores = null;
        try {
            hostStorageSystem = hostSystem.getHostStorageSystem();
            // RDM and datastore lookups are optional: a failure is only logged and leaves the map
            // null, so LUNs are still returned without that detail.
            try {
                vRDM = getRDMDisks();
            } catch (Exception e) {
                logger.error(msgRes.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GETTING_RDMLUN, new Object[] { hostName, e.getMessage() }));
            }

            try {
                dataStores = getDataStores();
            } catch (Exception e) {
                logger.error(msgRes.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GETTING_DATASTORES, new Object[] { hostName, e.getMessage() }));
            }

            ScsiLun[] scsiLuns = hostSystem.getConfig().getStorageDevice().getScsiLun();
            Map<String, TopologyLunInfo> topologyLuns = VsphereLUNImpl.getScsiTopologyLuns(hostStorageSystem);

            // Each LUN is converted inside its own try, so one bad LUN is logged by device name
            // and left out while the rest are kept.
            for (int i = 0; (scsiLuns != null) && (i < scsiLuns.length); i++) {
                try {
                    VsphereLUN vLUN = VsphereLUNImpl.convertScsiLuntoVsphereLUN(session, scsiLuns[i], topologyLuns, hostStorageSystem, rbacId);
                    vLUN.setEsxServer(hostSystem.getName());

                    String key = scsiLuns[i].getKey();
                    // LUN number and transport type are only set when the topology map knows this
                    // key; otherwise the converter's values stay.
                    if (topologyLuns.containsKey(key)) {
                        int lunNumber = topologyLuns.get(key).getLunNumber();
                        vLUN.setNumber(lunNumber);

                        String transportType = topologyLuns.get(key).getTransportType();
                        vLUN.setTransportType(transportType);
                    }

                    if ((vRDM != null) && (vRDM.size() > 0) && vRDM.containsKey(scsiLuns[i].getUuid())) {
                        vLUN.setRdmInfo(vRDM.get(scsiLuns[i].getUuid()));
                    }

                    if ((dataStores != null) && (dataStores.size() > 0) && dataStores.containsKey(scsiLuns[i].getCanonicalName())) {
                        List<DataStoreDetails> ds = dataStores.get(scsiLuns[i].getCanonicalName());
                        vLUN.setDataStores(ds.toArray(new DataStoreDetails[ds.size()]));
                    }

                    vmLuns.add(vLUN);

                } catch (Exception e) {
                    logger.error(msgRes.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GETTING_LUN_INFO, new Object[] { hostName, scsiLuns[i].getDeviceName(), e.getMessage() }));
                }
            }
        } catch (Exception e) {
            // Only failures outside the per-LUN loop, such as reading the storage system, the SCSI
            // LUN list or the topology, abort the whole call.
            throw VsphereSessionImpl.createSpecificException(e);
        }

        return vmLuns.toArray(new VsphereLUN[vmLuns.size()]);
    }

    /**
     * Maps LUN UUIDs to RDM disk details by scanning every virtual disk of every VM on the host
     * for a raw-disk-mapping backing; returns null only if getVMs does.
     */
    private Map<String, vDiskInfo> getRDMDisks() {
        VirtualMachine[] vms = getVMs();
        if (vms != null) {
            Map<String, vDiskInfo> vRDM = new HashMap<String, vDiskInfo>();
            for (VirtualMachine vm : vms) {
                VirtualDevice[] vds = vm.getConfig().getHardware().getDevice();
                for (VirtualDevice device : vds) {
                    if (device instanceof VirtualDisk) {
                        VirtualDisk vDisk = (VirtualDisk) device;
                        if (vDisk.getBacking() instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
                            VirtualDiskRawDiskMappingVer1BackingInfo rdmBackingInfo = (VirtualDiskRawDiskMappingVer1BackingInfo) vDisk.getBacking();
                            // Disks whose backing carries no LUN UUID cannot be keyed and are left
                            // out.
                            if (rdmBackingInfo.getLunUuid() != null) {
                                vDiskInfo vInfo = new VsphereLUN().new vDiskInfo();
                                vInfo.setInfo(rdmBackingInfo);
                                // Resolves the backing's datastore reference to a name so that the
                                // stored info carries the name and not the reference.
                                Datastore ds = (Datastore) VsphereUtils.getManagedEntity(this.session, rdmBackingInfo.getDatastore(), DATASTORE);
                                if (ds != null) {
                                    vInfo.setDataStoreName(ds.getName());
                                }

                                // The datastore reference is cleared on the backing object that
                                // vInfo already holds, so the stored info keeps only the datastore
                                // name set above.
                                rdmBackingInfo.setDatastore(null);
                                // Two RDM disks that point at the same LUN UUID share one key, so
                                // the disk seen last replaces the earlier entry.
                                vRDM.put(rdmBackingInfo.getLunUuid(), vInfo);
                            }
                        }
                    }
                }
            }

            return vRDM;
        }

        return null;
    }

    /**
     * Maps a disk or path to the datastores that use it: VMFS datastores are keyed by each
     * extent's disk name, which getVsphereLuns matches against LUN canonical names, and local
     * datastores are keyed by their path.
     */
    private Map<String, List<DataStoreDetails>> getDataStores() {
        Map<String, List<DataStoreDetails>> dataStores = new HashMap<String, List<DataStoreDetails>>();
        Datastore[] ds = getDatastores();
        if (ds != null) {
            for (Datastore d : ds) {
                if (d.getInfo() instanceof VmfsDatastoreInfo) {
                    HostScsiDiskPartition[] extents = ((VmfsDatastoreInfo) d.getInfo()).vmfs.getExtent();
                    // A VMFS datastore spanning several extents is added once under each extent's
                    // disk, recording the partition number it uses there.
                    for (HostScsiDiskPartition extent : extents) {
                        DataStoreDetails dsDetails = new VsphereLUN().new DataStoreDetails();
                        dsDetails.setLunPartNumber(extent.getPartition());
                        dsDetails.setName(d.getName());

                        List<DataStoreDetails> temp;
                        // Several datastores on one disk accumulate in the same list, for example
                        // partitions 1 and 2 of one disk give two entries under that disk name.
                        if (dataStores.containsKey(extent.getDiskName())) {
                            temp = dataStores.get(extent.getDiskName());
                        } else {
                            temp = new ArrayList<DataStoreDetails>();
                        }

                        temp.add(dsDetails);
                        dataStores.put(extent.getDiskName(), temp);
                    }
                }

                // Checked separately from the VMFS case, so a datastore whose info is neither kind
                // adds nothing.
                if (d.getInfo() instanceof LocalDatastoreInfo) {
                    String path = ((LocalDatastoreInfo) d.getInfo()).getPath();
                    DataStoreDetails dsDetails = new VsphereLUN().new DataStoreDetails();
                    dsDetails.setLocalPath(path);

                    List<DataStoreDetails> temp;
                    if (dataStores.containsKey(path)) {
                        temp = dataStores.get(path);
                    } else {
                        temp = new ArrayList<DataStoreDetails>();
                    }

                    temp.add(dsDetails);
                    dataStores.put(path, temp);
                }
            }
        }
        return dataStores;
    }

    /**
     * Same search pattern as getVapps but for Folder entities; returns null when the search yields
     * nothing.
     */
    public Folder[] getFolders() {
        Folder[] folders = null;
        try {
            ManagedEntity[] mes = new InventoryNavigator2(hostSystem).searchManagedEntities(FOLDER);
            if (mes != null) {
                int i = 0;
                folders = new Folder[mes.length];
                for (ManagedEntity me : mes) {
                    folders[i++] = (Folder) me;
                }
            }

        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }

        return folders;
    }

    /**
     * A null folder array becomes an empty result; each folder is converted with this host's RBAC
     * id.
     */
    public VsphereFolder[] getVsphereFolders() {
        Folder[] vFolders = getFolders();
        List<VsphereFolder> vsphereFolders = new ArrayList<VsphereFolder>();

        if (vFolders != null) {
            for (Folder vFolder : vFolders) {
                vsphereFolders.add(VsphereFolderImpl.convertFoldertoVsphereFolder(session, vFolder, ctx.isExtendedInfo(), true, rbacId));
            }
        }

        return vsphereFolders.toArray(new VsphereFolder[vsphereFolders.size()]);
    }

    /**
     * Collects the iSCSI name of each iSCSI adapter on the host; fibre channel and other adapter
     * types are ignored.
     */
    public String[] getIscsiInitiators() {
        List<String> inits = new ArrayList<String>();
        HostHostBusAdapter[] hbas = hostSystem.getConfig().getStorageDevice().getHostBusAdapter();
        for (HostHostBusAdapter hba : hbas) {
            if (hba instanceof HostInternetScsiHba) {
                HostInternetScsiHba iscsi = (HostInternetScsiHba) hba;
                inits.add(iscsi.getIScsiName());
            }
        }

        return inits.toArray(new String[inits.size()]);
    }

    /**
     * Formats each fibre channel port WWN as lower-case hex pairs joined by colons.
     */
    public String[] getFcInitiators() {
        List<String> inits = new ArrayList<String>();
        HostHostBusAdapter[] hbas = hostSystem.getConfig().getStorageDevice().getHostBusAdapter();
        for (HostHostBusAdapter hba : hbas) {
            if (hba instanceof HostFibreChannelHba) {
                HostFibreChannelHba fc = (HostFibreChannelHba) hba;

                // Long.toHexString gives lower-case digits without a prefix, for example
                // 0x2100001b32a1b2c3 gives "2100001b32a1b2c3".
                String str = Long.toHexString(fc.getPortWorldWideName());
                String wwpn = "";
                // Takes two digits at a time and puts a colon before every pair except the first,
                // so the example above becomes "21:00:00:1b:32:a1:b2:c3".
                for (int i = 0; i < str.length(); i += 2) {
                    if (!wwpn.isEmpty()) {
                        wwpn += ":";
                    }

                    wwpn += str.substring(i, i + 2);
                }

                inits.add(wwpn);
            }
        }

        return inits.toArray(new String[inits.size()]);
    }

    /**
     * With isVmfsOnly false, the adapters are rescanned for devices first, and only then is the
     * VMFS rescan run so that it can see volumes on any newly found devices.
     */
    public void rescanStorage(boolean isVmfsOnly) {
        try {
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            if (!isVmfsOnly) {
                hss.rescanAllHba();
            }
            hss.rescanVmfs();
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Reads the LUN list from the host storage system's device info, unlike getVsphereLuns, which
     * reads it from the host config.
     */
    public ScsiLun[] getScsiLuns() {
        try {
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            return hss.getStorageDeviceInfo().getScsiLun();
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Returns the VMFS volumes that the host reports as unresolved, which are the candidates for
     * resignatureVmfs.
     */
    public HostUnresolvedVmfsVolume[] queryUnresolvedVmfs() {
        try {
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            return hss.queryUnresolvedVmfsVolume();
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Resignatures each given device as one VMFS volume and returns, for each input position, the
     * device path and old UUID together with the new name, UUID and datastore taken from the
     * result at the same position.
     */
    public VsphereResignatureVmfs[] resignatureVmfs(VsphereResignatureVmfs[] resignatures) {
        try {
            VsphereResignatureVmfs[] resignaturesReturn = new VsphereResignatureVmfs[resignatures.length];

            HostUnresolvedVmfsResolutionSpec[] resolutionSpecs = new HostUnresolvedVmfsResolutionSpec[resignatures.length];

            for (int i = 0; i < resignatures.length; i++) {
                VsphereResignatureVmfs resignature = resignatures[i];

                // Each spec names exactly one extent device path, so each input entry stands for a
                // single-extent volume.
                String[] extentDevicePath = { resignature.getDevicePath() };

                HostUnresolvedVmfsResolutionSpec resolutionSpec = new HostUnresolvedVmfsResolutionSpec();
                resolutionSpec.setExtentDevicePath(extentDevicePath);
                resolutionSpec.setUuidResolution("resignature");
                resolutionSpecs[i] = resolutionSpec;

                VsphereResignatureVmfs resignatureReturn = new VsphereResignatureVmfs();
                resignatureReturn.setDevicePath(resignature.getDevicePath());
                resignatureReturn.setOldUuid(resignature.getOldUuid());
                resignaturesReturn[i] = resignatureReturn;
            }

            HostUnresolvedVmfsResolutionResult[] result;
            HostStorageSystem hss = hostSystem.getHostStorageSystem();

            // Hosts whose API version is 5.5 or later use the task form and wait for it; older
            // ones use the direct call.
            if (isVersionOrGreater(5, 5)) {
                result = resolveTask(hss, resolutionSpecs);
            } else {
                result = resolve(hss, resolutionSpecs);
            }

            // Refreshes the storage system before the new volumes are converted into datastores.
            hss.refreshStorageSystem();

            // Results are paired with inputs only by index; if fewer results come back than
            // inputs, the remaining returned entries keep only the device path and old UUID.
            for (int i = 0; i < result.length; i++) {
                HostVmfsVolume vmfs = result[i].getVmfs();
                VsphereDatastoreImpl ds = new VsphereDatastoreImpl(ctx, vmfs, hostSystem);

                resignaturesReturn[i].setNewName(vmfs.getName());
                resignaturesReturn[i].setNewUuid(vmfs.getUuid());
                resignaturesReturn[i].setDatastore(ds.getVsphereDatastore(false));
            }

            return resignaturesReturn;

        } catch (VsphereTaskException e) {
            throw e;
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    private HostUnresolvedVmfsResolutionResult[] resolve(HostStorageSystem hss, HostUnresolvedVmfsResolutionSpec[] hostUnresolvedVmfsResolutionSpecs) throws HostConfigFault, RuntimeFault, RemoteException {
        return hss.resolveMultipleUnresolvedVmfsVolumes(hostUnresolvedVmfsResolutionSpecs);
    }

    /**
     * Starts the resolve task, blocks until it ends, and unwraps the result array from the task
     * info's wrapper object.
     */
    private HostUnresolvedVmfsResolutionResult[] resolveTask(HostStorageSystem hss, HostUnresolvedVmfsResolutionSpec[] hostUnresolvedVmfsResolutionSpecs) throws HostConfigFault, RuntimeFault, RemoteException, InterruptedException {
        Task task = hss.resolveMultipleUnresolvedVmfsVolumesEx_Task(hostUnresolvedVmfsResolutionSpecs);
        String status = task.waitForTask();
        TaskInfo ti = task.getTaskInfo();
        // Any end state other than the one recognised here as success throws, carrying the
        // localized message of the task's error.
        if (status != "success") {
            throw new VsphereTaskException(ti.getError().getLocalizedMessage());
        }

        ArrayOfHostUnresolvedVmfsResolutionResult result = (ArrayOfHostUnresolvedVmfsResolutionResult) ti.getResult();
        return result.getHostUnresolvedVmfsResolutionResult();
    }

    /**
     * Creates an NFS or other NAS mount that can be read and written, using name as the local
     * datastore name, and returns the created datastore without extended information.
     */
    public VsphereDatastore createNasDatastore(String address, String path, String name, String type) {
        try {
            HostDatastoreSystem hds = hostSystem.getHostDatastoreSystem();
            HostNasVolumeSpec spec = new HostNasVolumeSpec();
            spec.setAccessMode("readWrite");
            spec.setRemoteHost(address);
            spec.setRemotePath(path);
            spec.setLocalPath(name);
            spec.setType(type);
            // The remote host name list is filled only for types that extend the "NFS" prefix, for
            // example "NFS41" gets it and plain "NFS" does not.
            if ((type != null) && type.startsWith(NFS) && (type.length() > NFS.length())) {
                spec.setRemoteHostNames(new String[] { address });
            }

            Datastore datastore = hds.createNasDatastore(spec);
            VsphereDatastoreImpl ds = new VsphereDatastoreImpl(ctx, datastore);
            return ds.getVsphereDatastore(false);
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Takes the first create option the host offers for the device, keeps its layout spec and only
     * replaces the volume name; if the host offers no option, the indexing failure is converted
     * like any other error.
     */
    public VsphereDatastore createVmfsDatastore(String devicePath, String name) {
        try {
            HostDatastoreSystem hds = hostSystem.getHostDatastoreSystem();
            VmfsDatastoreOption vmfsDatastoreOption = hds.queryVmfsDatastoreCreateOptions(devicePath)[0];
            VmfsDatastoreCreateSpec spec = (VmfsDatastoreCreateSpec) vmfsDatastoreOption.getSpec();
            spec.getVmfs().setVolumeName(name);
            Datastore datastore = hds.createVmfsDatastore(spec);
            VsphereDatastoreImpl ds = new VsphereDatastoreImpl(ctx, datastore);
            return ds.getVsphereDatastore(false);
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Expands the datastore with the first expand option the host offers, keeping that option's
     * spec as it is.
     */
    public VsphereDatastore ExpandVmfsDatastore(Datastore datastore) {
        try {
            HostDatastoreSystem hds = hostSystem.getHostDatastoreSystem();
            VmfsDatastoreOption vmfsDataStoreOption = hds.queryVmfsDatastoreExpandOptions(datastore)[0];
            VmfsDatastoreExpandSpec spec = (VmfsDatastoreExpandSpec) vmfsDataStoreOption.getSpec();
            Datastore expandedDatastore = hds.expandVmfsDatastore(datastore, spec);
            VsphereDatastoreImpl ds = new VsphereDatastoreImpl(ctx, expandedDatastore);
            return ds.getVsphereDatastore(false);

        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Looks for the datastore by MOR value among the host datastore system's datastores and
     * removes only the first match.
     */
    public void removeDatastore(String datastoreMor) {
        boolean isDsFound = false;

        try {
            HostDatastoreSystem hds = hostSystem.getHostDatastoreSystem();
            for (Datastore ds : hds.getDatastores()) {
                if (ds.getMOR().getVal().equals(datastoreMor)) {
                    hds.removeDatastore(ds);
                    isDsFound = true;
                    break;
                }
            }
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }

        // Checked after the try block, so the not-found error reaches callers as this
        // VsphereGenericException and is not passed through createSpecificException.
        if (!isDsFound) {
            throw new VsphereGenericException("", new ManagedObjectNotFound());
        }
    }

    /**
     * Writes the data to the file of that path on the datastore of this host's datacenter, through
     * the vCenter's datastore file access (PUT /folder/path?dcPath=..&dsName=..) in this session.
     */
    public void uploadDatastoreFile(String datastoreName, String path, byte[] data) {
        try {
            java.net.URL server = session.getServiceInstance().getServerConnection().getUrl();
            // The multi-argument URI constructor quotes characters that are not legal in the path
            // or query; the datacenter name comes from getDatacenter, so a lookup failure there
            // ends the upload early.
            java.net.URI uri = new java.net.URI(server.getProtocol(), null, server.getHost(), server.getPort(), "/folder/" + path,
                    "dcPath=" + getDatacenter() + "&dsName=" + datastoreName, null);
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) uri.toURL().openConnection();
            connection.setRequestMethod("PUT");
            // The request is authenticated by sending the server connection's session string as
            // the cookie.
            connection.setRequestProperty("Cookie", session.getServiceInstance().getServerConnection().getSessionStr());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            // Fixed-length mode sends the body as it is written, with Content-Length equal to
            // data.length, instead of buffering it first.
            connection.setFixedLengthStreamingMode(data.length);
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            // Integer division keeps only the status class: 200 or 201 give 2 and pass, 404 gives
            // 4 and throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new VsphereTaskException("Upload of " + path + " to " + datastoreName + " failed: HTTP " + connection.getResponseCode());
            }
        } catch (VsphereTaskException e) {
            throw e;
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Mounts the VMFS volume with the given UUID through the host storage system.
     */
    public void mountVmfsVolume(String vmfsUuid) {
        try {
            hostSystem.getHostStorageSystem().mountVmfsVolume(vmfsUuid);
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Unmounts the VMFS volume with the given UUID; mountVmfsVolume reverses this.
     */
    public void unmountVmfsVolume(String vmfsUuid) {
        try {
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            hss.unmountVmfsVolume(vmfsUuid);
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Returns the name of the nearest Datacenter ancestor, which uploadDatastoreFile uses as its
     * dcPath value.
     */
    public String getDatacenter() {
        try {
            return VsphereUtils.getAncestor(hostSystem, "Datacenter").getName();
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Same ancestor lookup as getDatacenter, but returns the managed-object id.
     */
    public String getDatacenterMor() {
        try {
            return VsphereUtils.getAncestor(hostSystem, "Datacenter").getMOR().get_value();
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    public ClusterComputeResource getCluster() {
        try {
            return (ClusterComputeResource) VsphereUtils.getAncestor(hostSystem, "ClusterComputeResource");
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Searches from the default pool, passing that pool's own managed-object type as the type to
     * match, for an entity named rpName.
     */
    public ResourcePool getResourcePoolByName(String rpName) {
        ResourcePool pool = getDefaultResourcePool();
        return (ResourcePool) VsphereUtils.getManagedEntityByName(pool, pool.getMOR().getType(), rpName);
    }

    public ResourcePool getDefaultResourcePool() {
        try {
            // use the resource pool of the compute resource, or of the cluster if there is no compute resource
            ComputeResource cr = (ComputeResource) VsphereUtils.getAncestor(hostSystem, "ComputeResource");
            // Only when no ComputeResource ancestor is found is the ClusterComputeResource
            // ancestor used.
            if (cr == null) {
                ClusterComputeResource ccr = (ClusterComputeResource) VsphereUtils.getAncestor(hostSystem, "ClusterComputeResource");
                return ccr.getResourcePool();
            }

            return cr.getResourcePool();
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Adds a dynamic-discovery send target to the iSCSI adapter whose name matches the initiator,
     * ignoring case, unless one of the given addresses is already configured there.
     */
    public void addIscsiTarget(String initiator, String[] targetAddresses) {
        try {
            HostHostBusAdapter[] hbas = hostSystem.getConfig().getStorageDevice().getHostBusAdapter();
            String device = null;
            HostInternetScsiHbaSendTarget[] targets = null;
            for (HostHostBusAdapter hba : hbas) {
                if (hba instanceof HostInternetScsiHba) {
                    HostInternetScsiHba iscsi = (HostInternetScsiHba) hba;
                    if (iscsi.getIScsiName().equalsIgnoreCase(initiator)) {
                        device = iscsi.getDevice();
                        targets = iscsi.getConfiguredSendTarget();
                        break;
                    }
                }
            }

            // Thrown inside the try, so this exception also reaches callers through
            // createSpecificException.
            if (device == null) {
                // no initiator found
                throw new VsphereInitiatorNotFoundException("");
            }

            boolean isConfigured = false;
            if (targets != null) {
                // One match between any configured address and any given address, ignoring case,
                // is enough to skip the add.
                for (HostInternetScsiHbaSendTarget target : targets) {
                    for (String targetAddress : targetAddresses) {
                        if (target.getAddress().equalsIgnoreCase(targetAddress)) {
                            isConfigured = true;
                            break;
                        }
                    }

                    if (isConfigured) {
                        break;
                    }
                }
            }

            // Only the first given address is added, even when several are passed.
            if (!isConfigured) {
                HostStorageSystem hss = hostSystem.getHostStorageSystem();
                HostInternetScsiHbaSendTarget newTarget = new HostInternetScsiHbaSendTarget();
                newTarget.setAddress(targetAddresses[0]);
                hss.addInternetScsiSendTargets(device, new HostInternetScsiHbaSendTarget[] { newTarget });
            }
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Sets required, non-inherited CHAP on the matching iSCSI adapter, scoped to the static target
     * whose IQN matches targetIQN.
     */
    public void addAuthenticationToIscsiTarget(String initiator, String targetIQN, String chapName, String chapSecret) {
        try {
            HostHostBusAdapter[] hbas = hostSystem.getConfig().getStorageDevice().getHostBusAdapter();
            String device = null;
            HostInternetScsiHbaStaticTarget[] targets = null;
            for (HostHostBusAdapter hba : hbas) {
                if (hba instanceof HostInternetScsiHba) {
                    HostInternetScsiHba iscsi = (HostInternetScsiHba) hba;
                    if (iscsi.getIScsiName().equalsIgnoreCase(initiator)) {
                        device = iscsi.getDevice();
                        targets = iscsi.getConfiguredStaticTarget();
                        break;
                    }
                }
            }

            if (device == null) {
                // no initiator found
                throw new VsphereInitiatorNotFoundException("");
            }

            HostInternetScsiHbaTargetSet targetSet = new HostInternetScsiHbaTargetSet();

            // When no configured static target matches, the target set is sent with no static
            // targets in it.
            if (targets != null) {
                for (HostInternetScsiHbaStaticTarget target : targets) {
                    if (target.getIScsiName().equalsIgnoreCase(targetIQN)) {
                        HostInternetScsiHbaStaticTarget[] chapTargets = new HostInternetScsiHbaStaticTarget[1];
                        chapTargets[0] = target;
                        targetSet.setStaticTargets(chapTargets);
                        break;
                    }
                }
            }

            HostStorageSystem hss = hostSystem.getHostStorageSystem();

            HostInternetScsiHbaAuthenticationProperties authenticationProperties = new HostInternetScsiHbaAuthenticationProperties();
            authenticationProperties.setChapAuthEnabled(true);
            authenticationProperties.setChapAuthenticationType("chapRequired");
            authenticationProperties.setChapInherited(false);
            authenticationProperties.setChapName(chapName);
            authenticationProperties.setChapSecret(chapSecret);
            hss.updateInternetScsiAuthenticationProperties(device, authenticationProperties, targetSet);

        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Empty CHAP values mean the new target is added without authentication properties.
     */
    public void addStaticIscsiTarget(String initiator, String address, String targetIQN) {
        addStaticIscsiTarget(initiator, address, targetIQN, "", "");
    }

    /**
     * Adds a static target to the matching iSCSI adapter unless a target with the same IQN is
     * already configured; the address is not compared.
     */
    public void addStaticIscsiTarget(String initiator, String address, String targetIQN, String chapName, String chapSecret) {
        try {
            HostHostBusAdapter[] hbas = hostSystem.getConfig().getStorageDevice().getHostBusAdapter();
            String device = null;
            HostInternetScsiHbaStaticTarget[] targets = null;
            for (HostHostBusAdapter hba : hbas) {
                if (hba instanceof HostInternetScsiHba) {
                    HostInternetScsiHba iscsi = (HostInternetScsiHba) hba;
                    if (iscsi.getIScsiName().equalsIgnoreCase(initiator)) {
                        device = iscsi.getDevice();
                        targets = iscsi.getConfiguredStaticTarget();
                        break;
                    }
                }
            }

            if (device == null) {
                // no initiator found
                throw new VsphereInitiatorNotFoundException("");
            }

            boolean isConfigured = false;
            if (targets != null) {
                for (HostInternetScsiHbaStaticTarget target : targets) {
                    if (target.getIScsiName().equalsIgnoreCase(targetIQN)) {
                        isConfigured = true;
                        break;
                    }

                    if (isConfigured) {
                        break;
                    }
                }
            }

            if (!isConfigured) {
                HostStorageSystem hss = hostSystem.getHostStorageSystem();
                HostInternetScsiHbaStaticTarget newTarget = new HostInternetScsiHbaStaticTarget();
                newTarget.setIScsiName(targetIQN);
                newTarget.setAddress(address);

                // CHAP is attached only when both name and secret are non-null and non-empty;
                // otherwise the target is added without authentication.
                if ((chapName != null) && (chapSecret != null) && !chapName.isEmpty() && !chapSecret.isEmpty()) {
                    HostInternetScsiHbaAuthenticationProperties authenticationProperties = new HostInternetScsiHbaAuthenticationProperties();
                    authenticationProperties.setChapAuthEnabled(true);
                    authenticationProperties.setChapAuthenticationType("chapRequired");
                    authenticationProperties.setChapInherited(false);
                    authenticationProperties.setChapName(chapName);
                    authenticationProperties.setChapSecret(chapSecret);
                    newTarget.setAuthenticationProperties(authenticationProperties);
                }
                hss.addInternetScsiStaticTargets(device, new HostInternetScsiHbaStaticTarget[] { newTarget });
            }
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Removes the static target only when the adapter already has one with this IQN; otherwise the
     * call returns without any change.
     */
    public void removeStaticIscsiTarget(String initiator, String address, String targetIQN) {
        try {
            HostHostBusAdapter[] hbas = hostSystem.getConfig().getStorageDevice().getHostBusAdapter();
            String device = null;
            HostInternetScsiHbaStaticTarget[] targets = null;
            for (HostHostBusAdapter hba : hbas) {
                if (hba instanceof HostInternetScsiHba) {
                    HostInternetScsiHba iscsi = (HostInternetScsiHba) hba;
                    if (iscsi.getIScsiName().equalsIgnoreCase(initiator)) {
                        device = iscsi.getDevice();
                        targets = iscsi.getConfiguredStaticTarget();
                        break;
                    }
                }
            }

            if (device == null) {
                // no initiator found
                throw new VsphereInitiatorNotFoundException("");
            }

            boolean isConfigured = false;
            if (targets != null) {
                for (HostInternetScsiHbaStaticTarget target : targets) {
                    if (target.getIScsiName().equalsIgnoreCase(targetIQN)) {
                        isConfigured = true;
                        break;
                    }

                    if (isConfigured) {
                        break;
                    }
                }
            }

            if (isConfigured) {
                HostStorageSystem hss = hostSystem.getHostStorageSystem();
                // The removal spec is built from the given IQN and address rather than taken from
                // the configured target that matched.
                HostInternetScsiHbaStaticTarget removeTarget = new HostInternetScsiHbaStaticTarget();
                removeTarget.setIScsiName(targetIQN);
                removeTarget.setAddress(address);
                hss.removeInternetScsiStaticTargets(device, new HostInternetScsiHbaStaticTarget[] { removeTarget });
            }
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Refreshes the host storage system's information.
     */
    public void refreshStorage() {
        try {
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            hss.refreshStorageSystem();
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }
    }

    /**
     * Collects the remote host of each NAS datastore mounted on the host; the set keeps each
     * server once, so two exports from one server give one entry, in no fixed order.
     */
    public String[] getRemoteNasServers() {
        Set<String> remoteNasServers = new HashSet<String>();
        try {
            for (Datastore datastore : hostSystem.getDatastores()) {
                DatastoreInfo info = datastore.getInfo();

                if ((info != null) && (info instanceof NasDatastoreInfo)) {
                    HostNasVolume hnv = ((NasDatastoreInfo) info).getNas();
                    if ((hnv != null) && (hnv.getRemoteHost() != null)) {
                        remoteNasServers.add(hnv.getRemoteHost());
                    }
                }
            }
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }

        return remoteNasServers.toArray(new String[remoteNasServers.size()]);
    }

    /**
     * Compares the first two dot-separated parts of the host's API version, for example "6.7"
     * passes (5, 5) because 6 > 5, "5.1" fails it because 1 < 5, and a version with only one part
     * always gives false.
     */
    public boolean isVersionOrGreater(int major, int minor) {
        String apiVerStr = hostSystem.getConfig().getProduct().getApiVersion();
        String[] apiVerStrArray = apiVerStr.split("\\.");

        if (apiVerStrArray.length >= 2) {
            int majorApi = Integer.parseInt(apiVerStrArray[0]);
            int minorApi = Integer.parseInt(apiVerStrArray[1]);

            if (majorApi > major) {
                return true;
            }

            if ((majorApi == major) && (minorApi >= minor)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fetches the given properties for all entities in one property-collector call; the tables
     * follow the order of mes.
     */
    private static Hashtable<String, Object>[] retrieveProperties(ManagedEntity[] mes, String moType, String[] propPaths) {
        Hashtable<String, Object>[] propTable = null;

        try {
            propTable = PropertyCollectorUtil.retrieveProperties((ManagedObject[]) mes, moType, propPaths);
        } catch (Exception e) {
            throw VsphereSessionImpl.createSpecificException(e);
        }

        // A null answer becomes an array of nulls of the same length, so callers can still index
        // it by position and treat each entry as missing.
        if (propTable == null) {
            propTable = new Hashtable[mes.length];
        }
        return propTable;
    }
}
