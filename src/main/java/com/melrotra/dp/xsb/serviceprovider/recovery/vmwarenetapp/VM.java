/*
 * Models one virtual machine in a VMware and NetApp recovery job, built either from a cataloged
 * source VM (with its datastores, virtual disks, snapshot, protection info and guest NIC data) or
 * from a lighter cataloged target VM. The outer object holds the source-side facts and passes
 * them, together with policy choices, into a nested Target. Target decides the name, resource
 * pool, folder, datastore and NIC networks of the VM to create, while a nested Mounted records the
 * uuids and progress flags of that VM once it exists. Stored URIs are resolved to Datastore, Vmdk,
 * RawVolume, Network and VApp objects through the job context, and to live VMware objects through
 * a VMwareContext. Target lookups of the ESX host, resource pool and datacenter all go through the
 * target datastore, so the datastore URIs and protection method must be set before those calls.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the job context both as a Source (URIs, disks, recovery point, networks) and as a
 * Dependent that registers what it must wait for; the source and target VM URI lists required by
 * Source are empty and their setters do nothing.
 */
public class VM implements VMwareNetAppJobContext.Source, VMwareNetAppJobContext.Dependent
{
    private static final Logger logger = LoggerFactory.getLogger(VM.class);

    /**
     * Catalog self link of the VM, set by the two catalog constructors from the links and by the
     * one-argument constructor directly; it doubles as the dependency key, so two VM objects with
     * the same URI register under the same key.
     */
    private final String uri;
    /**
     * Href given to the catalog constructor; when non-null, addDependency passes a fail-fast flag,
     * and getVMotionDatastoreMap hands it to the target datastore when choosing a destination.
     */
    private String sourceUri;
    private String credentialUris;
    private String copiesUri;
    /**
     * Filled only through setCopyUris; no constructor sets it, so it is null until the job context
     * assigns it.
     */
    private List<String> copyUris;

    /**
     * Null until setOrder is called; getOrder returns the boxed value as stored.
     */
    private Integer order;

    private String name;

    private String uuid;
    private String guestFullName;
    private String guestId;
    private String guestHostName;
    private String instanceUuid;
    private String mor;
    /**
     * Name of the cataloged VM snapshot; the catalog constructor leaves it null when no snapshot
     * was given.
     */
    private String vmSnapshot;

    private String vCenterUri;
    /**
     * Path and pathType are parsed together by VMPath, and getDatacenter uses them only when both
     * are non-null.
     */
    private String path;
    private String pathType;
    /**
     * Full vmx path in the form "[datastore] folder/file.vmx"; the token helpers near the end of
     * the class split it into the datastore name and the relative path.
     */
    private String vmxPath;
    /**
     * Set only by the target-VM constructor; getDatacenter falls back to it when path or pathType
     * is missing.
     */
    private String datacenterName;
    private String resourcePool;
    /**
     * Numeric hardware version parsed by setVersion(String); it stays 0 when the string has no
     * "vmx-" part or the rest is not a number.
     */
    private int version;
    /** For CBT option: the CBT backup vmx path. */
    private String cbtBackupVmx;
    /** For CBT option: the CBT source vmx path. */
    private String cbtSourceVmx;

    /** For CBT option: the CBT backup vmxf path. */
    private String cbtBackupVmxf;
    /** For CBT option: the CBT source vmxf path. */
    private String cbtSourceVmxf;

    private List<String> datastoreUris;  // List of cataloged Datastore URIs
    /**
     * Copied as-is from the catalog properties; no method in this class reads it.
     */
    private List<String> skippedDataStores;
    private List<String> vdiskUris;  // List of cataloged VDisk URIs
    private String vAppUri;

    /**
     * Protection method, CBT or PRIMARY; it is passed with every datastore URI to the job context,
     * so the same URI can resolve to different Datastore objects depending on this value.
     */
    private ProtectionMethod pm;
    private String recoveryPointUri;

    /**
     * Relocation and overwrite flags start false and change only through their setters.
     */
    private boolean isRelocated;
    private boolean isReadyToRelocate;
    private boolean isOverwritten;

    /**
     * isFcm reports true only when this is non-null and non-empty.
     */
    private String fcmId;

    /**
     * Null until setTarget is called; getNetworkUris and updateNetworkUri dereference it directly.
     */
    private Target target;
    /**
     * Null until setMounted is called; getVMotionDatastoreMap reads the mounted VM for both
     * logging and vVol lookups.
     */
    private Mounted mounted;
    /**
     * The catalog constructor always starts this as an empty list; the other two constructors
     * leave it null until the list setter is used.
     */
    private List<GuestNicConfiguration> guestNicConfigurations;

    private String esxHostName;
    private String esxHostUri;

    private boolean isCatalogOnly;
    private boolean isTemplate;
    private boolean isSource = false;
    /**
     * Set true only by the catalog constructor, when the config vVol id is non-empty; vmxData and
     * vmxfData are captured in that case only.
     */
    private boolean isOnVVol = false;
    private String vmxData;
    private String vmxfData;

    /**
     * Guest network settings of one NIC. setGuestNicConfigurations fills it with the first dotted
     * (IPv4) address, the mask derived from its prefix, a gateway found in the routing table, the
     * address origin as boot protocol, and the dotted DNS entries.
     */
    public static class GuestNicConfiguration
    {
        private String network;
        private boolean connected;
        private String macAddress;
        private String ipAdddress;
        private String subnetMask;
        private String gateWay;
        /**
         * The origin reported for the chosen address, or "STATIC" when the guest gave none.
         */
        private String bootProto;
        /**
         * Holds only DNS entries that contain a dot; setGuestNicConfigurations stores an empty
         * array, never null, when none qualify.
         */
        private String[] dnsList;

        public String getNetwork()
        {
            return network;
        }

        public void setNetwork(String network)
        {
            this.network = network;
        }

        public String getMacAddress()
        {
            return macAddress;
        }

        public void setMacAddress(String macAddress)
        {
            this.macAddress = macAddress;
        }

        public String getIpAdddress()
        {
            return ipAdddress;
        }

        public void setIpAdddress(String ipAdddress)
        {
            this.ipAdddress = ipAdddress;
        }

        public String getGateWay()
        {
            return gateWay;
        }

        public void setGateWay(String gateWay)
        {
            this.gateWay = gateWay;
        }

        public String getBootProto()
        {
            return bootProto;
        }

        public void setBootProto(String bootProto)
        {
            this.bootProto = bootProto;
        }

        public String[] getDnsList()
        {
            return dnsList;
        }

        public void setDnsList(String[] dnsList)
        {
            this.dnsList = dnsList;
        }

        public boolean isConnected()
        {
            return connected;
        }

        public void setConnected(boolean connected)
        {
            this.connected = connected;
        }

        public String getSubnetMask()
        {
            return subnetMask;
        }

        public void setSubnetMask(String subnetMask)
        {
            this.subnetMask = subnetMask;
        }

    }

