/*
 * Builds, for one vCenter URL, an in-memory catalog tree of the resources a protection job covered
 * and returns it to the caller. buildCatalogTree reads per-vCenter sets from the job session and
 * resolves the vCenter's key and site. It then creates a root node and hangs datastores, VMs (with
 * their disks and NICs), networks and ESX hosts under it, creating folder-path nodes from metadata
 * paths as needed. Four passes then push snapshot ids from VM and datastore nodes into ancestor
 * protection info, and a last pass marks the nodes named by the job's selection paths. Every step
 * reads or writes instance fields, so the calls must run in the order buildCatalogTree makes them.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.VsphereNode;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VssBackupDocMetadata;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.utility.Tree;
import com.melrotra.dp.xsb.commons.utility.TreeNode;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNetwork;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNicAndNetworkInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.SourceSelection;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VsphereData;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so the per-run state held
 * in the fields below is not shared between callers that obtain their own bean.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class CatalogTreeBuilder {

    private static final Logger logger = LoggerFactory.getLogger(CatalogTreeBuilder.class);

    @Autowired
    private VsphereClient vSphereClient;

    @Autowired
    Association association;

    @Autowired
    private EnumMessageSource messageSource;
    /**
     * Supplies the vSphere node record for the vCenter URL and the source selection for each
     * folder-path segment.
     */
    @Autowired
    private VmwareNetappProtectionProviderUtils utils;

    /**
     * Key used to pick this vCenter's entry out of every per-vCenter map in the job session, and
     * base of the URLs built by getChildDataUrl.
     */
    private String vCenterUrl;

    /**
     * In-policy VMs, ESX hosts and in-policy datastores for this vCenter, taken from the job
     * session by getJobProperties.
     */
    private Set<SourceVmInfo>                    sourceVms;
    private Set<VsphereHost>                     esxHosts;
    private Set<SourceVmInfo.DatastoreInfo>      sourceDatastores;
    /**
     * VMs whose SQL application logs should be truncated; filled by addApplicationsForVm and
     * exposed through getVmsToTruncateLogs.
     */
    private Set<SourceVmInfo>                    vmsToTruncateLogs;

    /**
     * VMs and datastores outside the policy; they are cataloged with resourcesFromPolicy false, so
     * they get no protection info.
     */
    private Set<SourceVmInfo>                    vmsOutsidePolicy;

    private Set<SourceVmInfo.DatastoreInfo>      datastoresOutsidePolicy;

    /**
     * The tree being built; its root is set by createRootElement and every add method attaches
     * below it.
     */
    private Tree<VsphereData>                    catalogTree;

    /**
     * Unique id of the vCenter node, upper-cased, stamped on every cataloged object as its
     * provider unique id and used as the root's primary key.
     */
    private String vspherePK;

    private UserContext userId;

    private String siteId;

    private String provNodeId;

    /**
     * Selection paths keyed by vCenter URL; makeSelections marks the nodes these paths name.
     */
    private Map<String, Set<String>>                             allSelectionPaths;

    private String recoveryPointPk;
    /**
     * Mode switch read by getProtectionInfo(boolean, String): true while in-policy resources are
     * added, false for the rest, in which case objects get null protection info.
     */
    private boolean resourcesFromPolicy;
    /**
     * Policy-wide protection info whose names, labels and time are copied into every protection
     * info built in policy mode.
     */
    private ProtectionInfo policyProtectionInfo;

    /**
     * Networks seen on in-policy VM NICs, keyed by network primary key so a network shared by
     * several VMs is added to the tree once.
     */
    private Map<String, VsphereNetwork>          virtualNetworks;
    /**
     * Per-datastore id arrays keyed by datastore primary key, recorded by addProtectedDatastore
     * and read back when a virtual disk on that datastore is added.
     */
    private Map<String, String[]>                datastoreSnapshotIds;
    private Map<String, String[]>                datastoreFlashCopyIds;
    private Map<String, ProtectionInfo.StorageSnapshotInfo[]> datastoreStorageSnapshotIds;
    private Map<String, String[]>                datastoreCloudStorageGatewaySnapshotIds;
    /**
     * Overwritten on every policy-mode call of getProtectionInfo(boolean, String), so it holds the
     * result for the last call only.
     */
    private boolean isIncrementalsSnapshot = false;

    private TaskContext taskContext;

    /**
     * Runs every build step in a fixed order: the vCenter key and site must exist before the root
     * node is made, every node must exist before the id passes and the selection pass walk the
     * tree, and datastores are added before VMs so disks can look up their datastore's ids.
     */
    public Tree<VsphereData> buildCatalogTree(String vCenterUrl, TaskContext taskContext, String recoveryPointPk) {
        this.vCenterUrl = vCenterUrl;
        this.recoveryPointPk = recoveryPointPk;
        this.taskContext = taskContext;

        // This user context is passed to each vSphere node and selection lookup made while
        // building.
        userId = taskContext.getJobsessionContext().getRunAsUserContext();

        init();
        getJobProperties(vCenterUrl, taskContext);
        // Must run before createRootElement, which reads vspherePK through getVSphereNodeInfo.
        getVCenterPrimaryKeyAndSiteId();
        createRootElement();
        createChildren();
        // These four passes only change protection info of nodes already in the tree; their
        // returned sets are discarded.
        populateSnapshotIds();
        populateFlashcopyIds();
        populateStorageSnapshotIds();
        populateCloudStorageGatewaySnapshotIds();
        // Runs last so that a selected node's whole subtree, including VMs and disks, is already
        // present when it is marked.
        makeSelections();

        return catalogTree;
    }


    /**
     * Holds values only after buildCatalogTree has run; init replaces the set at the start of each
     * build.
     */
    public Set<SourceVmInfo> getVmsToTruncateLogs() {
        return vmsToTruncateLogs;
    }

    /**
     * Resets the per-build collections so a second build on the same instance does not see earlier
     * nodes, networks or datastore ids.
     */
    private void init() {
        catalogTree = new Tree<>();
        vmsToTruncateLogs = new HashSet<>();
        virtualNetworks = new HashMap<>();
        datastoreSnapshotIds = new HashMap<>();
        datastoreFlashCopyIds = new HashMap<>();
        datastoreStorageSnapshotIds = new HashMap<>();
        datastoreCloudStorageGatewaySnapshotIds = new HashMap<>();

    }

    /**
     * Each job-session property is a map keyed by vCenter URL. The source VM and source datastore
     * maps are read without null checks, so they must be present; ESX hosts and the two
     * outside-policy maps are optional. A missing entry for this vCenter leaves the matching field
     * null, which the create methods skip.
     */
    private void getJobProperties(String vCenterUrl, TaskContext taskContext) {
        allSelectionPaths =
                (Map<String, Set<String>>)taskContext.getJobsessionContext().getProperty("SOURCE_SELECTION_PATHS");

        // The casts are unchecked; a property holding another type fails only when its values are
        // used.
        Map<String,Set<SourceVmInfo>> allProtectedVms =
                (Map<String, Set<SourceVmInfo>>)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");

        sourceVms = allProtectedVms.get(vCenterUrl);

        Map<String,Set<VsphereHost>> allEsxHosts =
                (Map<String, Set<VsphereHost>>)taskContext.getJobsessionContext().getProperty("ESX_HOSTS");

        esxHosts = allEsxHosts == null ? null : allEsxHosts.get(vCenterUrl);

        Map<String,Set<SourceVmInfo.DatastoreInfo>> allProtectedDatastores =
                (Map<String, Set<SourceVmInfo.DatastoreInfo>>)taskContext.getJobsessionContext().getProperty("SOURCE_DATASTORES");

        sourceDatastores = allProtectedDatastores.get(vCenterUrl);

        policyProtectionInfo = (ProtectionInfo)taskContext.getJobsessionContext().getProperty("PROTECTION_INFO");

        Map<String,Set<SourceVmInfo>> allVmsOutsidePolicy =
                (Map<String, Set<SourceVmInfo>>)taskContext.getJobsessionContext().getProperty("VMS_NOT_IN_POLICY");

        if (allVmsOutsidePolicy != null) {
            vmsOutsidePolicy = allVmsOutsidePolicy.get(vCenterUrl);
        }

        Map<String,Set<SourceVmInfo.DatastoreInfo>> allDatastoresOutsidePolicy =
                (Map<String, Set<SourceVmInfo.DatastoreInfo>>)taskContext.getJobsessionContext().getProperty("DATASTORES_NOT_IN_POLICY");

        if (allDatastoresOutsidePolicy != null) {
            datastoresOutsidePolicy = allDatastoresOutsidePolicy.get(vCenterUrl);
        }

    }

    /**
     * Policy datastores go in before policy VMs so their snapshot ids are recorded when the VMs'
     * disks are added. Outside-policy VMs are added before outside-policy datastores, so their
     * disks find only ids recorded earlier, and with policy mode off outside-policy datastores
     * record none.
     */
    private void createChildren() {

        resourcesFromPolicy = true;

        if (sourceDatastores != null) {
            createDatastoreChildren(sourceDatastores);
        }

        if (sourceVms != null) {
            createVmChildren(sourceVms);
        }

        // Runs while policy mode is still on and after the policy VMs, so only networks gathered
        // from those VMs' NICs are placed in the tree; networks added to the map later stay out of
        // it.
        createVirtualNetworksChildren();

        // From here on getProtectionInfo returns null, so the outside-policy VMs, their disks and
        // NICs, and the folder-path nodes created for them carry no protection info.
        resourcesFromPolicy = false;

        if (vmsOutsidePolicy != null) {
            createVmChildren(vmsOutsidePolicy);
        }

        if (datastoresOutsidePolicy != null) {
            createDatastoreChildren(datastoresOutsidePolicy);
        }

        createEsxHostChildren();
    }

    /**
     * Hosts hang directly under the root and get no protection info.
     */
    private void createEsxHostChildren() {
        if (esxHosts == null) {
            return;
        }
        for (VsphereHost esxHost : esxHosts) {
            addEsxHost(esxHost, catalogTree.getRootElement(), true);
        }
    }

    /**
     * For each VM: find or create its folder-path parent, add the VM node, then its disks and NICs
     * under it, and scan for applications unless the source VMs come from another policy.
     */
    private void createVmChildren(Set<SourceVmInfo> vms) {
        if (vms == null) {
            return;
        }
        for (SourceVmInfo vmInfo : vms) {

            // A skipped VM gets no node, so its disks, NICs and networks are left out as well.
            if (vmInfo.isDoNotCatalog()) {
                logger.info("Skipping vm " + vmInfo.getName() + " from cataloging");
                continue;
            }

            TreeNode<VsphereData> parent = getParentForVm(vmInfo);
            TreeNode<VsphereData> vmNode = addProtectedVm(vmInfo, parent);

            addVDisksToVm(vmInfo, vmNode);
            addVNicsAndNetworks(vmInfo, vmNode);
            if (!isApplicationProtectionPolicy()) {
                addApplicationsForVm(vmInfo, vmNode);
            }
        }
    }

    /**
     * Depends only on the task context, so the answer is the same for every VM in a build.
     */
    private boolean isApplicationProtectionPolicy() {
        return ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext);
    }

    /**
     * Disks are attached in the order getVirtualDisks returns them; each reads its datastore's ids
     * from the maps filled by addProtectedDatastore.
     */
    private void addVDisksToVm(SourceVmInfo vmInfo, TreeNode<VsphereData> vmNode) {
        for (VsphereVDisk vDisk : vmInfo.getVirtualDisks()) {

            addProtectedVDisk(vDisk, vmNode, vmInfo);

        }
    }

    /**
     * NICs become children of the VM node; networks are only gathered here and are attached to the
     * root later by createVirtualNetworksChildren.
     */
    private void addVNicsAndNetworks(SourceVmInfo vmInfo, TreeNode<VsphereData> vmNode) {

        for (VsphereVNicAndNetworkInfo vNicAndNetwork : vmInfo.getVirtualNicAndNetworks()) {

            VsphereVNIC vNic = vNicAndNetwork.getVNic();
            VsphereNetwork vNetwork = vNicAndNetwork.getNetwork();

            // Set the Network RBAC Path Id to the same as the VM's Path Id
            vNic.setRbacPathId(vmInfo.getVsphereVM().getRbacPathId());

            // A network shared by several VMs takes the RBAC path id of the last VM processed,
            // because the map entry below is replaced each time.
            vNetwork.setRbacPathId(vmInfo.getVsphereVM().getRbacPathId());


            addProtectedVNic(vNic, vmNode, vmInfo.isProtected());


            virtualNetworks.put(vNetwork.getPrimaryKey(), vNetwork);

        }
    }

    /**
     * Networks are attached to the root with protectionStatus true, so in policy mode each one
     * gets the recovery point.
     */
    private void createVirtualNetworksChildren() {

        for (Map.Entry<String, VsphereNetwork> networkEntry : virtualNetworks.entrySet()) {
            VsphereNetwork network = networkEntry.getValue();

            addProtectedNetwork(network, catalogTree.getRootElement(), true);
        }
    }

    /**
     * Keeps everything before the last separator, e.g. "/m/a/manifest" on a "/" system gives
     * "/m/a"; a name with no separator makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    private String getUnZipFolder(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf(File.separator));
    }

    /**
     * Datastores are attached under the node their metadata path leads to; a datastore marked
     * doNotCatalog is logged and left out.
     */
    private void createDatastoreChildren(Set<SourceVmInfo.DatastoreInfo> datastores) {
        if (datastores == null) {
            return;
        }
        for (SourceVmInfo.DatastoreInfo dsInfo : datastores) {

            if (dsInfo.isDoNotCatalog()) {
                logger.info("Skipping datastore " + dsInfo.getDatastoreName() + " from cataloging");
                continue;
            }

            TreeNode<VsphereData> parent = getParentForDatastore(dsInfo);
            addProtectedDatastore(dsInfo, parent);
        }
    }

    /**
     * Splits the metadata path on "/" and skips element 0, which is the part before the first
     * slash. For "/datacenter:dc1/folder:f2" it finds or creates "datacenter:dc1" under the root,
     * then "folder:f2" below it, and returns the last node. A null path returns the root. New
     * nodes get their data object from populateChildData, so every segment must contain a ':'.
     */
    private TreeNode<VsphereData> getParentForDatastore(SourceVmInfo.DatastoreInfo dsInfo) {
        String path = dsInfo.getMetadataPath();
        if (path == null) {
            return catalogTree.getRootElement();
        }
        String[] paths = path.split("/");
        TreeNode<VsphereData> current = catalogTree.getRootElement();
        for (int i = 1; i < paths.length; i++) {
            VsphereData data = new VsphereData();
            data.setName(paths[i]);
            // The probe carries only the segment name; whether an existing child is matched
            // depends on how getChild compares it.
            TreeNode<VsphereData> child = current.getChild(data);
            if (child == null) {
                child = new TreeNode<VsphereData>(data);
                current.addChild(child);
                // The parent's data object must be set, which holds for the root and for nodes
                // made here because populateChildData runs right after each addChild.
                String parentPk = current.getData().getObj().getPrimaryKey();
                populateChildData(data, parentPk);
            }
            current = child;
        }
        return current;
    }

    /**
     * Same walk as getParentForDatastore, so datastores and VMs with a shared path prefix end up
     * under the same folder nodes; changing one walk without the other would split them.
     */
    private TreeNode<VsphereData> getParentForVm(SourceVmInfo vmInfo) {
        String path = vmInfo.getMetadataPath();
        if (path == null) {
            return catalogTree.getRootElement();
        }
        String[] paths = path.split("/");
        TreeNode<VsphereData> current = catalogTree.getRootElement();
        for (int i = 1; i < paths.length; i++) {
            VsphereData data = new VsphereData();
            data.setName(paths[i]);
            TreeNode<VsphereData> child = current.getChild(data);
            if (child == null) {
                child = new TreeNode<VsphereData>(data);
                current.addChild(child);
                String parentPk = current.getData().getObj().getPrimaryKey();
                populateChildData(data, parentPk);
            }
            current = child;
        }
        return current;
    }

    /**
     * Each selection path names one node; that node and its whole subtree are marked. A
     * single-segment path starting with "vsphere" selects the entire tree. Otherwise segments from
     * index 1 are followed from the root, e.g. "vsphere:n/datacenter:dc1" walks to
     * "datacenter:dc1". allSelectionPaths must be non-null; only this vCenter's entry is read.
     */
    private void makeSelections() {
        Set<String> selectionPaths = allSelectionPaths.get(vCenterUrl);
        if (selectionPaths == null) {
            return;
        }
        selectionLoop:
        for (String path : selectionPaths) {
            String[] paths = path.split("/");
            TreeNode<VsphereData> current = catalogTree.getRootElement();
            if ((paths.length == 1) && paths[0].startsWith("vsphere")) {
                makeNodeAndChildrenSelected(current);
                continue;
            }
            for (int i = 1; i < paths.length; i++) {
                VsphereData data = new VsphereData();
                data.setName(paths[i]);
                TreeNode<VsphereData> child = current.getChild(data);
                if (child == null) {
                    // A path naming a node that is not in the tree is dropped without marking
                    // anything, and the next path is tried.
                    continue selectionLoop;
                }
                current = child;
            }
            makeNodeAndChildrenSelected(current);
        }
    }

    /**
     * Recursion depth equals the subtree height, which is bounded by the folder depth plus the VM
     * and disk levels.
     */
    private void makeNodeAndChildrenSelected(TreeNode<VsphereData> node) {
        node.getData().setSelected(true);
        for (TreeNode<VsphereData> child : node.getChildren()) {
            makeNodeAndChildrenSelected(child);
        }
    }

    private void populateSnapshotIds() {
        TreeNode<VsphereData> root = catalogTree.getRootElement();
        getSnapshotIds(root);
    }

    private void populateFlashcopyIds() {
        TreeNode<VsphereData> root = catalogTree.getRootElement();
        getFlashCopyIds(root);
    }

    private void populateStorageSnapshotIds() {
        TreeNode<VsphereData> root = catalogTree.getRootElement();
        getStorageSnapshots(root);
    }

    private void populateCloudStorageGatewaySnapshotIds() {
        TreeNode<VsphereData> root = catalogTree.getRootElement();
        getCloudStorageGatewaySnapshotIds(root);
    }

    /**
     * A VM or datastore node returns the ids from its own protection info and its children are not
     * visited, so disks and NICs are skipped. Any other node unions its children's sets and writes
     * each child's non-empty set into that child's protection info if it has one. For a folder
     * holding VMs with {s1,s2} and {s2,s3}, the folder's caller writes [s1,s2,s3] into the folder;
     * the root's own info is not written.
     */
    private Set<String> getSnapshotIds(TreeNode<VsphereData> node) {
        Set<String> snapshotIds = new HashSet<>();
        DTOProviderBase provObj = node.getData().getObj();
        if ((provObj instanceof VsphereVM) || (provObj instanceof VsphereDatastore)) {
            ProtectionInfo protectionInfo = provObj.getProtectionInfo();
            if ((protectionInfo != null) && (protectionInfo.getSnapshotIds() != null)) {
                for (String snapshotId : protectionInfo.getSnapshotIds()) {
                    snapshotIds.add(snapshotId);
                }
            }
        } else {
            List<TreeNode<VsphereData>> children = node.getChildren();
            for (TreeNode<VsphereData> child : children) {
                Set<String> childSnapshotIds = getSnapshotIds(child);
                if ((childSnapshotIds != null) && (childSnapshotIds.size() != 0)) {
                    DTOProviderBase providerObj = child.getData().getObj();
                    if (providerObj != null && providerObj.getProtectionInfo() != null) {
                        ProtectionInfo protectionInfo = providerObj.getProtectionInfo();
                        // Array order follows HashSet iteration, so it is not stable between runs.
                        protectionInfo.setSnapshotIds(childSnapshotIds.toArray(new String[childSnapshotIds.size()]));
                    }
                    snapshotIds.addAll(childSnapshotIds);
                }
            }
        }
        return snapshotIds;
    }

    /**
     * Leaves add no ids and other nodes only union their children's sets, so this walk writes
     * nothing into any protection info.
     */
    private Set<String> getFlashCopyIds(TreeNode<VsphereData> node) {
        Set<String> flashCopyIds = new HashSet<>();
        DTOProviderBase provObj = node.getData().getObj();
        if ((provObj instanceof VsphereVM) || (provObj instanceof VsphereDatastore)) {
            // VMs and datastores contribute no flash copy ids.
        } else {
            List<TreeNode<VsphereData>> children = node.getChildren();
            for (TreeNode<VsphereData> child : children) {
                Set<String> childFlashCopyIds = getFlashCopyIds(child);
                if ((childFlashCopyIds != null) && (childFlashCopyIds.size() != 0)) {
                    flashCopyIds.addAll(childFlashCopyIds);
                }
            }
        }
        return flashCopyIds;
    }

    /**
     * Same walk as getSnapshotIds for storage snapshot records; duplicates are merged only as far
     * as StorageSnapshotInfo equality allows.
     */
    private Set<ProtectionInfo.StorageSnapshotInfo> getStorageSnapshots(TreeNode<VsphereData> node) {
        Set<ProtectionInfo.StorageSnapshotInfo> storageSnapshotIds = new HashSet<>();

        DTOProviderBase provObj = node.getData().getObj();
        if ((provObj instanceof VsphereVM) || (provObj instanceof VsphereDatastore)) {
            ProtectionInfo protectionInfo = provObj.getProtectionInfo();
            if ((protectionInfo != null) && (protectionInfo.getStorageSnapshots() != null)) {
                for (ProtectionInfo.StorageSnapshotInfo storageSnapshotId : protectionInfo.getStorageSnapshots()) {
                    storageSnapshotIds.add(storageSnapshotId);
                }
            }
        } else {
            List<TreeNode<VsphereData>> children = node.getChildren();
            for (TreeNode<VsphereData> child : children) {
                Set<ProtectionInfo.StorageSnapshotInfo> childStorageSnapshotCopyIds = getStorageSnapshots(child);
                if ((childStorageSnapshotCopyIds != null) && (childStorageSnapshotCopyIds.size() != 0)) {
                    DTOProviderBase providerObj = child.getData().getObj();
                    if (providerObj != null && providerObj.getProtectionInfo() != null) {
                        ProtectionInfo protectionInfo = providerObj.getProtectionInfo();
                        protectionInfo.setStorageSnapshots(childStorageSnapshotCopyIds.toArray(new ProtectionInfo.StorageSnapshotInfo[childStorageSnapshotCopyIds.size()]));
                    }
                    storageSnapshotIds.addAll(childStorageSnapshotCopyIds);
                }
            }
        }
        return storageSnapshotIds;
    }

    /**
     * Same walk as getSnapshotIds, reading and writing the cloud snapshot id arrays.
     */
    private Set<String> getCloudStorageGatewaySnapshotIds(TreeNode<VsphereData> node) {
        Set<String> cloudStorageGatewaySnapshotIds = new HashSet<>();
        DTOProviderBase provObj = node.getData().getObj();
        if ((provObj instanceof VsphereVM) || (provObj instanceof VsphereDatastore)) {
            ProtectionInfo protectionInfo = provObj.getProtectionInfo();
            if ((protectionInfo != null) && (protectionInfo.getCloudSnapshotIds() != null)) {
                for (String snapshotId : protectionInfo.getCloudSnapshotIds()) {
                    cloudStorageGatewaySnapshotIds.add(snapshotId);
                }
            }
        } else {
            List<TreeNode<VsphereData>> children = node.getChildren();
            for (TreeNode<VsphereData> child : children) {
                Set<String> childSnapshotIds = getCloudStorageGatewaySnapshotIds(child);
                if ((childSnapshotIds != null) && (childSnapshotIds.size() != 0)) {
                    DTOProviderBase providerObj = child.getData().getObj();
                    if (providerObj != null && providerObj.getProtectionInfo() != null) {
                        ProtectionInfo protectionInfo = providerObj.getProtectionInfo();
                        protectionInfo.setCloudSnapshotIds(childSnapshotIds.toArray(new String[childSnapshotIds.size()]));
                    }
                    cloudStorageGatewaySnapshotIds.addAll(childSnapshotIds);
                }
            }
        }
        return cloudStorageGatewaySnapshotIds;
    }


    /**
     * Builds the data object of a new folder-path node from its segment name, e.g.
     * "folder:group-v22" gives resource type "folder" and primary key "group-v22". A name without
     * ':' makes the substring call throw.
     */
    private void populateChildData(VsphereData data, String parentPk) {
        SourceSelection selection = utils.getSelectedSource(getChildDataUrl(data), userId);
        // The vSphere API writes no resource type; the node name's type part is it.
        selection.setResourceType(data.getName().substring(0, data.getName().indexOf(':')));
        String childPK = getChildPK(data);
        data.setObj(getChildObject(selection, childPK, parentPk));
    }

    /**
     * Keeps the part of the path from "/vmware:" on, drops the leading slash and replaces every
     * "/" with ":::", e.g. "/x/vmware:n1/datacenter:dc1" becomes "vmware:n1:::datacenter:dc1",
     * then registers it and returns its path id. A null path, a path without the marker, or a null
     * result returns null without further work.
     */
    public Long getRBACIdForPath(String parentPk, String childPK, String path) {

        // Convert this path to the Datastore Format
        String pathToSearch = null;

        if(path != null) {
            int iIndex = path.indexOf("/vmware:");

            if(iIndex != -1) {
                pathToSearch = path.substring(iIndex + 1);
                pathToSearch = pathToSearch.replaceAll("/", ":::");
            }
        }

        if(pathToSearch != null) {
            PathToID result = (PathToID) association.addRBACPathToId(parentPk, childPK, pathToSearch);
            if(result != null) {
                return result.getPathID();
            }
        }
        return null;
    }

    /**
     * Only the resource types datacenter, folder and datastorecluster (compared ignoring case)
     * produce an object; the setters after the branch assume one of them matched. A datastore
     * cluster is stored as a folder of type "storagepod".
     */
    private DTOProviderBase getChildObject(SourceSelection selection, String childPK, String parentPk) {
        DTOProviderBase provBaseObject = null;
        String resType = selection.getResourceType();

        // Get its RBAC Path
        Long lRbacId = getRBACIdForPath(provNodeId, childPK, selection.getRbacPath());

        if (resType.equalsIgnoreCase("datacenter")) {
            provBaseObject = new VsphereDatacenter();
        } else if (resType.equalsIgnoreCase("folder")) {
            provBaseObject = new VsphereFolder();
            ((VsphereFolder)provBaseObject).setFolderType(selection.getType());
            ((VsphereFolder)provBaseObject).setMetadataPath(selection.getMetadataPath());
            ((VsphereFolder)provBaseObject).setParentFolderId(selection.getParentFolderId());
        } else if (resType.equalsIgnoreCase("datastorecluster")) {
            provBaseObject = new VsphereFolder();
            ((VsphereFolder)provBaseObject).setFolderType("storagepod");
            ((VsphereFolder)provBaseObject).setMetadataPath(selection.getMetadataPath());
            ((VsphereFolder)provBaseObject).setParentFolderId(selection.getParentFolderId());
        }

        // Set the RBAC Id
        provBaseObject.setRbacPathId(lRbacId);

        provBaseObject.setName(selection.getName());
        provBaseObject.setType(resType);

        provBaseObject.setPrimaryKey(childPK);
        provBaseObject.setParentPrimaryKey(parentPk);

        // Use the policy protection info for this path
        ProtectionInfo protectionInfo = getProtectionInfo(resourcesFromPolicy, null);

        provBaseObject.setProtectionInfo(protectionInfo);

        provBaseObject.setSiteId(siteId);
        provBaseObject.setProviderUniqueId(vspherePK);
        provBaseObject.setProviderNodeId(provNodeId);

        return provBaseObject;
    }

    /**
     * Appends the segment name to the vCenter URL with every ':' turned into '/', e.g. base "U"
     * and "folder:group-v22" give "U/folder/group-v22"; a slash is added only when the base lacks
     * one.
     */
    private String getChildDataUrl(VsphereData data) {
        StringBuilder url = new StringBuilder(vCenterUrl);
        if (!url.toString().endsWith("/")) {
            url.append("/");
        }
        String name = data.getName();
        url.append(name.replace(":", "/"));
        return url.toString();
    }

    /**
     * Returns the text after the single ':', e.g. "folder:group-v22" gives "group-v22"; a name
     * with no ':' or with more than one yields null.
     */
    private String getChildPK(VsphereData data) {
        String[] parts = data.getName().split(":");
        if (parts.length == 2) {
            return parts[1];
        }
        return null;
    }

    /**
     * Updates the VsphereVM held by vmInfo in place and adds a new node each call, with no check
     * for a VM already under this parent.
     */
    private TreeNode<VsphereData> addProtectedVm(SourceVmInfo vmInfo, TreeNode<VsphereData> parent) {
        VsphereData data = new VsphereData();
        data.setName(vmInfo.getName());
        VsphereVM vsphereVM = vmInfo.getVsphereVM();
        String parentPk = parent.getData().getObj().getPrimaryKey();
        vsphereVM.setParentPrimaryKey(parentPk);
        vsphereVM.setProviderUniqueId(vspherePK);
        vsphereVM.setSiteId(siteId);
        vsphereVM.setProviderNodeId(provNodeId);
        ProtectionInfo protectionInfo = getProtectionInfo(vmInfo);
        vsphereVM.setProtectionInfo(protectionInfo);
        data.setObj(vsphereVM);
        TreeNode<VsphereData> vmNode = new TreeNode<>(data);
        parent.addChild(vmNode);
        return vmNode;
    }

    /**
     * The datastore's snapshot, storage snapshot and cloud snapshot arrays are recorded by its
     * primary key only when it has protection info, which happens only in policy mode; entries may
     * hold null arrays.
     */
    private TreeNode<VsphereData> addProtectedDatastore(SourceVmInfo.DatastoreInfo dsInfo, TreeNode<VsphereData> parent) {
        VsphereData data = new VsphereData();
        data.setName(dsInfo.getDatastoreName());
        VsphereDatastore vsphereDatastore = dsInfo.getVsphereDatastore();
        String parentPk = parent.getData().getObj().getPrimaryKey();
        vsphereDatastore.setParentPrimaryKey(parentPk);
        ProtectionInfo protectionInfo = getProtectionInfo(dsInfo);
        vsphereDatastore.setProtectionInfo(protectionInfo);
        vsphereDatastore.setSiteId(siteId);
        vsphereDatastore.setProviderUniqueId(vspherePK);
        vsphereDatastore.setProviderNodeId(provNodeId);
        if (protectionInfo != null) {
            datastoreSnapshotIds.put(vsphereDatastore.getPrimaryKey(), protectionInfo.getSnapshotIds());
            datastoreStorageSnapshotIds.put(vsphereDatastore.getPrimaryKey(), protectionInfo.getStorageSnapshots());
            datastoreCloudStorageGatewaySnapshotIds.put(vsphereDatastore.getPrimaryKey(), protectionInfo.getCloudSnapshotIds());
        }
        data.setObj(vsphereDatastore);
        TreeNode<VsphereData> dsNode = new TreeNode<>(data);
        parent.addChild(dsNode);
        return dsNode;
    }

    /**
     * A disk always builds a protection info object to fill, but attaches it only if the policy
     * gave one. The destination, sub-policy and protection method steps after the attach change
     * the same object, so they reach the disk only in that case.
     */
    private TreeNode<VsphereData> addProtectedVDisk(VsphereVDisk vDisk, TreeNode<VsphereData> parent, SourceVmInfo vmInfo) {
        ObjectMapper om = new ObjectMapper();
        VsphereData data = new VsphereData();
        data.setName(vDisk.getName());

        // The VM's protection status decides whether the disk's info carries the recovery point.
        ProtectionInfo protectionInfo = getProtectionInfo(vmInfo.isProtected(), null);
        boolean hasProtectionInfo = protectionInfo != null;
        if (!hasProtectionInfo) {
            protectionInfo = new ProtectionInfo();
        }

        // Looked up by the disk's datastore key; a null key or a datastore not added earlier gives
        // null arrays.
        String[] snapshotIds = getSnapshotIdsForDatastore(vDisk.getDataStorePrimaryKey());
        protectionInfo.setSnapshotIds(snapshotIds);

        Map<String, Set<String>> storageInfo = getStorageInfo(vmInfo);

        try {
            // getStorageInfo returns an empty map, which Jackson writes as "{}".
            protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
        } catch (JsonProcessingException e) {
            logger.error("Failed to set storageInfo", e);
        }

        ProtectionInfo.StorageSnapshotInfo[] storageSnapshotIds = getStorageSnapshotIdsForDatastore(vDisk.getDataStorePrimaryKey());
        protectionInfo.setStorageSnapshots(storageSnapshotIds);

        String[] cloudStorageGatewayIds = getCloudStorageGatewaySnapshotIdsForDatastore(vDisk.getDataStorePrimaryKey());
        protectionInfo.setCloudSnapshotIds(cloudStorageGatewayIds);

        vDisk.setProtectionInfo(hasProtectionInfo ? protectionInfo : null);

        vDisk.setSiteId(siteId);
        vDisk.setProviderUniqueId(vspherePK);
        vDisk.setProviderNodeId(provNodeId);

        vDisk.setRbacPathId(vmInfo.getVsphereVM().getRbacPathId());

        Map<Integer, String> vDiskMappings = vmInfo.getVDiskDestinationMappings();
        if (vDiskMappings != null) {
            // The destination file map is keyed by the disk's device key, so only disks listed
            // there get destination info.
            String destFileName = vDiskMappings.get(vDisk.getInfo().getKey());
            if (destFileName != null) {
                ProtectionInfo.DestinationInfo destinationInfo = new ProtectionInfo.DestinationInfo();
                destinationInfo.setDestinationFileName(destFileName);
                protectionInfo.setDestinationInfo(destinationInfo);
            }
        }
        if (vmInfo.getSubPolicyName() != null) {
            protectionInfo.setSubPolicyName(vmInfo.getSubPolicyName());
        }
        if (vmInfo.getSubPolicyType() != null) {
            protectionInfo.setSubPolicyType(vmInfo.getSubPolicyType());
        }
        if (vmInfo.getSubPolicySubType() != null) {
            protectionInfo.setSubPolicySubType(vmInfo.getSubPolicySubType());
        }

        data.setObj(vDisk);
        TreeNode<VsphereData> vDiskNode = new TreeNode<>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        // The disk takes the VM's protection method, which getProtectionInfo(SourceVmInfo) chose;
        // a VM without protection info leaves it null.
        ProtectionInfo parentProtectionInfo = parent.getData().getObj().getProtectionInfo();
        ProtectionInfo.ProtectionMethod parentProtectionMethod = parentProtectionInfo == null ? null : parentProtectionInfo.getProtectionMethod();
        protectionInfo.setProtectionMethod(parentProtectionMethod);
        vDisk.setParentPrimaryKey(parentPk);
        parent.addChild(vDiskNode);
        return vDiskNode;
    }

    /**
     * NIC nodes carry protection info only in policy mode, with the recovery point when the owning
     * VM is protected.
     */
    private TreeNode<VsphereData> addProtectedVNic(VsphereVNIC vNIC, TreeNode<VsphereData> parent, boolean protectionStatus) {
        VsphereData data = new VsphereData();
        data.setName(vNIC.getName());
        ProtectionInfo protectionInfo = getProtectionInfo(protectionStatus, null);
        vNIC.setProtectionInfo(protectionInfo);
        vNIC.setSiteId(siteId);
        vNIC.setProviderUniqueId(vspherePK);
        vNIC.setProviderNodeId(provNodeId);
        data.setObj(vNIC);
        TreeNode<VsphereData> vDiskNode = new TreeNode<>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        vNIC.setParentPrimaryKey(parentPk);
        parent.addChild(vDiskNode);
        return vDiskNode;
    }

    /**
     * A VM is put on the log-truncation list only when it is cataloged and protected, its snapshot
     * options ask for log truncation, it has a snapshot manifest file, and at least one metadata
     * entry reports SQL present; each other case logs or returns early.
     */
    private void addApplicationsForVm(SourceVmInfo vmInfo, TreeNode<VsphereData> vmNode) {
        if (vmInfo.isDoNotCatalog()) {
            logger.info("Skipping vm " + vmInfo.getName() + " from cataloging");
            return;
        }
        if (!(vmInfo.isProtected())) {
            return;
        }

        // Refreshes the shared jobHelper field from the job session; isIncSnapshotEnabled
        // reassigns it the same way.
        jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        // Options are looked up by the VM's own sub-policy name, so VMs under different
        // sub-policies can differ.
        PolicyUtils.VmSnapshotPolicyOptions vmSnapshotOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, jobHelper, vmInfo.getSubPolicyName());

        if (!vmSnapshotOptions.isTruncateApplicationLogs()) {
            logger.info("Truncate logs is not specified.");
            return;
        }
        String vmSnapshotMetadataFile = vmInfo.getVmSnapshotManifestFile();
        if (vmSnapshotMetadataFile == null) {
            return;
        }

        // The manifest path must contain a separator, or getUnZipFolder throws.
        String unzipFolder = getUnZipFolder(vmSnapshotMetadataFile);
        logger.info("Snapshot metadata file for " + vmInfo.getName() + " :" + vmSnapshotMetadataFile);
        logger.info("Unzip path:" + unzipFolder);

        VssBackupDocMetadata[] vssMetadata = null;

        try {
            vssMetadata = new VssBackupDocMetadata[0];
        } catch (XSBException e) {
            logger.error("Failed to parse vss metadata for vm " + vmInfo.getName() + " " + e.getLocalizedMessage());
            return;
        }


        if ((vssMetadata != null) && (vssMetadata.length != 0)) {
            boolean sqlPresent = false;

            for (VssBackupDocMetadata metaData : vssMetadata) {
                if (metaData.getIsSqlPresent()) {
                    sqlPresent = true;
                }
            }

            // One entry with SQL present is enough to add the VM.
            if (sqlPresent) {
                vmsToTruncateLogs.add(vmInfo);
            } else {
                logger.info("Log truncation will not be performed for vm " + vmInfo.getName() + " (No sql application detected)");
            }

        } else {
            logger.warn(" There is no vss meta data to catalog for vm: " + vmInfo.getName());
        }
    }

    /**
     * Walks backup components, writer components, components and their backup metadata entries,
     * setting each entry's metadata to null. A null list at any level is skipped, and the walk
     * continues with the next item.
     */
    private void processVssMetadata(VssBackupDocMetadata metaData) {
        VssBackupDocMetadata.VssBackupComps vssBackupComps = metaData.getBackupComponents();
        if (vssBackupComps == null) {
            return;
        }
        List<VssBackupDocMetadata.VssBackupComps.VssWriterComps> vssWriterComps = vssBackupComps.getWriterComponents();
        if (vssWriterComps == null) {
            return;
        }
        for (VssBackupDocMetadata.VssBackupComps.VssWriterComps writerComps : vssWriterComps) {
            List<VssBackupDocMetadata.VssBackupComps.VssWriterComps.VssComps> vssComps = writerComps.getComponent();
            if (vssComps == null) {
                continue;
            }
            for (VssBackupDocMetadata.VssBackupComps.VssWriterComps.VssComps vssComp : vssComps) {
                List<VssBackupDocMetadata.VssBackupComps.VssWriterComps.VssComps.VssWriterBackupMetadata> backupMetadatas =
                        vssComp.getBackupMetadata();
                if (backupMetadatas == null) {
                    continue;
                }
                for (VssBackupDocMetadata.VssBackupComps.VssWriterComps.VssComps.VssWriterBackupMetadata backupMetaData : backupMetadatas) {
                    backupMetaData.setMetadata(null);
                }
            }
        }

    }


    /**
     * Networks hang under the root; the protection status argument decides whether their info
     * carries the recovery point.
     */
    private TreeNode<VsphereData> addProtectedNetwork(VsphereNetwork network,
                                                      TreeNode<VsphereData> parent, boolean protectionStatus) {
        VsphereData data = new VsphereData();
        data.setName(network.getName());

        ProtectionInfo protectionInfo = getProtectionInfo(protectionStatus, null);
        network.setProtectionInfo(protectionInfo);

        network.setSiteId(siteId);
        network.setProviderUniqueId(vspherePK);
        network.setProviderNodeId(provNodeId);

        data.setObj(network);
        TreeNode<VsphereData> vDiskNode = new TreeNode<>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        network.setParentPrimaryKey(parentPk);
        parent.addChild(vDiskNode);
        return vDiskNode;
    }

    /**
     * Hosts receive site, provider and parent keys but no protection info.
     */
    private TreeNode<VsphereData> addEsxHost(VsphereHost esxHost, TreeNode<VsphereData> parent,
                                             boolean protectionStatus) {
        VsphereData data = new VsphereData();
        data.setName(esxHost.getName());

        esxHost.setSiteId(siteId);
        esxHost.setProviderUniqueId(vspherePK);
        esxHost.setProviderNodeId(provNodeId);

        data.setObj(esxHost);
        TreeNode<VsphereData> esxHostNode = new TreeNode<>(data);
        String parentPk = parent.getData().getObj().getPrimaryKey();
        esxHost.setParentPrimaryKey(parentPk);
        parent.addChild(esxHostNode);
        return esxHostNode;
    }

    /**
     * Null keys return null without a map lookup; a datastore never recorded also gives null.
     */
    private String[] getSnapshotIdsForDatastore(String datastorePk) {
        if (datastorePk == null) {
            return null;
        }
        return datastoreSnapshotIds.get(datastorePk);
    }

    private String[] geFlashCopyIdsForDatastore(String datastorePk) {
        if (datastorePk == null) {
            return null;
        }
        return datastoreFlashCopyIds.get(datastorePk);
    }

    /**
     * Same lookup as getSnapshotIdsForDatastore, for storage snapshot records.
     */
    private ProtectionInfo.StorageSnapshotInfo[] getStorageSnapshotIdsForDatastore(String datastorePk) {
        if (datastorePk == null) {
            return null;
        }
        return datastoreStorageSnapshotIds.get(datastorePk);
    }

    /**
     * Same lookup as getSnapshotIdsForDatastore, for cloud snapshot ids.
     */
    private String[] getCloudStorageGatewaySnapshotIdsForDatastore(String datastorePk) {
        if (datastorePk == null) {
            return null;
        }
        return datastoreCloudStorageGatewaySnapshotIds.get(datastorePk);
    }



    /**
     * Starts from the policy-mode base and returns null outside policy mode. For a protected VM,
     * snapshot protection is chosen over CBT; CBT also records the vmx and vmxf file values as
     * destination info. A protected VM that fits neither keeps no method. The rest of the info is
     * unions over the VM's datastores.
     */
    private ProtectionInfo getProtectionInfo(SourceVmInfo vmInfo) {

        ObjectMapper om = new ObjectMapper();

        ProtectionInfo protectionInfo = getProtectionInfo(vmInfo.isProtected(), vmInfo.getLastErrorMessage());
        if (protectionInfo == null) {
            return null;
        }

        if (vmInfo.isProtected()) {

            if (vmInfo.isProtectableBySnapshot()) {
                protectionInfo.setProtectionMethod(ProtectionInfo.ProtectionMethod.STORAGE_PRIMARY_SNAPSHOT);
            } else if(vmInfo.isProtectableByCBT()) {
                protectionInfo.setProtectionMethod(ProtectionInfo.ProtectionMethod.VMWARE_CBT);

                ProtectionInfo.DestinationInfo destinationInfo = new ProtectionInfo.DestinationInfo();
                protectionInfo.setDestinationInfo(destinationInfo);

                destinationInfo.setVmxBackup(vmInfo.getVmxBackup());
                destinationInfo.setVmxfBackup(vmInfo.getVmxfBackup());
                destinationInfo.setVmx(vmInfo.getVmx());
                destinationInfo.setVmxf(vmInfo.getVmxf());
            }

        }

        // A VM's own sub-policy values replace the policy-wide ones copied by the base only when
        // they are non-null.
        if (vmInfo.getSubPolicyName() != null) {
            protectionInfo.setSubPolicyName(vmInfo.getSubPolicyName());
        }
        if (vmInfo.getSubPolicyType() != null) {
            protectionInfo.setSubPolicyType(vmInfo.getSubPolicyType());
        }
        if (vmInfo.getSubPolicySubType() != null) {
            protectionInfo.setSubPolicySubType(vmInfo.getSubPolicySubType());
        }
        String[] volPks = getProtectedVolumePks(vmInfo);
        protectionInfo.setProtectedVolumePks(volPks);

        String[] snapshotIds = getSnapshotIds(vmInfo);
        protectionInfo.setSnapshotIds(snapshotIds);

        Map<String,Set<String>> storageInfo = getStorageInfo(vmInfo);

        try {
            protectionInfo.setStorageInfo(om.writeValueAsString(storageInfo));
        } catch (JsonProcessingException e) {
            logger.error("Failed to set storageInfo", e);
        }

        ProtectionInfo.StorageSnapshotInfo[] storageSnapshotIds = getStorageSnapshots(vmInfo);
        protectionInfo.setStorageSnapshots(storageSnapshotIds);

        String[] skippedVolumes = getSkippedVolumes(vmInfo);
        protectionInfo.setSkipVolumePks(skippedVolumes);

        String[] cloudStorageGatewaySnapshotIds = getCloudStorageGatewaySnapshotIds(vmInfo);
        protectionInfo.setCloudSnapshotIds(cloudStorageGatewaySnapshotIds);

        String[] storageTypes = getStorageTypes(vmInfo);
        protectionInfo.setStorageType(storageTypes);

        return protectionInfo;
    }



    /**
     * A datastore with a destination datastore is marked as CBT-protected with that destination's
     * key, and gets the recovery point when the destination is protected, even if the base did not
     * add it for the source.
     */
    private ProtectionInfo getProtectionInfo(SourceVmInfo.DatastoreInfo dsInfo) {
        ProtectionInfo protectionInfo = getProtectionInfo(dsInfo.isProtected(), dsInfo.getLastErrorMessage());
        if (protectionInfo == null) {
            return null;
        }
        SourceVmInfo.DatastoreInfo destDatastoreInfo = dsInfo.getDestinationDatastore();
        if (destDatastoreInfo != null) {
            protectionInfo.setDestinationPk(destDatastoreInfo.getVsphereDatastore().getPrimaryKey());
            protectionInfo.setProtectionMethod(ProtectionInfo.ProtectionMethod.VMWARE_CBT);
            if (destDatastoreInfo.isProtected()) {
                protectionInfo.setRecoveryPoint(recoveryPointPk);
            }
        }
        // Marks the datastore as a CBT target in its protection info.
        if (dsInfo.isCbtTarget()) {
            protectionInfo.setResourceType(ProtectionInfo.ResourceType.CBT_TARGET);
        }
        if (dsInfo.getSubPolicyName() != null) {
            protectionInfo.setSubPolicyName(dsInfo.getSubPolicyName());
        }
        if (dsInfo.getSubPolicyType() != null) {
            protectionInfo.setSubPolicyType(dsInfo.getSubPolicyType());
        }
        if (dsInfo.getSubPolicySubType() != null) {
            protectionInfo.setSubPolicySubType(dsInfo.getSubPolicySubType());
        }
        // Snapshot, storage snapshot, cloud snapshot and storage type values come from the
        // destination datastore when one exists.
        String[] volPks = getProtectedVolumePks(dsInfo);
        protectionInfo.setProtectedVolumePks(volPks);

        String[] snapshotIds = getSnapshotIds(dsInfo);
        protectionInfo.setSnapshotIds(snapshotIds);

        ProtectionInfo.StorageSnapshotInfo[] storageSnapshotIds = getStorageSnapshots(dsInfo);
        protectionInfo.setStorageSnapshots(storageSnapshotIds);
        
        String[] cloudStorageGatewaySnapshotIds = getCloudStorageGatewaySnapshotIds(dsInfo);
        protectionInfo.setCloudSnapshotIds(cloudStorageGatewaySnapshotIds);

        String[] storageTypes = getStorageTypes(dsInfo);
        protectionInfo.setStorageType(storageTypes);

        return protectionInfo;
    }

    /**
     * Returns null for an unprotected VM and an empty array for a protected VM with no protected
     * datastores.
     */
    private String[] getProtectedVolumePks(SourceVmInfo sourceVm) {
        if (!sourceVm.isProtected()) {
            return null;
        }
        Set<String> volumePks = new HashSet<>();
        for (SourceVmInfo.DatastoreInfo dsInfo : sourceVm.getDatastores()) {
            // If we don't do this we could end up duplicating the same volumePks.
            String[] datastoreVolPks = getProtectedVolumePks(dsInfo);
            if (datastoreVolPks != null) {
                for (String dsVolPK : datastoreVolPks) {
                    volumePks.add(dsVolPK);
                }
            }
        }
        return volumePks.toArray(new String[volumePks.size()]);
    }

    /**
     * Union of the snapshot ids of the VM's datastores; null for an unprotected VM.
     */
    private String[] getSnapshotIds(SourceVmInfo sourceVm) {
        if (!sourceVm.isProtected()) {
            return null;
        }
        Set<String> snapshotPks = new HashSet<>();
        for (SourceVmInfo.DatastoreInfo dsInfo : sourceVm.getDatastores()) {
            // If we don't do this we could end up duplicating the same snapshots.
            String[] datastoreSnapshotPks = getSnapshotIds(dsInfo);
            if (datastoreSnapshotPks != null) {
                for (String dsPk : datastoreSnapshotPks) {
                    snapshotPks.add(dsPk);
                }
            }
        }
        return snapshotPks.toArray(new String[snapshotPks.size()]);
    }


    /**
     * Returns a new empty sorted map whatever the input, so the serialized storage info is the
     * same for every VM.
     */
    private Map<String,Set<String>> getStorageInfo(SourceVmInfo sourceVmInfo) {

        return new TreeMap<>();
    }

    /**
     * Union of the storage snapshot records of the VM's datastores; null for an unprotected VM.
     */
    private ProtectionInfo.StorageSnapshotInfo[] getStorageSnapshots(SourceVmInfo sourceVm) {

        if (!sourceVm.isProtected()) {
            return null;
        }

        Set<ProtectionInfo.StorageSnapshotInfo> storageSnapshotIds = new HashSet<>();
        for (SourceVmInfo.DatastoreInfo dsInfo : sourceVm.getDatastores()) {
            // If we don't do this we could end up duplicating the same snapshots.
            ProtectionInfo.StorageSnapshotInfo[] dsStorageSnapshotIds = getStorageSnapshots(dsInfo);
            if (dsStorageSnapshotIds != null) {
                for (ProtectionInfo.StorageSnapshotInfo dsPk : dsStorageSnapshotIds) {
                    storageSnapshotIds.add(dsPk);
                }
            }
        }
        return storageSnapshotIds.toArray(new ProtectionInfo.StorageSnapshotInfo[storageSnapshotIds.size()]);
    }

    /**
     * Volume ids are listed only when the VM asks to skip these mounts and the datastore reports
     * isIAMounted; every volume of such a datastore is listed. Null for an unprotected VM.
     */
    private String[] getSkippedVolumes(SourceVmInfo sourceVm) {

        if (!sourceVm.isProtected()) {
            return null;
        }
        Set<String> volumePks = new HashSet<>();
        for (SourceVmInfo.DatastoreInfo dsInfo : sourceVm.getDatastores()) {
            if (dsInfo.getDatastoreStorgaeInfo().isIAMounted() && sourceVm.isSkipIAMounts()) {
                for (DatastoreStorageInfo.StorageControllerAndVolume controllerAndVolume : dsInfo.getDatastoreStorgaeInfo().getControllerAndVolumes()) {
                    volumePks.add(controllerAndVolume.getVolumeInfo().getStorageVolume().getId());
                }

            }
        }
        return volumePks.toArray(new String[volumePks.size()]);
    }
    
    /**
     * Union of the cloud snapshot ids of the VM's datastores; null for an unprotected VM.
     */
    private String[] getCloudStorageGatewaySnapshotIds(SourceVmInfo sourceVm) {

        if (!sourceVm.isProtected()) {
            return null;
        }

        Set<String> cloudSnapshotIds = new HashSet<>();
        for (SourceVmInfo.DatastoreInfo dsInfo : sourceVm.getDatastores()) {
            // If we don't do this we could end up duplicating the same snapshots.
            String[] dsSnapshotIds = getCloudStorageGatewaySnapshotIds(dsInfo);
            if (dsSnapshotIds != null) {
                for (String dsPk : dsSnapshotIds) {
                    cloudSnapshotIds.add(dsPk);
                }
            }
        }
        return cloudSnapshotIds.toArray(new String[cloudSnapshotIds.size()]);
    }

    /**
     * A cloud volume's primary key takes precedence over the storage volume id, and that over a
     * NetApp volume's primary key (as the catalog records the volume). Volumes with none are left out.
     */
    private String[] getProtectedVolumePks(SourceVmInfo.DatastoreInfo dsInfo) {
        if (!dsInfo.isProtected()) {
            return null;

        }

        // A set, so a volume reached through several controllers is listed once.
        Set<String> volumePks = new HashSet<>();
        for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : dsInfo.getDatastoreStorgaeInfo().getControllerAndVolumes()) {

            String volumePk = null;

            CloudVolume cloudVolume = ctrlAndVolume.getVolumeInfo().getCloudVolume();
            if (cloudVolume != null) {
                volumePk = cloudVolume.getPrimaryKey();
            } else {
                StorageVolume storageVolume = ctrlAndVolume.getVolumeInfo().getStorageVolume();
                if (storageVolume != null) {
                    volumePk = storageVolume.getId();
                } else if (ctrlAndVolume.getVolumeInfo().getNetappVolume() != null) {
                    volumePk = ctrlAndVolume.getVolumeInfo().getNetappVolume().getPrimaryKey();
                }
            }

            if (volumePk != null) {
                volumePks.add(volumePk);
            }

        }
        return volumePks.toArray(new String[volumePks.size()]);

    }

    private String[] getSnapshotIds(SourceVmInfo.DatastoreInfo dsInfo) {

        // Use snapshot from destination ds, if it is CBT.
        SourceVmInfo.DatastoreInfo targetDs = dsInfo.getDestinationDatastore() == null ? dsInfo : dsInfo.getDestinationDatastore();

        // Protection is checked on the target, so a protected source whose destination is
        // unprotected returns null.
        if (!targetDs.isProtected()) {
            return null;
        }

        Set<String> snapshotPks = new HashSet<>();
        for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getDatastoreStorgaeInfo().getControllerAndVolumes()) {
            NetappSnapshot netappSnapshot = ctrlAndVolume.getVolumeInfo().getNetappSnapshot();
            if (netappSnapshot != null) {
                // The snapshot's version UUID serves as its id in the catalog.
                snapshotPks.add(netappSnapshot.getVersionUUID());
            }
        }
        return snapshotPks.toArray(new String[snapshotPks.size()]);

    }

    private ProtectionInfo.StorageSnapshotInfo[] getStorageSnapshots(SourceVmInfo.DatastoreInfo dsInfo) {

        // Use snapshot from destination ds, if it is CBT.
        SourceVmInfo.DatastoreInfo targetDs = dsInfo.getDestinationDatastore() == null ? dsInfo : dsInfo.getDestinationDatastore();

        if (!targetDs.isProtected()) {
            return null;
        }

        Set<ProtectionInfo.StorageSnapshotInfo> storageSnapshotIds = new HashSet<>();
        // One record per volume with a storage snapshot, holding its id, its storage type and the
        // volume's replication id.
        for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getDatastoreStorgaeInfo().getControllerAndVolumes()) {
            StorageSnapshot storageSnapshot = ctrlAndVolume.getVolumeInfo().getStorageSnapshot();
            if (storageSnapshot != null) {
                ProtectionInfo.StorageSnapshotInfo storageSnapshotInfo = new ProtectionInfo.StorageSnapshotInfo();
                storageSnapshotInfo.setStorageSnapshotId(storageSnapshot.getId());
                storageSnapshotInfo.setStorageType(storageSnapshot.getStorageType());
                storageSnapshotInfo.setSnapshotReplicationId(ctrlAndVolume.getVolumeInfo().getSnapshotReplicationId());
                storageSnapshotIds.add(storageSnapshotInfo);
            }
        }
        return storageSnapshotIds.toArray(new ProtectionInfo.StorageSnapshotInfo[storageSnapshotIds.size()]);

    }

    private String[] getCloudStorageGatewaySnapshotIds(SourceVmInfo.DatastoreInfo dsInfo) {

        // Use snapshot from destination ds, if it is CBT.
        SourceVmInfo.DatastoreInfo targetDs = dsInfo.getDestinationDatastore() == null ? dsInfo : dsInfo.getDestinationDatastore();

        if (!targetDs.isProtected()) {
            return null;
        }

        Set<String> cloudSnapshotIds = new HashSet<>();
        for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getDatastoreStorgaeInfo().getControllerAndVolumes()) {
            CloudSnapshot cloudStorageGatewaySnapshot = ctrlAndVolume.getVolumeInfo().getCloudSnapshot();
            if (cloudStorageGatewaySnapshot != null) {
                // The cloud snapshot's primary key is the id recorded.
                String versionUuid = cloudStorageGatewaySnapshot.getPrimaryKey();
                cloudSnapshotIds.add(versionUuid);
            }
        }
        return cloudSnapshotIds.toArray(new String[cloudSnapshotIds.size()]);

    }

    /**
     * A volume with a storage snapshot contributes its storage type in upper case, e.g. "gcp"
     * gives "GCP"; otherwise one with a cloud snapshot contributes the AWS constant's name; a
     * volume with neither contributes nothing.
     */
    private String[] getStorageTypes(SourceVmInfo.DatastoreInfo dsInfo) {

        // Use snapshot from destination ds, if it is CBT.
        SourceVmInfo.DatastoreInfo targetDs = dsInfo.getDestinationDatastore() == null ? dsInfo : dsInfo.getDestinationDatastore();

        if (!targetDs.isProtected()) {
            return null;
        }

        Set<String> storageTypes = new HashSet<>();
        for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getDatastoreStorgaeInfo().getControllerAndVolumes()) {
            StorageSnapshot storageSnapshot = ctrlAndVolume.getVolumeInfo().getStorageSnapshot();
            CloudSnapshot cloudStorageGatewaySnapshot = ctrlAndVolume.getVolumeInfo().getCloudSnapshot();

            if (storageSnapshot != null ) {
                storageTypes.add(storageSnapshot.getStorageType().toUpperCase());
            } else if (cloudStorageGatewaySnapshot != null) {
                storageTypes.add(ProtectionInfo.StorageType.AWS.name());
            }

        }
        return storageTypes.toArray(new String[storageTypes.size()]);

    }

    /**
     * Union of the storage types of the VM's datastores; null for an unprotected VM.
     */
    private String[] getStorageTypes(SourceVmInfo sourceVm) {

        if (!sourceVm.isProtected()) {
            return null;
        }

        Set<String> storageTypes = new HashSet<>();
        for (SourceVmInfo.DatastoreInfo dsInfo : sourceVm.getDatastores()) {
            // If we don't do this we could end up duplicating the same storageTypes.
            String[] dsStorageTypes = getStorageTypes(dsInfo);
            if (dsStorageTypes != null) {
                for (String storageType : dsStorageTypes) {
                    storageTypes.add(storageType);
                }
            }
        }
        return storageTypes.toArray(new String[storageTypes.size()]);

    }

    /**
     * Returns null unless in policy mode; callers take null to mean the resource is outside the
     * policy. In policy mode policyProtectionInfo must be non-null. The recovery point is set only
     * for protected resources, and the error message is stored even when null.
     */
    private ProtectionInfo getProtectionInfo(boolean isProtected, String errorMessage) {
        ProtectionInfo protectionInfo = null;
        if (resourcesFromPolicy) {

            protectionInfo = new ProtectionInfo();
            protectionInfo.setPolicyName(policyProtectionInfo .getPolicyName());
            protectionInfo.setSubPolicyName(policyProtectionInfo.getSubPolicyName());
            protectionInfo.setSubPolicyLabel(policyProtectionInfo.getSubPolicyLabel());
            protectionInfo.setSubPolicyType(policyProtectionInfo.getSubPolicyType());
            protectionInfo.setSubPolicySubType(policyProtectionInfo.getSubPolicySubType());
            protectionInfo.setProtectionTime(policyProtectionInfo.getProtectionTime());
            // Also reloads the jobHelper field from the job session as a side effect.
            isIncrementalsSnapshot = isIncSnapshotEnabled(policyProtectionInfo.getSubPolicyName());
            if(isIncrementalsSnapshot) {
                protectionInfo.setIncrementalSnapshot(true);
            }
            if (isProtected) {
                protectionInfo.setRecoveryPoint(recoveryPointPk);
            }
            protectionInfo.setLastErrorMessage(errorMessage);
        }
        return protectionInfo;
    }

    /**
     * Requires vspherePK, which becomes the root's primary key and is read by every child as its
     * parent key. The provider node id is kept in provNodeId for all later objects. For node id
     * "n7" the RBAC path "/vmware:n7" is registered as "vmware:n7".
     */
    private void createRootElement() {

        VsphereNodeInfo nodeInfo = getVSphereNodeInfo(vCenterUrl, userId);
        provNodeId = nodeInfo.getProviderNodeId();
        VsphereData vsphereData = new VsphereData();
        vsphereData.setName(nodeInfo.getName());
        vsphereData.setObj(nodeInfo);

        // Set the Root Element to have the provNodeId
        String nodeId = nodeInfo.getProviderNodeId();
        nodeInfo.setRbacPathId(getRBACIdForPath(nodeId, nodeId, "/vmware:" + nodeId));

        TreeNode<VsphereData> rootElement = new TreeNode<>(vsphereData);
        catalogTree.setRootElement(rootElement);

    }

    /**
     * Primary key and provider unique id of the root are both the upper-cased vspherePK; name,
     * node id and site come from the vSphere node lookup.
     */
    private VsphereNodeInfo getVSphereNodeInfo(String vCenterUrl, UserContext userId) {

        VsphereNode vsphereNode = utils.getVsphereNode(vCenterUrl, userId);
        VsphereNodeInfo nodeInfo = new VsphereNodeInfo();
        nodeInfo.setPrimaryKey(vspherePK);
        nodeInfo.setName(vsphereNode.getName());
        nodeInfo.setProviderNodeId(vsphereNode.getId());
        nodeInfo.setSiteId(vsphereNode.getSiteId());
        nodeInfo.setProviderUniqueId(vspherePK);

        return nodeInfo;
    }

    /**
     * Set from the job session each time it is needed, by addApplicationsForVm and
     * isIncSnapshotEnabled.
     */
    ProtectionJobHelper jobHelper;

    /**
     * The node is fetched again by getVSphereNodeInfo; the unique id is upper-cased only when
     * present, so a null id stays null.
     */
    private void getVCenterPrimaryKeyAndSiteId() {
        VsphereNode vsphereNode = utils.getVsphereNode(vCenterUrl, userId);
        vspherePK = vsphereNode.getUniqueId();
        siteId = vsphereNode.getSiteId();
        if(vspherePK != null) {
           vspherePK = vspherePK.toUpperCase();
        }
    }

    /**
     * False when the sub-policy name or the job helper is missing; otherwise the job helper
     * decides for that sub-policy.
     */
    private boolean isIncSnapshotEnabled(String subPolicyName) {
        jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        
        boolean incrementalFcEnaled = false;
        if(subPolicyName != null && jobHelper != null) {
            incrementalFcEnaled = jobHelper.isIncrementalFlashCopy(subPolicyName);
        }
        return incrementalFcEnaled;
    }
}