    /**
     * Desired shape of the VM to create or register: name, sizing, placement, datastore, vApp and
     * NICs, each taken from policy when given and otherwise copied from the source VM.
     */
    public static class Target
    {
        /**
         * Defaults to false; setTestMode turns it on.
         */
        private boolean isNewUuid = false;
        /**
         * True only when the destination VM supplied a non-null name; getNewName then returns the
         * name unchanged unless an LDIV create is in progress.
         */
        private boolean isNameSpecified = false;
        private String name;
        /**
         * cpu and memory come only from a destination VM and stay null otherwise.
         */
        private Integer cpu;
        private Long memory;
        private String vmFolderPath;
        private String instanceUuid;
        private String uuid;
        private String datastore;
        private String resourcePool;
        /**
         * String copies of the source VM's datastore URIs, made by setDatastoreCatalogObjectInfos.
         */
        private List<String> datastoreUris;  // List of cataloged Datastore URIs
        private String vAppUri;
        private String vAppInstanceUuid;
        /**
         * Starts empty; the policy constructor appends one Nic for each cataloged vNIC, in catalog
         * order.
         */
        private List<Nic> nics = new ArrayList<Nic>();
        private String vmSnapshot;
        private ProtectionMethod pm;
        private String vmxPath;
        /** For CBT option: the CBT backup vmx path. */
        private String cbtBackupVmx;
        /** For CBT option: the CBT source vmx path. */
        private String cbtSourceVmx;

        /** For CBT option: the CBT backup vmxf path. */
        private String cbtBackupVmxf;
        /** For CBT option: the CBT source vmxf path. */
        private String cbtSourceVmxf;

        private PolicyMappings.Subnet SubnetMappings;

        public Target()
        {
        }

        /**
         * Builds the target from the source VM and the policy, letting destination values win over
         * source values. Example: a destVM named "app01" gives name app01 with isNameSpecified
         * true, while a null destVM gives the source VM's name with false. catalogVNics and
         * SubnetMapping are dereferenced unconditionally; destVM, catalogRP, vmFolderPath and
         * destNics may be null.
         */
        public Target(VMwareNetAppJobContext vnajc,
                      VM vm,
                      PolicySpec.Subpolicy.Destination.DestinationVM destVM,
                      Catalog.ResourcePool catalogRP,
                      String vmFolderPath,
                      Catalog.VNicVersions catalogVNics,
                      Map<String, PolicySpec.Subpolicy.Destination.DestinationNIC> destNics,
                      PolicyMappings.Network networkMapping,
                      PolicyMappings.Subnet SubnetMapping)
        {
            if (destVM != null)
            {
                setName(destVM.getName());
                setNameSpecified(true);
                setCpu(destVM.getCpu());
                setMemory(destVM.getMemory());
            }
            // Covers both a missing destVM and a destVM whose name is null; in the second case the
            // flag set to true just above is reset to false.
            if (getName() == null)
            {
                setName(vm.getName());
                setNameSpecified(false);
            }

            // A cataloged resource pool from the policy replaces the source VM's pool name.
            if (catalogRP != null)
                setResourcePool(catalogRP.getName());
            else
                setResourcePool(vm.getResourcePool());

            // Without a policy folder, the source folder is derived from the source path and
            // pathType through VMPath.
            if (vmFolderPath != null)
                setVMFolderPath(vmFolderPath);
            else
                setVMFolderPath(vm.getVMFolderPath());
            setVAppUri(vm.getVAppUri());

            setVMSnapshot(vm.getVMSnapshot());
            setProtectionMethod(vm.getProtectionMethod());
            // Datastore name parsed from the brackets of the source vmxPath; getDatastore(vnajc)
            // later matches it against the datastore names.
            setDatastore(vm.getVmxDatastore());
            setDatastoreCatalogObjectInfos(vm.getDatastoreUris());

            // Relative vmx path; for CBT VMs with a source vmx it is taken from that path instead
            // of vmxPath.
            setVmxPath(vm.getVmxPathWithoutDatastore());
            setCbtBackupVmx(vm.getCbtBackupVmx());
            setCbtSourceVmx(vm.getCbtSourceVmx());
            setCbtBackupVmxf(vm.getCbtBackupVmxf());
            setCbtSourceVmxf(vm.getCbtSourceVmxf());

            // Each Nic resolves its own recovery and test networks, so networkMapping is used only
            // for vNICs without an explicit destination NIC.
            for (Catalog.VNic vnic : catalogVNics.getVNics())
                this.nics.add(new Nic(vnajc, vnic, destNics, networkMapping));

            setSubnetMappings(SubnetMapping);

            // Original subnets are kept only when the policy lists no subnet mappings and the
            // subnet is system defined; any explicit mapping turns this off. Both flags are
            // written to the shared job context, so the last Target built sets them.
            if(SubnetMapping.getMappings().size() == 0 && SubnetMapping.isSystemDefinedSubnet())
            {
                vnajc.setUseOriginalSubnet(true);
            }
            else
            {
                vnajc.setUseOriginalSubnet(false);
            }
            // Copied regardless of how the branch above went.
            vnajc.setUseSystemDefined(SubnetMapping.isSystemDefinedSubnet());
        }

        /**
         * One virtual NIC of the target VM: its source identity plus the recovery and test
         * networks it should join.
         */
        public static class Nic
        {
            /**
             * Address type value that isAutoMacAddress compares against, ignoring case.
             */
            private static final String ASSIGNED = "Assigned";

            private int key;
            private String srcAddressType;
            private boolean startConnected;
            private boolean connected;
            private String srcMacAddress;
            private String dstMacAddress;

            private String sourceNetworkUri;

            private String recoveryNetworkUri;
            private String testNetworkUri;

            public Nic()
            {
            }

            /**
             * Copies the source vNIC's key, network, MAC, address type and connection state, then
             * chooses the destination networks. An explicit destination NIC for this vNIC wins,
             * including its MAC address; otherwise the source network is looked up in the job
             * context and passed to networkMapping.
             */
            public Nic(VMwareNetAppJobContext vnajc, Catalog.VNic vnic,
                       Map<String, PolicySpec.Subpolicy.Destination.DestinationNIC> destNics,
                       PolicyMappings.Network networkMapping)
            {
                setKey(vnic.getKey());
                setSourceNetworkUri(vnic.getLinks().getNetwork());
                setSrcMacAddress(vnic.getMacAddress());
                setSrcAddressType(vnic.getAddressType());
                setStartConnected(vnic.isStartConnected());
                setConnected(vnic.isConnected());

                PolicySpec.Subpolicy.Destination.DestinationNIC destNic = null;
                PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork destNetwork = null;
                // Destination NICs are keyed by the vNIC's catalog self link; a null map means no
                // NIC has an explicit override.
                if (destNics != null)
                    destNic = destNics.get(vnic.getLinks().getSelf());

                // When an explicit NIC matches, destNetwork stays null, so the mapping block below
                // is skipped and the explicit networks stand.
                if (destNic != null)
                {
                    setRecoveryNetworkUri(destNic.getVirtualNetwork());
                    setTestNetworkUri(destNic.getVirtualTestNetwork());
                    setDstMacAddress(destNic.getMacAddress());
                }
                else
                {
                    // networkMapping is dereferenced here, so it must be non-null whenever a vNIC
                    // has no explicit destination NIC.
                    Network sourceNetwork = getSourceNetwork(vnajc);
                    destNetwork = networkMapping.getTarget(sourceNetwork);
                }

                // With no mapped network, the recovery and test URIs stay null, and getNetworkUris
                // leaves them out.
                if (destNetwork != null)
                {
                    setRecoveryNetworkUri(destNetwork.getRecovery());
                    setTestNetworkUri(destNetwork.getTest());
                }
            }

            public String getSrcMacAddress()
            {
                return srcMacAddress;
            }

            public void setSrcMacAddress(String srcMacAddress)
            {
                this.srcMacAddress = srcMacAddress;
            }

            public String getDstMacAddress()
            {
                return dstMacAddress;
            }

            public void setDstMacAddress(String dstMacAddress)
            {
                this.dstMacAddress = dstMacAddress;
            }

            public int getKey()
            {
                return key;
            }

            public void setKey(int key)
            {
                this.key = key;
            }

            public String getSourceNetworkUri()
            {
                return sourceNetworkUri;
            }

            public void setSourceNetworkUri(String sourceNetworkUri)
            {
                this.sourceNetworkUri = sourceNetworkUri;
            }

            public String getRecoveryNetworkUri()
            {
                return recoveryNetworkUri;
            }

            public void setRecoveryNetworkUri(String recoveryNetworkUri)
            {
                this.recoveryNetworkUri = recoveryNetworkUri;
            }

            public String getTestNetworkUri()
            {
                return testNetworkUri;
            }

            public void setTestNetworkUri(String testNetworkUri)
            {
                this.testNetworkUri = testNetworkUri;
            }

            /**
             * The three network getters resolve the stored URIs through the job context each time
             * they are called.
             */
            public Network getSourceNetwork(VMwareNetAppJobContext vnajc)
            {
                return vnajc.getNetwork(getSourceNetworkUri());
            }

            public Network getRecoveryNetwork(VMwareNetAppJobContext vnajc)
            {
                return vnajc.getNetwork(getRecoveryNetworkUri());
            }

            public Network getTestNetwork(VMwareNetAppJobContext vnajc)
            {
                return vnajc.getNetwork(getTestNetworkUri());
            }

            public String getSrcAddressType()
            {
                return srcAddressType;
            }

            public void setSrcAddressType(String srcAddressType)
            {
                this.srcAddressType = srcAddressType;
            }

            /**
             * True when the source address type equals "Assigned" in any case, such as "assigned"
             * or "ASSIGNED"; false for null or any other value.
             */
            public boolean isAutoMacAddress()
            {
                return ASSIGNED.equalsIgnoreCase(getSrcAddressType());
            }

            public boolean isStartConnected()
            {
                return startConnected;
            }

            public void setStartConnected(boolean startConnected)
            {
                this.startConnected = startConnected;
            }

            public boolean isConnected()
            {
                return connected;
            }

            public void setConnected(boolean cvonnected)
            {
                this.connected = cvonnected;
            }
        }

        /**
         * Only marks the target for a new uuid; the vm argument is not read.
         */
        public void setTestMode(VM vm)
        {
            setNewUuid(true);
        }

        public boolean isNewUuid()
        {
            return isNewUuid;
        }

        public void setNewUuid(boolean isNewUuid)
        {
            this.isNewUuid = isNewUuid;
        }

        public boolean isNameSpecified()
        {
            return isNameSpecified;
        }

        public void setNameSpecified(boolean isNameSpecified)
        {
            this.isNameSpecified = isNameSpecified;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Picks the name of the VM to create by precedence: an LDIV create always uses the LDIV
         * name, then a specified name or recovery mode keeps the name, then clone mode uses the
         * clone name, and any other case uses the test name. Example: an LDIV job with isCreate
         * false and a specified name returns the name unchanged.
         */
        public String getNewName(VMwareNetAppJobContext vnajc, boolean isCreate)
        {
            if (vnajc.isLDIV() && isCreate)
                return vnajc.getLdIvVmName(name);
            if (isNameSpecified || vnajc.isRecoveryMode())
                return name;
            if (vnajc.isCloneMode())
                return vnajc.getCloneVmName(name, vnajc.isLDIV());
            return vnajc.getTestVmName(name);
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public Integer getCpu()
        {
            return cpu;
        }

        public void setCpu(Integer cpu)
        {
            this.cpu = cpu;
        }

        public Long getMemory()
        {
            return memory;
        }

        public void setMemory(Long memory)
        {
            this.memory = memory;
        }

        public String getVMFolderPath()
        {
            return vmFolderPath;
        }

        public void setVMFolderPath(String vmFolderPath)
        {
            this.vmFolderPath = vmFolderPath;
        }

        public String getDatastore()
        {
            return datastore;
        }

        public void setDatastore(String datastore)
        {
            this.datastore = datastore;
        }

        /**
         * Scans the datastore URIs in order, resolves each through the job context with this
         * target's protection method, and returns the first whose name equals the vmx datastore
         * name ignoring case; returns null when none match.
         */
        public Datastore getDatastore(VMwareNetAppJobContext vnajc)
        {
            for (String datastoreUri : datastoreUris)
            {
                Datastore ds = vnajc.getDatastore(datastoreUri, pm);
                if (ds.getName().equalsIgnoreCase(datastore))
                    return ds;
            }
            return null;
        }

        /**
         * Goes through the mounted copy of the matched datastore, so the datastore must be found
         * and mounted before this is called.
         */
        public VMwareDatastore getVMwareDatastore(VMwareNetAppJobContext vnajc, VMwareContext vc)
        {
            return getDatastore(vnajc).getMounted().getVMwareDatastore(vc);
        }

        public String getResourcePool()
        {
            return resourcePool;
        }

        public void setResourcePool(String resourcePool)
        {
            this.resourcePool = resourcePool;
        }

        public List<String> getDatastoreUris()
        {
            return datastoreUris;
        }

        public void setDatastoreUris(List<String> datastoreUris)
        {
            this.datastoreUris = datastoreUris;
        }

        /**
         * Replaces any earlier list with a new one holding each info's URI in the same order.
         */
        public void setDatastoreCatalogObjectInfos(List<CatalogObjectInfo> datastoreUris)
        {
            this.datastoreUris = new ArrayList<String>(datastoreUris.size());
            for (CatalogObjectInfo datastoreUri : datastoreUris)
                this.datastoreUris.add(datastoreUri.getUri());
        }

        public String getVAppUri()
        {
            return vAppUri;
        }

        public void setVAppUri(String vAppUri)
        {
            this.vAppUri = vAppUri;
        }

        public String getVAppInstanceUuid()
        {
            return vAppInstanceUuid;
        }

        public void setVAppInstanceUuid(String vAppInstanceUuid)
        {
            this.vAppInstanceUuid = vAppInstanceUuid;
        }

        public List<Nic> getNics()
        {
            return nics;
        }

        public void setNics(List<Nic> nics)
        {
            this.nics = nics;
        }

        public PolicyMappings.Subnet getSubnetMappings () { return SubnetMappings; }

        public void setSubnetMappings(PolicyMappings.Subnet SubnetMappings) { this.SubnetMappings = SubnetMappings; }


        public String getVMSnapshot()
        {
            return vmSnapshot;
        }

        public void setVMSnapshot(String vmSnapshot)
        {
            this.vmSnapshot = vmSnapshot;
        }

        public ProtectionMethod getProtectionMethod()
        {
            return pm;
        }

        public void setProtectionMethod(ProtectionMethod pm)
        {
            this.pm = pm;
        }

        /**
         * True only when the protection method is CBT; null or PRIMARY give false.
         */
        public boolean IsCBT()
        {
            return ((null != pm) && (ProtectionMethod.CBT == pm)) ? true : false;
        }

        public String getVmxPath()
        {
            return vmxPath;
        }

        public void setVmxPath(String vmxPath)
        {
            this.vmxPath = vmxPath;
        }

        public String getCbtBackupVmx()
        {
            return cbtBackupVmx;
        }

        public void setCbtBackupVmx(String backupVmx)
        {
            this.cbtBackupVmx = backupVmx;
        }

        public String getCbtSourceVmx()
        {
            return cbtSourceVmx;
        }

        public void setCbtSourceVmx(String sourceVmx)
        {
            this.cbtSourceVmx = sourceVmx;
        }

        public String getCbtBackupVmxf()
        {
            return cbtBackupVmxf;
        }

        public void setCbtBackupVmxf(String backupVmxf)
        {
            this.cbtBackupVmxf = backupVmxf;
        }

        public String getCbtSourceVmxf()
        {
            return cbtSourceVmxf;
        }

        public void setCbtSourceVmxf(String sourceVmxf)
        {
            this.cbtSourceVmxf = sourceVmxf;
        }

        /**
         * Returns null when no resource pool name is set. Otherwise it looks the pool up by name
         * under the host or cluster MOR of the ESX host, which is itself found through the target
         * datastore.
         */
        public VMwareResourcePool getVMwareResourcePool(VMwareNetAppJobContext vnajc, VMwareContext vc)
        {
            if (resourcePool != null)
            {
                EsxHost host = getEsxHost(vnajc);
                return vc.getVmwareResourcePool(host.getHostOrClusterMor(), resourcePool);
            }
            return null;
        }

        public String getInstanceUuid()
        {
            return instanceUuid;
        }

        public void setInstanceUuid(String instanceUuid)
        {
            this.instanceUuid = instanceUuid;
        }

        public String getUuid()
        {
            return uuid;
        }

        public void setUuid(String uuid)
        {
            this.uuid = uuid;
        }

        /**
         * Finds the ESX host through the target datastore. When no datastore name matches, it logs
         * the VM name, vmx path, datastore name, protection method and every cataloged datastore
         * URI, then throws VMwareNetAppJobException. It uses the mounted datastore's host when
         * there is one, otherwise the cataloged target's host.
         */
        public EsxHost getEsxHost(VMwareNetAppJobContext vnajc)
        {
            Datastore ds = getDatastore(vnajc);
            if (null == ds)
            {
                String errMsg =
                        String.format(
                                "Failed to load Datastore/ESX host for VM (%s) with VMXPath (%s). DatastoreName (%s) not found. ProtectMethod=(%s).",
                                null != this.getName() ? this.getName(): "",
                                        null != this.getVmxPath() ? this.getVmxPath(): "",
                                                null != this.getDatastore() ? this.getDatastore(): "",
                                                        this.IsCBT() ? "CBT" : "Primary"
                        );
                LogUtil.jobLogError(logger, errMsg);

                logger.info("Dump the cataloged VM datastore URIs:");
                List<String> datastoreURIs = this.getDatastoreUris();
                // A null or empty list is reported as a job error instead of being dumped.
                if (null != datastoreURIs && !datastoreURIs.isEmpty())
                {
                    for (String datastoreURI : this.getDatastoreUris())
                        logger.info(datastoreURI);
                }
                else
                    LogUtil.jobLogError(logger, "No VM datastore URIs were found cataloged.");

                LogUtil.jobLogError(logger, "Does the above VMXPath and DatastoreName reflect the new VM location? Does the DatastoreName match one of the loaded DatastoreURI's => check log file.");
                if (this.IsCBT())
                    logger.info("Note: This is CBT so the datastore keys should have ':CBT' appended.");

                // The error message is wrapped in a RuntimeException inside the job exception, so
                // the job log and the exception carry the same text.
                throw new VMwareNetAppJobException(new RuntimeException(errMsg));
            }

            // prefer the mounted endpoint, else use the cataloged endpoint
            if (ds.getMounted() != null)
                return ds.getMounted().getEsxHost(vnajc);
            else
                return ds.getTarget().getEsxHost(vnajc);
        }

        /**
         * Looks the host up by the name of the ESX host reached through the target datastore.
         */
        public VMwareHost getVMwareHost(VMwareNetAppJobContext vnajc, VMwareContext vc)
        {
            return vc.getVMwareHost(getEsxHost(vnajc).getName());
        }

        /**
         * Uses the local vCenter node id with the datacenter name recorded on the ESX host, not
         * the source VM's path.
         */
        public VMwareDatacenter getVMwareDatacenter(VMwareNetAppJobContext vnajc, VMwareContext vc)
        {
            return vc.getVmwareDatacenter(vnajc.getLocalVCenter().getNodeId(), getEsxHost(vnajc).getDatacenter());
        }

        public VApp getVApp(VMwareNetAppJobContext vnajc)
        {
            return vnajc.getVApp(vAppUri);
        }

        /**
         * Prefers the mounted vApp; failing that it looks the vApp up by the stored instance uuid;
         * returns null when neither is available.
         */
        public VMwareVApp getVMwareVApp(VMwareNetAppJobContext vnajc, VMwareContext vc)
        {
            VApp vApp = getVApp(vnajc);

            if (vApp != null && vApp.getMounted() != null)
                return vApp.getMounted().getVMwareVApp(vc);

            if (vAppInstanceUuid != null)
                return vc.getVMwareVApp(vAppInstanceUuid);

            return null;
        }
    }

    /**
     * State of the VM after it is mounted or created: the uuids used to find it in vCenter and
     * flags that later steps set to record which configuration, move and revert steps were done.
     */
    public static class   Mounted
    {
        private String uuid;
        private String instanceUuid;

        /**
         * All flags start false and change only through their setters.
         */
        private boolean isConfig;
        private boolean isReconfig;
        private boolean isMovedToProduction;
        private boolean isMovedToClone;
        private boolean isSnapshotRevert;

        public String getUuid()
        {
            return uuid;
        }

        public void setUuid(String uuid)
        {
            this.uuid = uuid;
        }

        public String getInstanceUuid()
        {
            return instanceUuid;
        }

        public void setInstanceUuid(String instanceUuid)
        {
            this.instanceUuid = instanceUuid;
        }

        public boolean isConfig()
        {
            return isConfig;
        }

        public void setConfig(boolean isConfig)
        {
            this.isConfig = isConfig;
        }

        public boolean isReconfig()
        {
            return isReconfig;
        }

        public void setReconfig(boolean isReconfig)
        {
            this.isReconfig = isReconfig;
        }

        public boolean isMovedToProduction()
        {
            return isMovedToProduction;
        }

        public void setMovedToProduction(boolean isMovedToProduction)
        {
            this.isMovedToProduction = isMovedToProduction;
        }

        public boolean isMovedToClone()
        {
            return isMovedToClone;
        }

        public void setMovedToClone(boolean isMovedToClone)
        {
            this.isMovedToClone = isMovedToClone;
        }

        public boolean isSnapshotRevert()
        {
            return isSnapshotRevert;
        }

        public void setSnapshotRevert(boolean isSnapshotRevert)
        {
            this.isSnapshotRevert = isSnapshotRevert;
        }

        /**
         * Looks the live VM up by the mounted uuid and instance uuid, which can differ from the
         * source VM's uuids used by the outer getVMwareVM.
         */
        public VMwareVM getVMwareVM(VMwareContext vc)
        {
            return vc.getVMwareVM(uuid, instanceUuid);
        }
    }

    /**
     * Sets only the URI; every other field keeps its default, so isLoaded is false and the
     * list-based methods need their lists set before use.
     */
    public VM(String uri)
    {
        this.uri = uri;
    }

    /**
     * Builds a source VM from catalog data: the links give the URIs, properties and config give
     * identity and paths, protection info gives the method and CBT paths, and the datastore and
     * vdisk versions give the dependency URIs. catalogVMSnap may be null; the other arguments and
     * the config and protection info are dereferenced.
     */
    public VM(String href, Catalog.VM catalogVM, String vAppHref, Catalog.DatastoreVersions catalogDSs,
        Catalog.VDiskVersions catalogVDs, Catalog.VMSnapshot catalogVMSnap)
    {
        Catalog.VM.Links links = catalogVM.getLinks();
        Catalog.VM.Properties prop = catalogVM.getProperties();
        Catalog.VM.Properties.Config config = prop.getConfig();
        Catalog.ProtectionInfo pi = catalogVM.getProtectionInfo();

        // The URI comes from the catalog self link, while the href argument is kept separately as
        // sourceUri.
        this.uri        = links.getSelf();
        setSourceUri(href);
        setCopiesUri(links.getCopies());
        setRecoveryPointUri(links.getRecoveryPoint());
        setVCenterUri(links.getVCenter());
        setVAppUri(vAppHref);
        setEsxHostUri(catalogVM.getLinks().getHost());
        setCredentialUris(links.getCredentials());

        // Created before the null check, so catalog-built VMs always have a list, empty when the
        // guest reported no NICs.
        guestNicConfigurations = new ArrayList<GuestNicConfiguration>();
        if (catalogVM.getProperties().getGuestNicInfos() != null)
        {
            setGuestNicConfigurations(catalogVM.getProperties().getGuestNicInfos(),
                                      catalogVM.getProperties().getGuestStackInfos());
        }

        // A non-empty config vVol id marks the VM as living on a vVol; only then are the raw vmx
        // and vmxf contents kept.
        String configVVolId = prop.getConfigVVolId();

        if (configVVolId != null && !configVVolId.isEmpty())
        {
            isOnVVol = true;
            vmxData = prop.getVmxData();
            vmxfData = prop.getVmxfData();
        }

        setName(prop.getName());

        setUuid(config.getUuid());
        setEsxHostName(prop.getEsxHostName());
        setGuestFullName(config.getGuestFullName());
        setGuestId(config.getGuestId());
        setInstanceUuid(config.getInstanceUuid());
        setMor(prop.getMor());
        setVMSnapshot(catalogVMSnap != null ? catalogVMSnap.getName() : null);
        setResourcePool(prop.getResourcePool());
        setPath(prop.getPath());
        setPathType(prop.getPathType());
        setVmxPath(config.getVmPathName());

        // The catalog gives a string such as "vmx-13", which setVersion reduces to 13.
        setVersion(prop.getConfigVersion());

        // A CBT protection info selects CBT, anything else PRIMARY; this must be set before the
        // CBT block below, which tests it.
        setProtectionMethod(pi.isCBT() ? ProtectionMethod.CBT : ProtectionMethod.PRIMARY);
        setFcmId(prop.getFcmId());

        // Datastore URIs keep catalog order and duplicates; addDependency later turns them into
        // keys together with the protection method.
        List<String> datastoreUris = new ArrayList<String>();
        for (Catalog.Datastore catalogDS : catalogDSs.getDatastores())
        {
            String datastoreUri = catalogDS.getLinks().getSelf();
            datastoreUris.add(datastoreUri);
        }
        setDatastoreUris(datastoreUris);

        setSkippedDataStores(prop.getSkippedDataStores());

        List<String> vdiskUris = new ArrayList<String>();
        for (Catalog.VDisk catalogVD : catalogVDs.getVDisks())
        {
            String vdiskUri = catalogVD.getLinks().getSelf();
            vdiskUris.add(vdiskUri);
        }
        setVDiskUris(vdiskUris);

        // CBT only
        Catalog.ProtectionInfo.DestinationInfo di = pi.getDestinationInfo();
        // CBT paths are copied only for CBT VMs that have destination info; otherwise they stay
        // null and getVmxPathWithoutDatastore falls back to vmxPath.
        if (ProtectionMethod.CBT == this.getProtectionMethod() &&
            di != null)
        {
            this.setCbtBackupVmx(di.getVmxBackup());
            this.setCbtBackupVmxf(di.getVmxfBackup());
            this.setCbtSourceVmx(di.getVmx());
            this.setCbtSourceVmxf(di.getVmxf());
        }

        setTemplate(config.isTemplate());
    }

    private String getSubnetMask(String addr)
    {
        String subNetmask="";
        String[] parts = addr.split("/");
        String ip = parts[0];
        int prefix;

        if (parts.length < 2)
        {
            prefix = 0;
        } else {
            prefix = Integer.parseInt(parts[1]);
        }

        // Shifting all ones left by 32 minus the prefix leaves exactly prefix leading one bits;
        // for prefix 16 that is 0xffff0000.
        int mask = 0xffffffff << (32 - prefix);
        System.out.println("Prefix="+prefix);
        System.out.println("Address="+ip);
        int value = mask;
        // Bytes go from most to least significant, which is the network byte order InetAddress
        // expects for a four-byte IPv4 address.
        byte[] bytes = new byte[]{
                (byte)(value >>> 24), (byte)(value >> 16 & 0xff), (byte)(value >> 8 & 0xff), (byte)(value & 0xff) };
        InetAddress netAddr= null;
        try
        {
            netAddr = InetAddress.getByAddress(bytes);
            subNetmask = netAddr.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }

        return subNetmask;

    }

    /**
     * Finds the gateway for an address in the guest routing tables. In each stack, a route whose
     * network equals the address (ignoring case) names a device; the stack is then scanned again
     * for a route on that same device with a non-empty gateway IP, and that IP is returned.
     * Returns "" when nothing matches.
     */
    private String getGateway(List<Catalog.VM.Properties.GuestStackInfo> stackInfos,String addr)
    {
        try {
            for (Catalog.VM.Properties.GuestStackInfo stackInfo : stackInfos) {

                for(Catalog.VM.Properties.GuestStackInfo.IpRouteConfig.IpRoute route:stackInfo.getIpRouteConfig().getIpRoute())
                {
                    if(route.getNetwork().equalsIgnoreCase(addr))
                    {
                        String device = route.getGateway().getDevice();

                        // The second scan covers every route of the same stack, so the gateway can
                        // come from a route other than the one that matched the address.
                        for(Catalog.VM.Properties.GuestStackInfo.IpRouteConfig.IpRoute gatewayRoute: stackInfo.getIpRouteConfig().getIpRoute())
                        {
                            if(gatewayRoute.getGateway().getIpAddress()!=null && !gatewayRoute.getGateway().getIpAddress().isEmpty() && gatewayRoute.getGateway().getDevice().equalsIgnoreCase(device))
                            {
                                return gatewayRoute.getGateway().getIpAddress();
                            }
                        }
                    }
                }

            }
        }catch (Exception e)
        {
            // Any failure while walking the routes, such as a missing route config, gives ""
            // instead of stopping the NIC scan.
            logger.warn("Unable to determine gateway");
            return "";
        }
        return "";
    }

    /**
     * Adds one configuration per guest NIC that reports an IP config with an address list; NICs
     * without one are skipped even when they have a MAC address. Each added configuration holds at
     * most one IPv4 address with its mask, gateway and boot protocol, plus the filtered DNS list.
     */
    public void setGuestNicConfigurations(List<Catalog.VM.Properties.GuestNicInfo> nicInfo,List<Catalog.VM.Properties.GuestStackInfo> stackInfo)
    {
        for (Catalog.VM.Properties.GuestNicInfo nic : nicInfo)
        {
            GuestNicConfiguration config = new GuestNicConfiguration();
            String macAddress = nic.getMacAddress();
            if (macAddress != null)
                config.setMacAddress(macAddress);

            // The connection state is copied only for NICs that pass this check.
            if (nic.getIpConfig() != null && nic.getIpConfig().getIpAddress() != null)
            {
                config.setConnected(nic.isConnected());
                for (int i = 0; i < nic.getIpConfig().getIpAddress().size(); i++)
                {
                    String ipAddress = (nic.getIpConfig().getIpAddress().get(i)).getIpAddress();
                    String origin = (nic.getIpConfig().getIpAddress().get(i)).getOrigin();
                    Integer iPrefix = (nic.getIpConfig().getIpAddress().get(i)).getPrefixLength();

                    // Only the first address containing a dot is used, so IPv6 addresses are
                    // passed over and later IPv4 addresses ignored; a NIC with no dotted address
                    // is still added, without an address.
                    if (ipAddress != null && ipAddress.contains("."))
                    {
                        String gateway = getGateway(stackInfo,ipAddress);
                        config.setSubnetMask(getSubnetMask(ipAddress+"/"+iPrefix));
                        config.setIpAdddress(ipAddress);
                        config.setGateWay(gateway);
                        if (origin !=null)
                            config.setBootProto(origin);
                        else
                            config.setBootProto("STATIC");
                        break;
                    }
                }


                // Keeps DNS entries that are non-null and contain a dot, in their original order.
                List<String> dns = new ArrayList<String>();
                if (nic.getDnsConfig()!=null && nic.getDnsConfig().getIpAddress()!=null) {
                    for (int dnsIndex = 0; dnsIndex < nic.getDnsConfig().getIpAddress().length; dnsIndex++) {
                        String entry = nic.getDnsConfig().getIpAddress()[dnsIndex];
                        if (entry != null && entry.contains(".")) {
                            dns.add(entry);
                        }
                    }
                }

                // Sized to the filtered count, so toArray fills and returns this same array.
                String[] dnsList = new String[dns.size()];
                dnsList = dns.toArray(dnsList);
                config.setDnsList(dnsList);

                guestNicConfigurations.add(config);
            }
        }
    }

    public void setCredentialUris(String credentials)
    {
        credentialUris = credentials;

    }

    public String getCredentialUris()
    {
        return credentialUris;
    }

    /**
     * Builds a VM from a cataloged target VM, taking the URI, vCenter and host links and the name
     * and uuids from the config. Properties and datacenter may be null, leaving path, pathType and
     * datacenterName unset.
     */
    public VM(Catalog.TargetVM targetVM, Catalog.Datacenter datacenter)
    {
        Catalog.TargetVM.Links links = targetVM.getLinks();
        Catalog.TargetVM.Properties prop = targetVM.getProperties();
        Catalog.TargetVM.Config config = targetVM.getConfig();

        this.uri = links.getSelf();
        setVCenterUri(links.getVCenter());
        setEsxHostUri(links.getHost());

        setName(config.getName());
        setUuid(config.getUuid());
        setInstanceUuid(config.getInstanceUuid());

        // Without properties, path stays null and getDatacenter falls back to the datacenter name
        // set below.
        if (prop != null)
        {
            setPath(prop.getPath());
            setPathType(prop.getPathType());
        }

        if (datacenter != null)
            setDatacenterName(datacenter.getName());
    }

    @Override
    public String getUri()
    {
        return uri;
    }

    public String getSourceUri()
    {
        return sourceUri;
    }

    public void setSourceUri(String sourceUri)
    {
        this.sourceUri = sourceUri;
    }

    @Override
    public String getCopiesUri()
    {
        return copiesUri;
    }

    public void setCopiesUri(String copiesUri)
    {
        this.copiesUri = copiesUri;
    }

    @Override
    public List<String> getCopyUris()
    {
        return copyUris;
    }

    @Override
    public void setCopyUris(List<String> copyUris)
    {
        this.copyUris = copyUris;
    }

    public Integer getOrder()
    {
        return order;
    }

    @Override
    public void setOrder(Integer order)
    {
        this.order = order;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getInsatnceUuid()
    {
        return instanceUuid;
    }

    public String getGuestFullName()
    {
        return guestFullName;
    }

    public void setGuestFullName(String guestFullName)
    {
        this.guestFullName = guestFullName;
    }

    public String getGuestId()
    {
        return guestId;
    }

    public void setGuestId(String guestId)
    {
        this.guestId = guestId;
    }

    public String getGuestHostName()
    {
        return guestHostName;
    }

    public void setGuestHostName(String guestHostName)
    {
        this.guestHostName = guestHostName;
    }

    public void setInstanceUuid(String instanceUuid)
    {
        this.instanceUuid = instanceUuid;
    }

    public String getMor()
    {
        return mor;
    }

    public void setMor(String mor)
    {
        this.mor = mor;
    }

    public String getVMSnapshot()
    {
        return vmSnapshot;
    }

    public void setVMSnapshot(String vmSnapshot)
    {
        this.vmSnapshot = vmSnapshot;
    }

    @Override
    public String getVCenterUri()
    {
        return vCenterUri;
    }

    public void setVCenterUri(String vCenterUri)
    {
        this.vCenterUri = vCenterUri;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPathType()
    {
        return pathType;
    }

    public void setPathType(String pathType)
    {
        this.pathType = pathType;
    }

    public String getVmxPath()
    {
        return vmxPath;
    }

    public void setVmxPath(String vmxPath)
    {
        this.vmxPath = vmxPath;
    }

    /**
     * Derives the datacenter from path and pathType when both are known, and otherwise returns the
     * name stored by the target-VM constructor, which is null for catalog-built VMs without a
     * path.
     */
    public String getDatacenter()
    {
        if (path != null && pathType != null)
        {
            // get from path and pathType
            VMPath vmPath = new VMPath(path, pathType);
            return vmPath.getDatacenter();
        }

        // otherwise use the stored datacenter name
        return datacenterName;
    }

    /**
     * Unlike getDatacenter, this always goes through VMPath, with no check for a null path or
     * pathType.
     */
    public String getVMFolderPath()
    {
        VMPath vmPath = new VMPath(path, pathType);
        return vmPath.getVMFolderPath();
    }

    /**
     * Strips the datastore prefix, preferring the CBT source vmx when one is set. Example: "[ds1]
     * web/web.vmx" finds "] " at 4, starts at 6 and returns "web/web.vmx".
     */
    public String getVmxPathWithoutDatastore()
    {
        String path = (cbtSourceVmx != null) ? cbtSourceVmx : vmxPath;
        int begin = path.indexOf(DATASTORE_END_TOKEN) + DATASTORE_END_TOKEN.length();
        return path.substring(begin);
    }

    /**
     * Returns the text between "[" and "] ". Example: "[ds1] web/web.vmx" gives begin 1 and end 4,
     * so the result is "ds1".
     */
    public String getVmxDatastore()
    {
        int begin = vmxPath.indexOf(DATASTORE_BEGIN_TOKEN) + DATASTORE_BEGIN_TOKEN.length();
        int end = vmxPath.indexOf(DATASTORE_END_TOKEN);
        return vmxPath.substring(begin, end);
    }


    public String getDatacenterName()
    {
        return datacenterName;
    }

    public void setDatacenterName(String datacenterName)
    {
        this.datacenterName = datacenterName;
    }

    public String getResourcePool()
    {
        return resourcePool;
    }

    public void setResourcePool(String resourcePool)
    {
        this.resourcePool = resourcePool;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Keeps the digits after the first "vmx-". Example: "vmx-13" sets 13. A null string, a string
     * without the prefix, or a non-numeric rest leaves the current version unchanged.
     */
    public void setVersion(String version)
    {
        final String VERSION_PREFIX = "vmx-";

        if (version != null)
        {
            int i = version.indexOf(VERSION_PREFIX);
            if (i != -1)
            {
                try
                {
                    this.version = Integer.parseInt(version.substring(i + VERSION_PREFIX.length()));
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
    }

    /**
     * The second parameter is not read; it only sets this overload apart from setVersion(String).
     */
    public void setVersion(int version, int dummy)
    {
        this.version = version;
    }

    public String getCbtBackupVmx()
    {
        return cbtBackupVmx;
    }

    public void setCbtBackupVmx(String backupVmx)
    {
        this.cbtBackupVmx = backupVmx;
    }

    public String getCbtSourceVmx()
    {
        return cbtSourceVmx;
    }

    public void setCbtSourceVmx(String sourceVmx)
    {
        this.cbtSourceVmx = sourceVmx;
    }

    public String getCbtBackupVmxf()
    {
        return cbtBackupVmxf;
    }

    public void setCbtBackupVmxf(String backupVmxf)
    {
        this.cbtBackupVmxf = backupVmxf;
    }

    public String getCbtSourceVmxf()
    {
        return cbtSourceVmxf;
    }

    public void setCbtSourceVmxf(String sourceVmxf)
    {
        this.cbtSourceVmxf = sourceVmxf;
    }

    /**
     * Source and target VM URI lists are always fresh empty lists for this type, and their setters
     * ignore the argument.
     */
    @Override
    public List<String> getTargetVmUris()
    {
        return new ArrayList<String>();
    }

    @Override
    public void setTargetVmUris(List<String> vmUris)
    {
    }

    @Override
    public List<String> getSourceVmUris()
    {
        return new ArrayList<String>();
    }

    @Override
    public void setSourceVmUris(List<String> vmUris)
    {
    }

    /**
     * Wraps each stored URI in a new CatalogObjectInfo in the same order; the list is rebuilt on
     * every call, and datastoreUris must be set.
     */
    @Override
    public List<CatalogObjectInfo> getDatastoreUris()
    {
        List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>(datastoreUris.size());
        for (String datastoreUri : datastoreUris)
            list.add(new CatalogObjectInfo(datastoreUri));
        return list;
    }

    /**
     * The int argument is not read; this overload returns the stored string list itself, so
     * changes to it change the VM.
     */
    public List<String> getDatastoreUris(int dummy)
    {
        return datastoreUris;
    }

    public void setDatastoreUris(List<String> datastoreUris)
    {
        this.datastoreUris = datastoreUris;
    }

    /**
     * Resolves each datastore URI with this VM's protection method, keeping order and any null the
     * job context returns.
     */
    public List<Datastore> getDatastores(VMwareNetAppJobContext vnajc)
    {
        List<Datastore> dss = new ArrayList<Datastore>(datastoreUris.size());

        for (String datastore : datastoreUris)
            dss.add(vnajc.getDatastore(datastore, pm));

        return dss;
    }

    public List<String> getSkippedDataStores()
    {
        return skippedDataStores;
    }

    public void setSkippedDataStores(List<String> skippedDataStores)
    {
        this.skippedDataStores = skippedDataStores;
    }

    /**
     * Finds the live source VM by the cataloged uuid and instance uuid.
     */
    public VMwareVM getVMwareVM(VMwareContext vc)
    {
        return vc.getVMwareVM(uuid, instanceUuid);
    }

    /**
     * Same wrapping as getDatastoreUris, applied to the virtual disk URIs.
     */
    @Override
    public List<CatalogObjectInfo> getVDiskUris()
    {
        List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>(vdiskUris.size());
        for (String vdiskUri : vdiskUris)
            list.add(new CatalogObjectInfo(vdiskUri));
        return list;
    }

    public List<String> getVDiskUris(int dummy)
    {
        return vdiskUris;
    }

    /**
     * Collects the non-null recovery and test network URIs of every target NIC in NIC order; URIs
     * shared by several NICs appear once per occurrence.
     */
    @Override
    public List<String> getNetworkUris()
    {
        List<String> networkUris = new ArrayList<String>();

        for (Target.Nic nic : getTarget().getNics())
        {
            String recovery = nic.getRecoveryNetworkUri();
            String test = nic.getTestNetworkUri();

            if (recovery != null)
                networkUris.add(recovery);
            if (test != null)
                networkUris.add(test);
        }

        return networkUris;
    }

    /**
     * Replaces every recovery or test network URI equal to oldNetworkUri; other NICs and null URIs
     * are left as they are.
     */
    @Override
    public void updateNetworkUri(String oldNetworkUri, String newNetworkUri)
    {
        for (Target.Nic nic : getTarget().getNics())
        {
            String recovery = nic.getRecoveryNetworkUri();
            if ((recovery != null) && (recovery.equals(oldNetworkUri)))
                nic.setRecoveryNetworkUri(newNetworkUri);

            String test = nic.getTestNetworkUri();
            if ((test != null) && (test.equals(oldNetworkUri)))
                nic.setTestNetworkUri(newNetworkUri);
        }
    }

    /**
     * Target proxy VM URIs are ignored by this type.
     */
    @Override
    public void setTargetProxyVmUris(List<String> proxyVmUris)
    {
    }

    @Override
    public ProtectionMethod getProtectionMethod()
    {
        return pm;
    }

    public void setProtectionMethod(ProtectionMethod pm)
    {
        this.pm = pm;
    }

    public void setVDiskUris(List<String> vdiskUris)
    {
        this.vdiskUris = vdiskUris;
    }

    /**
     * Resolves every vdisk URI, keeping whatever the job context returns for each, including null.
     */
    public List<Vmdk> getVDisks(VMwareNetAppJobContext vnajc)
    {
        List<Vmdk> vdisks = new ArrayList<Vmdk>(vdiskUris.size());

        for (String vdiskUri : vdiskUris)
            vdisks.add(vnajc.getVmdk(vdiskUri));

        return vdisks;
    }

    /**
     * Unlike getVDisks, URIs that do not resolve to a raw volume are left out, so the result can
     * be shorter than the vdisk list.
     */
    public List<RawVolume> getRawVolumes(VMwareNetAppJobContext vnajc)
    {
        List<RawVolume> vols = new ArrayList<RawVolume>();

        for (String vdiskUri : vdiskUris)
        {
            RawVolume vol = vnajc.getRawVolume(vdiskUri);
            if (vol != null)
                vols.add(vol);
        }

        return vols;
    }

    public String getVAppUri()
    {
        return vAppUri;
    }

    public void setVAppUri(String vAppUri)
    {
        this.vAppUri = vAppUri;
    }

    @Override
    public String getRecoveryPointUri()
    {
        return recoveryPointUri;
    }

    public void setRecoveryPointUri(String recoveryPoint)
    {
        this.recoveryPointUri = recoveryPoint;
    }

    /**
     * VMs never report a temporary recovery point and so have no temporary volumes to list.
     */
    @Override
    public boolean isTemporaryRecoveryPoint()
    {
        return false;
    }

    @Override
    public List<Volume> getTemporaryVolumes(VMwareNetAppJobContext vnajc)
    {
        return new ArrayList<Volume>();
    }

    public boolean isRelocated()
    {
        return isRelocated;
    }

    public void setRelocated(boolean isRelocated)
    {
        this.isRelocated = isRelocated;
    }

    public boolean isReadyToRelocate()
    {
        return isReadyToRelocate;
    }

    public void setReadyToRelocate(boolean isReadyToRelocate)
    {
        this.isReadyToRelocate = isReadyToRelocate;
    }

    public boolean isOverwritten()
    {
        return isOverwritten;
    }

    public void setOverwritten(boolean isOverwritten)
    {
        this.isOverwritten = isOverwritten;
    }

    public Target getTarget()
    {
        return target;
    }

    public void setTarget(Target target)
    {
        this.target = target;
    }

    public Mounted getMounted()
    {
        return mounted;
    }

    public void setMounted(Mounted mounted)
    {
        this.mounted = mounted;
    }

    /**
     * A VM counts as loaded once it has a uuid; the one-argument constructor leaves it null.
     */
    public boolean isLoaded()
    {
        return getUuid() != null;
    }

    public String getFcmId()
    {
        return fcmId;
    }

    public void setFcmId(String fcmId)
    {
        this.fcmId = fcmId;
    }

    /**
     * Example: "" or null give false; any non-empty id gives true.
     */
    public boolean isFcm()
    {
        return (fcmId != null) && (fcmId.isEmpty() == false);
    }

    /**
     * True when the VM's vCenter URI is not the same as the local vCenter's URI according to
     * Util.isSameUri.
     */
    public boolean isDifferentVCenter(VMwareNetAppJobContext vnajc)
    {
        VCenter vcenter = vnajc.getLocalVCenter();
        return !Util.isSameUri(vcenter.getUri(), vCenterUri);
    }

    /**
     * Builds a map from each current datastore MOR to its vMotion destination MOR, using "" when
     * no destination exists. Non-vVol datastores use their mounted copy; vVol datastores all map
     * through the VM's own config datastore, which is fetched once and recorded once. mounted must
     * be set, since the log line reads the mounted VM's name.
     */
    public Map<String, String> getVMotionDatastoreMap(VMwareNetAppJobContext vnajc, VMwareContext vc)
    {
        Map<String, String> datastoreMors = new HashMap<String, String>();
        VMwareDatastore configDs = null;

        LogUtil.jobLog(logger,
                       "vMotion datastore mapping for VM (" + getMounted().getVMwareVM(vc).getName() + "):");

        for (Datastore datastore : getDatastores(vnajc))
        {
            VMwareDatastore oldDS;
            // All vVol datastores of the VM share the config datastore, so its MOR is added only
            // for the first vVol entry and later ones are skipped.
            if (datastore.isVVol())
            {
                if (configDs == null)
                {
                    // A failed lookup is logged as a warning and leaves configDs null for this
                    // entry; the next vVol entry tries the lookup again.
                    try
                    {
                        configDs = mounted.getVMwareVM(vc).getDatastore();
                    }
                    catch (VMwareCreateSessionException | VMwareGetDatastoreException e)
                    {
                        LogUtil.jobLogWarn(logger, "Failed to get datastore of vm " + name);
                        logger.info(e.getLocalizedMessage(), e);
                    }
                }
                oldDS = configDs;
                if (datastoreMors.containsKey(oldDS.getMor()))
                    continue;
            }
            else
            {
                oldDS = datastore.getMounted().getVMwareDatastore(vc);
            }

            // The destination is chosen by the target datastore for this VM's source URI; null
            // means no usable destination.
            VMwareDatastore newDS = datastore.getTarget().getVMwareRrpDatastore(vc, getSourceUri());

            if (newDS == null)
            {
                LogUtil.jobLogWarn(logger,
                                   "No available vMotion destination for datastore (" + oldDS.getName() +
                                   ") original name (" + datastore.getName() + ").");
                // The empty string marks a datastore with no destination while still listing it in
                // the map.
                datastoreMors.put(oldDS.getMor(), "");
            }
            else
            {
                LogUtil.jobLog(logger,
                               "Datastore (" + oldDS.getName() + ") to datastore (" + newDS.getName() + ").");
                datastoreMors.put(oldDS.getMor(), newDS.getMor());
            }
        }
        return datastoreMors;
    }

    /**
     * Uses the datacenter derived from the source path or stored name, unlike
     * Target.getVMwareDatacenter, which uses the ESX host's datacenter.
     */
    public VMwareDatacenter getVMwareDatacenter(VMwareNetAppJobContext vnajc, VMwareContext vc)
    {
        return vc.getVmwareDatacenter(vnajc.getLocalVCenter().getNodeId(), getDatacenter());
    }

    /**
     * A VM contributes no secondary sources.
     */
    @Override
    public List<VMwareNetAppJobContext.Source> getSecondarySources(VMwareNetAppJobContext vnajc)
    {
        return new ArrayList<VMwareNetAppJobContext.Source>();
    }

    /**
     * Registers the VM under its URI as depending on each datastore key (URI plus protection
     * method) and on its vApp URI; the set drops duplicate keys. A VM with neither still
     * registers, with an empty set.
     */
    @Override
    public void addDependency(VMwareNetAppJobContext vjc)
    {
        Set<String> dependencies = new HashSet<String>();

        if (datastoreUris != null)
            for (String datastoreUri : datastoreUris)
                dependencies.add(Datastore.getKey(datastoreUri, pm));

        if (vAppUri != null)
            dependencies.add(vAppUri);

        // Source VMs (non-null sourceUri) pass true when the job is not set to continue on error;
        // other VMs pass null.
        vjc.addDependency(getDependencyKey(),
                          dependencies,
                          (sourceUri != null) ? !vjc.isContinueOnError() : null);
    }

    public String getDependencyKey()
    {
        return getUri();
    }

    public String getEsxHostName()
    {
        return esxHostName;
    }

    public void setEsxHostName(String esxHostName)
    {
        this.esxHostName = esxHostName;
    }

    public String getEsxHostUri()
    {
        return esxHostUri;
    }

    public void setEsxHostUri(String esxHostUri)
    {
        this.esxHostUri = esxHostUri;
    }

    public List<VM.GuestNicConfiguration> getGuestNicConfigurations()
    {
        return guestNicConfigurations;
    }

    /**
     * The int argument is not read; this overload replaces the whole list, unlike the catalog
     * overload, which appends built entries.
     */
    public void setGuestNicConfigurations(List<VM.GuestNicConfiguration> guestNicConfigurations, int dummy)
    {
        this.guestNicConfigurations = guestNicConfigurations;
    }

    public boolean isCatalogOnly()
    {
        return isCatalogOnly;
    }

    public void setCatalogOnly(boolean isCatalogOnly)
    {
        this.isCatalogOnly = isCatalogOnly;
    }

    /**
     * Removal is delegated entirely to the job context.
     */
    @Override
    public void remove(JobsessionContext jc, VMwareNetAppJobContext vnajc)
    {
        vnajc.removeVM(this);
    }

    public boolean isTemplate()
    {
        return isTemplate;
    }

    public void setTemplate(boolean isTemplate)
    {
        this.isTemplate = isTemplate;
    }

    public boolean isSource()
    {
        return isSource;
    }

    public void setSource(boolean isSource)
    {
        this.isSource = isSource;
    }

    public boolean isOnVVol()
    {
        return isOnVVol;
    }

    public String getVmxData()
    {
        return vmxData;
    }

    public String getVmxfData()
    {
        return vmxfData;
    }

    /**
     * Delimiters of the "[datastore] path" form of a vmx path; the end token includes the space,
     * so the relative path starts right after it.
     */
    private static final String DATASTORE_BEGIN_TOKEN = "[";
    private static final String DATASTORE_END_TOKEN = "] ";

    /**
     * Extra-config key and the four mode values it can hold: production, clone, test and ldiv.
     */
    public static final String EXTRA_CONFIG_VM_MODE = "catalogic.vm.mode";
    public static final String EXTRA_CONFIG_VM_MODE_PRODUCTION = "production";
    public static final String EXTRA_CONFIG_VM_MODE_CLONE = "clone";
    public static final String EXTRA_CONFIG_VM_MODE_TEST = "test";
    public static final String EXTRA_CONFIG_VM_MODE_LDIV = "ldiv";
}
