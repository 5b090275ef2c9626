/*
 * Runs one VMware protection task for a storage-workflow policy. It gathers the selected VMs and
 * datastores and works out which storage systems back those datastores. Then, as the policy's
 * sub-policies ask, it takes VM snapshots and NetApp or common-storage volume snapshots, runs CBT
 * copies onto target datastores and snapshots their volumes, and prepares inputs for replication.
 * Per-job state lives in instance fields that performBackup fills, which is why the bean is
 * prototype-scoped. performBackup must run first, because every helper reads the taskContext,
 * swfPolicyInfo and protectionJobHelper that it sets. Results reach the later catalog and
 * replication steps only as job-session properties, written by setInfoForCataloging and the
 * setInfoFor methods.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.cloud.CloudProvider;
import com.melrotra.dp.xsb.cloud.CloudProviderFactory;
import com.melrotra.dp.xsb.cloud.StorageGateway;
import com.melrotra.dp.xsb.cloud.types.CloudProviderNode;
import com.melrotra.dp.xsb.cloud.types.CloudStorageGatewaySystemInfo;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;
import com.melrotra.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.DatastoreDestination;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.StorageControllers;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.NetAppVolumeSnapshotHandler.NetAppVolumeSnapshotsInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo.StorageControllerAndVolume;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt.CbtBackupHandler;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt.CbtBackupHandler.CbtBackupOptions;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt.CbtBackupHandler.CbtBackupResult;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.CloudStorageGatewayVolumeSnapshotHandler.CloudStorageVolumeSnapshotsInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.CommonStorageVolumeSnapshotHandler.CommonStorageVolumeSnapshotsInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.PolicySelection;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.RetentionInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.VmSnapshotPolicyOptions;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot.VmSnapshotHandler;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot.VmSnapshotHandler.VmSnapshotNameOptions;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.vmware.vim25.mo.HostSystem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * @see com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.SnapshotProvider
 * This SnapshotProvider  captures point-in-time image(s) and catalogs it in internal catalog. 
 * Depending on policy option, the captured image(s) can be replicated and /or cataloged 
 * in native catalog to perform virtual machine backups at block level using 
 * change block tracking(CBT) 
 */
@Component
@Scope(value = "prototype")
public class SnapshotProviderSWF implements SnapshotProvider
{
    private static final Logger logger = LoggerFactory.getLogger(SnapshotProviderSWF.class);
    /**
     * Policy being run, set by performBackup. Its id and name feed snapshot names, snapshot
     * prefixes and the VM snapshot description.
     */
    private EndeavourPolicyDTO policyDTO;
    /**
     * Task context of the current run. Every helper reaches the job session through it, so no
     * private helper may be called before performBackup assigns it.
     */
    private TaskContext taskContext;
    /**
     * Progress reporter created in setupStatusUpdater. It is shared with the collaborating helpers
     * and stored in the job session under STATUS_UPDATER.
     */
    private TaskStatusUpdater statusUpdater;
    /**
     * VMs to protect, grouped by vCenter URL. getVmsAndDatastores replaces the whole map. The
     * snapshot, CBT and protection checks then mark its entries in place before the map is
     * published for cataloging.
     */
    private Map<String, Set<SourceVmInfo>> vmsToBackup = new HashMap<String, Set<SourceVmInfo>>();
    /**
     * Datastores to protect, keyed by vCenter URL. performCBTBackups adds the CBT target
     * datastores to these same sets, so the map can grow after the source collection.
     */
    private Map<String, Set<DatastoreInfo>> datastoresToBackup = new HashMap<String, Set<DatastoreInfo>>();
    /**
     * Storage info for each source datastore, keyed by vCenter URL. getDatastoreStorages fills it,
     * and the NFS and VMFS resolvers enrich it in place. Every primary-snapshot and replication
     * volume lookup reads it.
     */
    private Map<String, List<DatastoreStorageInfo>> primarySnapshotDatastoreStorages = new HashMap<String, List<DatastoreStorageInfo>>();
    /**
     * Storages of the CBT target datastores, appended per vCenter from the CBT result. The
     * reference is final because the map is only ever added to.
     */
    private final Map<String, List<DatastoreStorageInfo>> cbtTargetDatastoreStorages = new HashMap<String, List<DatastoreStorageInfo>>();
    /**
     * Per-server volume sets for the IBM primary copies. They are read when protected volumes are
     * gathered for cataloging and when the global mirror info is published.
     */
    private Map<StorageServer, Set<VolumeInfo>> ibmPrimaryVolumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
    /**
     * Per-server volume sets for the IBM VADP copies. They are merged with the primary set in
     * getIbmProtectedVolumes.
     */
    private Map<StorageServer, Set<VolumeInfo>> ibmVadpVolumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
    /**
     * Common-storage volumes snapshotted for the primary SNAPSHOT sub-policies, merged across
     * storage sub-types. The whole map is replaced at the end of the primary pass.
     */
    private Map<StorageServer, Set<VolumeInfo>> commonStoragePrimaryVolumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
    /**
     * Common-storage volumes chosen for REPLICATION sub-policies, merged across sub-types.
     * Published under JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT.
     */
    private Map<StorageServer, Set<VolumeInfo>> commonStoragePrimaryVolumesToReplicateandSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
    /**
     * Common-storage volumes behind the CBT target datastores, snapshotted for the VM copy
     * sub-policy. Published for VM copy replication and cataloging.
     */
    private Map<StorageServer, Set<VolumeInfo>> commonStorageVadpVolumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
    /**
     * Sub-policy sub-types treated as common storage. isCommonStorageSubPolicySubType compares
     * against these entries ignoring case.
     */
    private String[] commonStorageSubPolicySubTypes = {"PURE", "IBMXIV"};
    /**
     * Cloud storage gateway volumes behind the CBT target datastores, grouped by provider node.
     */
    private Map<CloudProviderNode, Set<VolumeInfo>> cloudSGVolumesToSnapshot = new HashMap<CloudProviderNode, Set<VolumeInfo>>();
    /**
     * Published for cataloging under IBM_NODES_TO_CATALOG.
     */
    private final List<StorageServer> storageServersToCatalog = new ArrayList<StorageServer>();
    /**
     * Passed by reference to the common-storage snapshot handler, so whatever it adds is published
     * under COMMONSTORAGE_NODES_TO_CATALOG.
     */
    private final List<StorageServer> commonStorageServersToCatalog = new ArrayList<StorageServer>();
    /**
     * Registered NetApp nodes keyed by node id, built by getStorageControllers. They are passed to
     * the NFS resolver to match datastores to NetApp storage.
     */
    private final Map<String, NetappNode> netappNodes = new HashMap<String, NetappNode>();
    /**
     * Shared with the NetApp snapshot handler through the info object and published for cataloging
     * afterwards.
     */
    private final List<NetappNodeInfo> netappNodesToCatalog = new ArrayList<NetappNodeInfo>();
    /**
     * Shared with the NetApp snapshot handler in the same way as the node list. Published under
     * NETAPP_VSERVERS_TO_CATALOG.
     */
    private final List<NetappVserver> netappVserversToCatalog = new ArrayList<NetappVserver>();
    /**
     * Shared with the cloud gateway snapshot handler by reference. Published under
     * CLOUDSTORAGEGATEWAY_NODES_TO_CATALOG.
     */
    private final List<CloudStorageGatewaySystemInfo> cloudStorageGatewayNodesToCatalog = new ArrayList<CloudStorageGatewaySystemInfo>();
    /**
     * Datastore mappings and earlier CBT metadata for the VM copy sub-policy. Loaded just before
     * the CBT run and saved back after it, even when the run throws.
     */
    private VadpBackupInfo vadpBackupInfo;
    /**
     * Policy name from policyDTO. Used in snapshot names, in handler info objects and in
     * ProtectionInfo.
     */
    private String policyName;
    /**
     * Label read by PolicyUtils.getSnapshotPolicyLabel. It goes into ProtectionInfo unchanged.
     */
    private String subPolicyLabel;
    /**
     * Job helper taken from the JOB_HELPER session property. Every sub-policy option lookup goes
     * through it.
     */
    private ProtectionJobHelper protectionJobHelper;
    /**
     * Spec of the policy snapshot. It decides whether sources are datastores or VMs, and it is
     * published as POLICY_SPEC.
     */
    private Map<String, Object> policySpec;
    /**
     * Reloaded for whichever phase is running (primary, VM copy or replication), so its value
     * reflects the last phase that set it.
     */
    private VmSnapshotPolicyOptions vmSnapshotPolicyOptions;
    /**
     * Copied into ProtectionInfo when cataloging info is built.
     */
    private String mirrorLabel;
    /**
     * Snapshot prefixes used in this run. Because it is a set, a prefix produced twice is kept
     * once. It is copied into ProtectionInfo.
     */
    private Set<String> snapLabels = new HashSet<String>();
    /**
     * Catalog provider taken from the catalogProvider session property. Used to load and save
     * VadpBackupInfo and to read earlier cataloged vSphere objects.
     */
    private ProtectionCatalogProviderContext vmwareCatalogProvider;
    /**
     * Storage-workflow view of the policy, read from JOB_CONTEXT_SWF_POLICY_INFO. Most branch
     * decisions in performBackup and most sub-policy names come from it.
     */
    private SWFPolicyInfo swfPolicyInfo;

    /**
     * Resolves localized log messages with the log locale.
     */
    @Autowired
    private EnumMessageSource messageSource;
    /**
     * vSphere calls for datastore lookups, host rescans, datastore removal, iSCSI target changes
     * and session teardown.
     */
    @Autowired
    private VsphereClient vsphereClient;
    @Autowired
    private VmfsDatastoreResolverNetapp vmfsDatastoreResolverNetapp;
    @Autowired
    private MessageUtils messageUtils;
    /**
     * Collects the policy's source selections. Its selection paths are later published as
     * SOURCE_SELECTION_PATHS.
     */
    @Autowired
    private SourceObjectsCollector sourceObjectCollector;
    /**
     * Expands selections into VMs, datastores, virtual disks and datastore storage info through
     * vSphere.
     */
    @Autowired
    private VSphereObjectsCollector vsphereObjectsCollector;
    /**
     * Creates and deletes the VM-level snapshots for the primary pass.
     */
    @Autowired
    private VmSnapshotHandler vmSnapshotHandler;
    /**
     * Runs the CBT copies to target datastores and reports which target datastores and storages it
     * used.
     */
    @Autowired
    private CbtBackupHandler cbtBackupHandler;
    @Autowired
    private VmfsDatastoreResolverCommonStorage vmfsDatastoreResolverCommonStorage;
    @Autowired
    private CommonStorageVolumeSnapshotHandler commonStorageVolumeSnapshotHandler;
    @Autowired
    private NfsDatastoreStorageResolverNetapp nfsDatastoreStorageResolverNetapp;
    @Autowired
    private NetAppVolumeSnapshotHandler netAppVolumeSnapshotHandler;
    /**
     * vCenter connections and NetApp controller and node lookups.
     */
    @Autowired
    private VmwareNetappProtectionProviderUtils utils;
    @Autowired
    private CloudStorageGatewayVolumeSnapshotHandler cloudStorageGatewayVolumeSnapshotHandler;
    /**
     * Sets task status, decides which VMs and datastores are protected, and collects the protected
     * volumes.
     */
    @Autowired
    private ProtectionUtils protectionUtils;
    /**
     * Opens sessions for the native admin and for the run-as user. Also deletes the per-script
     * session.
     */
    @Autowired
    private AuthService authService;
    @Autowired
    private SecurityHelper securityHelper;
    /**
     * Builds the cloud provider clients used to reach storage gateways during CBT cleanup.
     */
    @Autowired
    private CloudProviderFactory cloudProviderFactory;
    @Autowired
    private CommonsFactory commonsFactory;

/**
 * @see com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.SnapshotProvider
 * This SnapshotProvider  captures point-in-time image(s) and catalogs it in internal catalog. 
 * Depending on policy option, the captured image(s) can be replicated and /or cataloged 
 * in native catalog to perform virtual machine backups at block level using 
 * change block tracking(CBT) 
 * 
 */    
    @Override
    public void performBackup(TaskContext taskContext, EndeavourPolicyDTO policyDTO)
    {
        // The fields set here and in the setup calls below are read by every helper, so they are
        // assigned before any phase starts. Because these setup calls sit outside the try, a
        // failure here propagates without the finally block's status and catalog work.
        this.taskContext = taskContext;
        // Captured before setNativeAdminContext switches the run-as user. As a result,
        // getStorageControllers and getDatastoreStorages still receive the job's original user.
        UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
        this.policyDTO = policyDTO;
        // Order matters: the catalog provider, status updater, job helper and policy info must all
        // exist before printSnapshotPolicyOptions, which reads swfPolicyInfo and
        // protectionJobHelper.
        getCatalogProvider();
        // initialize status updater
        setupStatusUpdater(taskContext);
        // get protection job helper object that can be used for retrieval of policy values
        getProtectionJobHelper();
        // get values defined at policy level
        getPolicyInformation();
        // print options defined in policy
        printSnapshotPolicyOptions();
        // Each phase checks for cancellation and returns early. The finally block still sets the
        // task status and publishes cataloging info for whatever was gathered up to that point.
        try
        {
            // Get VMs and datastores to back up
            getVmsAndDatastores();
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            // From here on the job session runs as the native admin. Helpers that read the run-as
            // context get the admin, while the local userId keeps the original user.
            setNativeAdminContext();
            // After successful collection of source objects, update the progress percentage to 5%
            statusUpdater.setPercentDone(5);
            // Get the registered controllers
            getStorageControllers(userId);
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            // Check for at least one protectable resource
            if (!isAnyResourceToBackup())
            {
                // Returning here still runs the finally block, which records the task status and
                // cataloging properties with the collections as collected.
                return;
            }
            // Get storage controller info available for datastores
            getDatastoreStorages(userId);
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            statusUpdater.setPercentDone(10);
            // Matches NFS datastores to the NetApp nodes found by getStorageControllers. It must
            // follow getDatastoreStorages, which fills the map being resolved.
            resolveNFSDatastoreStorages();
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            // resolve VMFS datastore storages, that is, update the datastores exposed as LUNs by any of the 
            // registered storage controllers
            resolveVMFSDatastoreStorages();
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            // After resolving the datastore storages, update the progress percentage to 25%
            statusUpdater.setPercentDone(25);
            // Perform the primary snapshots
            if (isPrimarySnapshotBackup())
            {
                // Now there are datastores that are associated with
                // protectable storage controllers
                // Check if their virtual machines can be snapshot.
                findVmsAndDatastoresForPrimarySnapshot();
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
                {
                    return;
                }
                // A false result means cancellation or a failed pre-snapshot script. The job then
                // stops without the CBT or replication phases.
                if (!performPrimarySnapshotBackups(userId))
                {
                    return;
                }
            }
            // With common-storage replication configured, the snapshot eligibility checks run
            // here, before CBT. findVmsAndDatastoresForCBTBackup can then skip VMs already marked
            // protectable by snapshot.
            if (isCommonStorageReplicationBackup())
            {
                // Now there are datastores that are associated with
                // protectable storage controllers
                // Check if their virtual machines can be snapshot.
                findVmsAndDatastoresForPrimarySnapshot();
            }

            // Perform the CBT backups
            if (isCbtBackup())
            {
                // CBT eligibility is judged against the VM copy sub-policy. VMs already
                // protectable by snapshot are left to that path.
                String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
                findVmsAndDatastoresForCBTBackup(subPolicyName);
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
                {
                    return;
                }
                // A false result means cancellation or a failed pre-snapshot script during CBT.
                // The target datastores have already been unmounted in that method's finally
                // block.
                if (!performCBTBackups())
                {
                    return;
                }
            }

            // Update the progress percentage to 60%
            statusUpdater.setPercentDone(60);
            // Set the info for common storage replication backup
            if (isCommonStorageReplicationBackup())
            {
                // Now there are datastores that are associated with
                // protectable storage controllers
                // Check if their virtual machines can be snapshot.
                findVmsAndDatastoresForPrimarySnapshot();
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
                {
                    return;
                }
                // Replication reloads the VM snapshot options from the sub-policy named by
                // getAnySubPolicyName, replacing the options left in the field by the CBT phase.
                String anySubPolicyName = swfPolicyInfo.getAnySubPolicyName();
                vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, anySubPolicyName);
                // Set the info for IBM global mirror(Replication)
                setInfoForIbmGlobalMirror();
                // All three setters publish SOURCE_DATASTORES. The common-storage one runs last
                // and also picks the replication volumes out of primarySnapshotDatastoreStorages.
                setInfoForReplication();
                setInfoForCommonStorageReplication();
            }
            // Set the info for replication of a VM copy backup
            if (isCommonStorageVmCopyBackupWithReplication())
            {
                // Publishes the CBT target volumes, so it relies on performCBTBackups having
                // filled commonStorageVadpVolumesToSnapshot earlier in this run.
                setInfoForCommonStorageReplicationForVmCopy();
            }
            // Protection marking and result messages are skipped for replication-only policies.
            // For those policies, the finally block sets the summary to COMPLETED instead.
            if (!isReplicationOnlyBackup())
            {
                // If the datastore backup option is specified, find the protected datastores
                if (isDatastoreBackup())
                {
                    protectionUtils.findProtectedDatastores(datastoresToBackup);
                    // Print protected datastore details
                    messageUtils.printProtectedDatastoresDetails(datastoresToBackup);
                    messageUtils.printUnprotectedDatastoresDetails(datastoresToBackup);
                }
                // Find VMs protected by either Snapshot or CBT
                protectionUtils.findProtectedVms(vmsToBackup);
                // The post-snapshot script runs only after protection is decided, because
                // getSnapshots lists only protected VMs and replication VMs.
                runSnapScript(false);
                // Print protected VM details
                messageUtils.printProtectedVmsDetails(vmsToBackup, policyName);
                messageUtils.printUnprotectedVmsDetails(vmsToBackup, policyName);
            }
            if (isCommonStorageReplicationOnlyBackup())
            {
                // For common-storage replication-only runs the post-snapshot script still runs,
                // even though the protected-VM marking above was skipped.
                runSnapScript(true);
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and not rethrown. The task result then comes from the status
            // set in the finally block.
            String description = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_PROTECTING_VM, new Object[] { e.getMessage() });
            logger.error(description);
            logger.info("Failure stack trace:", e);
        }
        finally
        {
            // Runs on every exit from the try, including early returns and exceptions, so later
            // steps always receive the gathered VMs, datastores, volumes and status.
            if (!isReplicationOnlyBackup())
                protectionUtils.setTaskStatus(vmsToBackup, taskContext);
            else
            {
                // Replication-only runs have no per-VM result to judge, so the summary, when one
                // exists, is marked COMPLETED.
                SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
                if (summaryTaskInfo != null)
                {
                    XSBStatus executionResult = XSBStatus.COMPLETED;
                    summaryTaskInfo.setExecutionResult(executionResult);
                }
            }
            setInfoForCataloging();
        }
    }
    
    /* Run the rest of the job as the native admin user */
    private void setNativeAdminContext()
    {
       // Logs in as the native admin and installs that user's context on the job session. The
       // session id is used only to look up its user context.
       SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
       UserContext adminContext = securityHelper.getUserContext(adminSessionId.getID());
       taskContext.getJobsessionContext().setRunAsUserContext(adminContext);
    }

/* Performs the primary VM snapshots and the common storage volume snapshots */
    
   private boolean performPrimarySnapshotBackups(UserContext userId)
    {
        // Get the subpolicy that has primary snapshot options.
        String anySubPolicyName = swfPolicyInfo.getAnySubPolicyName();
        swfPolicyInfo.getSubPolicyIdFromSubPolicyName(anySubPolicyName);
        // Loads the VM snapshot options of the primary sub-policy. The finally block reads them to
        // decide whether VM snapshots need deleting.
        vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, anySubPolicyName);
        try
        {
            // Clears any VM snapshot left on the VM info objects. It also marks VMs of
            // common-storage replication sub-types as not protectable by snapshot, before any VM
            // snapshot is taken.
            removeCommonStorageReplicationVms();
            // Perform VM level snapshots if requested
            performVmSnapshots(userId);
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return false;
            }
            // The pre-snapshot script runs after the VM snapshots and before the storage volume
            // snapshots. A failed script stops the job, and the finally block below still deletes
            // the VM snapshots.
            if(!runSnapScript(true)) {
                return false;
            }
            // Snapshot the NetApp volumes of the resolved datastores
            Map<NetappNode, Set<VolumeInfo>> netappVolumesToSnapshot = NetAppVolumeSnapshotHandler.findVolumesToSnapshot(primarySnapshotDatastoreStorages);
            if (netappVolumesToSnapshot.size() > 0)
            {
                String subPolicyName = swfPolicyInfo.getSnapshotSubPolicyName();
                performNetAppVolumeSnapshots(netappVolumesToSnapshot, subPolicyName, swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName));
            }
            // Find common storage volumes to be snapshot for primary backups
            if (isCommonStorageBackup("SNAPSHOT"))
            {
                // Gathers the volumes of every common-storage sub-type into one merged map. A
                // storage server found under two sub-types keeps the set from the later sub-type.
                Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
                List<String> requestedTypes = new ArrayList<String>();
                requestedTypes.add("SNAPSHOT");
                // Sub-types come from the policy's SNAPSHOT sub-policies. Each one is snapshotted
                // under its own sub-policy name and id.
                List<String> subPolicySubTypes = getCommonStorageSubPolicySubTypesInPolicy(requestedTypes);
                for (String subPolicySubType : subPolicySubTypes)
                {
                    Map<StorageServer, Set<VolumeInfo>> storageolumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
                    storageolumesToSnapshot = CommonStorageVolumeSnapshotHandler.findVolumesToSnapshot(primarySnapshotDatastoreStorages,
                            subPolicySubType);
                    if (storageolumesToSnapshot.size() > 0)
                    {
                        String subPolicyName = swfPolicyInfo.getCommonStoragePrimarySnapshotSubPolicyName(subPolicySubType);
                        String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
                        // Volumes are snapshotted as primary SNAPSHOT copies, tagged with the
                        // sub-type so the handler can treat each storage family separately.
                        performCommonStorageVolumeSnapshots(storageolumesToSnapshot, true, subPolicyName, "SNAPSHOT", subPolicyId, subPolicySubType);
                    }
                    for (Map.Entry<StorageServer, Set<VolumeInfo>> volSnap : storageolumesToSnapshot.entrySet())
                    {
                        volumesToSnapshot.put(volSnap.getKey(), volSnap.getValue());
                    }
                }
                commonStoragePrimaryVolumesToSnapshot = volumesToSnapshot;
            }
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return false;
            }
        }
        finally
        {
            // Cleanup any VM snapshots, just in case job is canceled or there is any failure during backup
            if (vmSnapshotPolicyOptions.isTakeSnapshot())
            {
                // Runs on every exit, including cancellation and exceptions, so the VM snapshots
                // taken above are removed from the VMs.
                deleteVmSnapshots(userId);
            }
        }

        return true;
    }
    
    /* Runs the pre or post snapshot script of the job
*/
@Override
public boolean runSnapScript(TaskContext taskContext, Map<String, Set<SourceVmInfo>> vmsBackedUp, boolean isPreSnap)
{
    // Extra script properties. Only the post-snapshot script receives _SNAPSHOTS_, and only when
    // the job defines a post-snapshot command.
    Map<String, String> snapshotProps = new HashMap<String, String>();
    JobsessionContext jobsessionContext = taskContext.getJobsessionContext();
    
    String snapshots = "";
    if (!isPreSnap && (JobAndTaskContextUtils.isPostSnapCmd(jobsessionContext)))
    {
        snapshots = getSnapshots(vmsBackedUp); 
        snapshotProps.put("_SNAPSHOTS_", snapshots);
    }

    // A session for the run-as user is opened just for the script call. It is deleted in the
    // finally block whatever the outcome.
    SessionIdentifier sessionId = authService.loginAsUser(jobsessionContext.getRunAsUserContext());
    try
    {
        if (JobAndTaskContextUtils.runSnapScript(jobsessionContext, sessionId.getID(), isPreSnap, snapshotProps, commonsFactory))
            return true;
        else
        {
            // Set the failed pre script job flag to skip post snap script.
            jobsessionContext.setProperty("SKIP_JOB_POSTSCRIPT", true);
            // The SKIP_JOB_POSTSCRIPT flag set above stays on the job session, so later steps can
            // see that the pre-script failed.
            return false;
        }
    }
    finally
    {
        authService.deleteSession(sessionId);
    }
}

private boolean runSnapScript(boolean isPreSnap)
{
    // Convenience overload that uses the current task context and VM map.
    return runSnapScript(taskContext, vmsToBackup, isPreSnap);
}

/**
 * Builds a comma-separated list with one entry per protected VM or replication VM: the VM name
 * followed by colon-separated volume and snapshot names. For example, VM vm1 on volume vol1 with
 * snapshot s1 gives vm1:vol1:s1, and adding vm2 on vol2 with s2 gives vm1:vol1:s1,vm2:vol2:s2.
 */
private String getSnapshots(Map<String, Set<SourceVmInfo>> vmsBackedUp)
   {
       StringBuilder sb = new StringBuilder();
       for (Set<SourceVmInfo> vcenter : vmsBackedUp.values())
       {
           for (SourceVmInfo vm : vcenter)
           {
               
               // A null sub-policy type is treated as empty so the REPLICATION check cannot throw.
               // An unprotected VM is kept only when it belongs to a replication sub-policy.
               String subPolicyType = vm.getSubPolicyType() == null ? "": vm.getSubPolicyType();
               if (! vm.isProtected() && ! subPolicyType.equals("REPLICATION"))
                   continue;
           
               StringBuilder volsAndSnaps = new StringBuilder();
               // Source datastores are listed first, then the CBT destination datastores, so each
               // VM entry shows primary pairs before copy pairs.
               addVolsAndSnaps(volsAndSnaps, vm, false);
               addVolsAndSnaps(volsAndSnaps, vm, true);
               String vas = volsAndSnaps.toString();
               if (vas.endsWith(":"))
                   vas = vas.substring(0, vas.length() -1);
               sb.append(vm.getName() + vas + ",");
           }
       }
       // Removes the comma after the last VM entry. An empty map, or one with no qualifying VMs,
       // yields an empty string.
       String s = sb.toString();
       if (s.endsWith(","))
           s = s.substring(0, s.length() -1);
       
       return s;
   }
   
   /**
    * Appends a :volume:snapshot pair for each volume that has both a volume and a snapshot.
    * Storage and cloud volumes are checked separately, so one VolumeInfo can contribute two pairs.
    */
   private void addVolsAndSnaps(StringBuilder volsAndSnaps, SourceVmInfo vm, boolean isCbt)
   {
       List<DatastoreInfo> dataStores = isCbt?  vm.getDestinationDatastores():vm.getDatastores();
       for (DatastoreInfo ds : dataStores)
       {
           // A datastore whose storage was never resolved has no volumes to report.
           if (ds.getDatastoreStorgaeInfo() == null)
               continue;
           
           for (StorageControllerAndVolume cv : ds.getDatastoreStorgaeInfo().getControllerAndVolumes())
           {
               VolumeInfo vi = cv.getVolumeInfo();
               // Controller entries without volume info are skipped, so an unresolved volume adds
               // no pair.
               if (vi == null)
                   continue;
               
               if (vi.getStorageVolume() != null && vi.getStorageSnapshot() != null)
                  volsAndSnaps.append(":" + vi.getStorageVolume().getName() + ":" + vi.getStorageSnapshot().getName());
               
               if (vi.getCloudVolume() != null && vi.getCloudSnapshot() != null)
                   volsAndSnaps.append(":" + vi.getCloudVolume().getName() + ":" + vi.getCloudSnapshot().getName());
               
           }
       }
   }
   
    private boolean performCBTBackups()
    {
        // Everything here is driven by the VM copy sub-policy: its destination, target datastore
        // type, protocol, sub-type and full-copy method all go into the CBT options.
        String vmCopySubPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        String vmCopySubpolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(vmCopySubPolicyName);
        // Replaces the field with the VM copy sub-policy's options. The CBT handler receives these
        // options.
        vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, vmCopySubPolicyName);
        Map<String, Object> destinationTarget = protectionJobHelper.getDestinationTarget(vmCopySubPolicyName);
        List<Object> destinationResource = protectionJobHelper.getDestinationResources(vmCopySubPolicyName);
        String destDatastorStorageType = (String) protectionJobHelper.getOption(vmCopySubPolicyName, "targetDatastoreType");
        String destDatastoreProtocol = (String) protectionJobHelper.getOption(vmCopySubPolicyName, "protocol");
        CbtBackupOptions backupOptions = new CbtBackupOptions();
        backupOptions.setDestinationTarget(destinationTarget);
        backupOptions.setDestinationResource(destinationResource);
        backupOptions.setVmsToBackup(vmsToBackup);
        backupOptions.setVmSnapshotPolicyOptions(vmSnapshotPolicyOptions);
        backupOptions.setDestDatastorStorageType(destDatastorStorageType);
        backupOptions.setDestDatastoreProtocol(destDatastoreProtocol);
        // Loads the mappings and CBT metadata from earlier runs of this job and sub-policy, so the
        // handler gets them. On the first run a fresh empty record is used.
        vadpBackupInfo = getVadpBackupInfo();
        backupOptions.setCbtDatastoreMapping(vadpBackupInfo.getDatastoreDestinations());
        backupOptions.setPreviousBackupMetadata(vadpBackupInfo.getVdapMetadata());

        String subPolicySubType = protectionJobHelper.getSubPolicySubType(vmCopySubPolicyName);
        backupOptions.setSubPolicySubType(subPolicySubType);
        // Tells the handler whether the base copy should use VADP, based on the sub-policy's
        // fullcopymethod option.
        boolean useVadpForBase = useVadpAsBaseCopyMethod(vmCopySubPolicyName);
        backupOptions.setUseVadpForBase(useVadpForBase);
        CbtBackupResult backupResult = null;
        try
        {
            // The record is saved in the finally block whether or not the handler throws. An
            // exception skips everything below, including the unmount cleanup, and leaves this
            // method.
            backupResult = cbtBackupHandler.performCbtBackups(backupOptions, taskContext);
        }
        finally
        {
            saveVadpBackupInfo();
        }

        // Target datastores created by CBT join datastoresToBackup per vCenter, so they are
        // published for cataloging together with the source datastores.
        Map<String, Set<DatastoreInfo>> allTargetDatastores = backupResult.getTargetDatastores();
        // Add the CBT target datastores and their storages to the ones being protected
        try
        {
            Set<DatastoreInfo> vCenterDatastores;
            for (Map.Entry<String, Set<DatastoreInfo>> datastoresEntry : allTargetDatastores.entrySet())
            {
                String vCenterUrl = datastoresEntry.getKey();
                Set<DatastoreInfo> targetDatastores = datastoresEntry.getValue();
                vCenterDatastores = datastoresToBackup.get(vCenterUrl);
                if (vCenterDatastores == null)
                {
                    vCenterDatastores = new HashSet<DatastoreInfo>();
                    datastoresToBackup.put(vCenterUrl, vCenterDatastores);
                }
                vCenterDatastores.addAll(targetDatastores);
            }
            List<DatastoreStorageInfo> vCenterTargetDatastoreStorages = null;
            // Target datastore storages are appended per vCenter. A repeated vCenter URL extends
            // the existing list instead of replacing it.
            Map<String, List<DatastoreStorageInfo>> allTargetDatastoreStorages = backupResult.getTargetDatastoreStorages();
            for (Map.Entry<String, List<DatastoreStorageInfo>> datstoreStorageEntry : allTargetDatastoreStorages.entrySet())
            {
                String vCenterUrl = datstoreStorageEntry.getKey();
                List<DatastoreStorageInfo> targetDatastoreStorages = datstoreStorageEntry.getValue();
                vCenterTargetDatastoreStorages = cbtTargetDatastoreStorages.get(vCenterUrl);
                if (vCenterTargetDatastoreStorages == null)
                {
                    vCenterTargetDatastoreStorages = new ArrayList<DatastoreStorageInfo>();
                    cbtTargetDatastoreStorages.put(vCenterUrl, vCenterTargetDatastoreStorages);
                }
                vCenterTargetDatastoreStorages.addAll(targetDatastoreStorages);
            }

            // The pre-snapshot script runs after the CBT copies and before the target volumes are
            // snapshotted. False stops the job, but the finally block still unmounts the targets.
            if(!runSnapScript(true)) {
                return false;
            }
            // Find all the Common storage volumes used for creating Datastores
            if (isCommonStorageSubPolicySubType(subPolicySubType))
            {
                commonStorageVadpVolumesToSnapshot = CommonStorageVolumeSnapshotHandler.findVolumesToSnapshot(cbtTargetDatastoreStorages,
                        subPolicySubType);
                if (commonStorageVadpVolumesToSnapshot.size() > 0)
                {
                    // Target volume snapshots are not primary and are tagged VMCOPY under the VM
                    // copy sub-policy name and id.
                    performCommonStorageVolumeSnapshots(commonStorageVadpVolumesToSnapshot, false, vmCopySubPolicyName, "VMCOPY", vmCopySubpolicyId, subPolicySubType);
                    setAutoProvisionedSubPolicyName(commonStorageVadpVolumesToSnapshot, vmCopySubPolicyName);
                }
            }
            // Find all the Cloudstorage gateway volumes used for creating Datastores
            cloudSGVolumesToSnapshot = CloudStorageGatewayVolumeSnapshotHandler.findVolumesToSnapshot(cbtTargetDatastoreStorages);
            if (cbtTargetDatastoreStorages.size() > 0)
            {
                performCloudStorageVolumeSnapshots(cloudSGVolumesToSnapshot, false, vmCopySubPolicyName, "VMCOPY", vmCopySubpolicyId);
            }
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return false;
            }

        }
        finally
        {
            // Unmount the destination datastores after the backup
            for (Map.Entry<String, Set<DatastoreInfo>> vCenterDatastores : allTargetDatastores.entrySet())
            {
                String vCenterUrl = vCenterDatastores.getKey();
                Set<DatastoreInfo> datastores = vCenterDatastores.getValue();
                Map<String, Set<String>> nfsDatastoresToUnmount = new HashMap<String, Set<String>>();
                Map<String, Set<String>> vmfsDatastoresToUnmount = new HashMap<String, Set<String>>();

                Map<StorageServer, Set<VolumeInfo>> storageVolumesToUnmap = new HashMap<StorageServer, Set<VolumeInfo>>();
                Map<CloudProviderNode, Set<VolumeInfo>> cloudGVolumesToUnmap = new HashMap<CloudProviderNode, Set<VolumeInfo>>();
                for (DatastoreInfo datastoreInfo : datastores)
                {
                    // Without a storage provider there is no way to choose between unmount and
                    // rescan, so the datastore is logged and left mounted.
                    if (datastoreInfo.getStorageProvider() == null)
                    {
                        logger.error("Datastore " + datastoreInfo.getDatastoreName() + " does not have a storage type. It will not be unmounted.");
                        continue;
                    }
                    datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
                    // An NFS datastore is unmounted from its hosts; the hosts of any other
                    // datastore are rescanned.
                    Map<String, Set<String>> datastoresToUnmount = datastoreInfo.getStorageProvider() == VadpBackupInfo.StorageProvider.NETAPP_NFS ? nfsDatastoresToUnmount : vmfsDatastoresToUnmount;
                    // The hosts recorded on the datastore are merged with the hosts vSphere
                    // reports as mounting it, so every host that saw the volume is handled.
                    addToMountedDatastores(datastoreInfo.getDatastoreMOR(), datastoreInfo.getMountedHostMors(), datastoresToUnmount);

                    // Add all the hosts that mounted the Datastore
                    addAllMountedHosts(vCenterUrl, datastoreInfo, datastoresToUnmount);

                    // Volumes are grouped by owner: a storage server has its LUNs unmapped and a
                    // cloud gateway node has its iSCSI targets removed. Entries with neither owner
                    // are left alone.
                    List<StorageControllerAndVolume> storageControllerAndVolumes = datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
                    for (StorageControllerAndVolume storageControllerAndVolume : storageControllerAndVolumes)
                    {
                        StorageServer storageServer = storageControllerAndVolume.getStorageServer();
                        CloudProviderNode cloudSGProviderNode = storageControllerAndVolume.getCloudSGProviderNode();
                        VolumeInfo volumeInfo = storageControllerAndVolume.getVolumeInfo();
                        if (storageServer != null)
                            addToStorageVolumesToUnmap(storageServer, volumeInfo, storageVolumesToUnmap);
                        else if (cloudSGProviderNode != null)
                            addToCloudSGVolumesToUnmap(cloudSGProviderNode, volumeInfo, cloudGVolumesToUnmap);
                    }
                }
                // Cleanup runs in this order: unmount NFS datastores, unmap storage LUNs, remove
                // gateway targets, then rescan HBAs so hosts drop devices whose volumes are gone.
                if (nfsDatastoresToUnmount.size() > 0)
                {
                    unmountCbtDatastores(vCenterUrl, nfsDatastoresToUnmount);
                }
                if (storageVolumesToUnmap.size() > 0)
                {
                    unmapIbmVolumesFromHosts(storageVolumesToUnmap);
                }
                if (cloudGVolumesToUnmap.size() > 0)
                {
                    unmountCloudStorageGatewayDatastores(vCenterUrl, cloudGVolumesToUnmap);
                }
                // Rescan hba will cleanup mappings on non-existent devices/volumes
                // Rescan hba on hosts that were used for mounting the datastore.
                if (vmfsDatastoresToUnmount.size() > 0)
                {
                    rescanHostHbas(vCenterUrl, vmfsDatastoresToUnmount);
                }
                if (allTargetDatastores.size() > 0)
                {
                    // Logs an error for any target datastore that vSphere still reports by name
                    // after the cleanup above.
                    checkDataStoresUnmounted(allTargetDatastores);
                }

            }
        }
        return true;
    }

    /**
     * Returns true only when fullcopymethod is a String equal to vadp ignoring case, so VADP gives
     * true. A missing option, a non-String option or any other text gives false.
     */
    private boolean useVadpAsBaseCopyMethod(String subPolicyName)
    {
        Object objFullCopyMethod = protectionJobHelper.getOption(subPolicyName, "fullcopymethod");
        if (objFullCopyMethod == null)
            return false;

        if (objFullCopyMethod instanceof String)
        {
            String fullCopyMethod = (String) objFullCopyMethod;
            if (fullCopyMethod.equalsIgnoreCase("vadp"))
                return true;
        }
        return false;

    }
    
    private <T> void setAutoProvisionedSubPolicyName(Map<T, Set<VolumeInfo>> nodeAndVolumes, String subPolicyName)
    {

    }


    /**
     * For each vCenter, opens a session, looks up every target datastore by name and logs
     * ERROR_DATASTORE_NOT_UNMOUNTED for any that is still found. Connection and lookup failures
     * are ignored, and the session is destroyed in every case.
     */
    private void checkDataStoresUnmounted(Map<String, Set<DatastoreInfo>> allTargetDatastores)
    {
        if (allTargetDatastores == null || allTargetDatastores.size() == 0)
        {
            return;
        }
        UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
        for (Map.Entry<String, Set<DatastoreInfo>> vCenterDatastoresEntry : allTargetDatastores.entrySet())
        {

            String vsphereUrl = vCenterDatastoresEntry.getKey();
            Set<DatastoreInfo> datastoresInfo = vCenterDatastoresEntry.getValue();
            VsphereSession vSphereSession = null;
            try
            {
                // Assigning the session inside the constructor argument keeps it reachable from
                // the finally block even if building the context fails.
                VsphereProvCtx vSphereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vsphereUrl, userId)));
                for (DatastoreInfo dataStoreInfo : datastoresInfo)
                {
                    String dataStoreName = dataStoreInfo.getDatastoreName();
                    VsphereDatastore vsphereDatastore = vsphereClient.getDatastoreByName(vSphereContext, dataStoreName);
                    if (vsphereDatastore != null)
                    {
                        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_DATASTORE_NOT_UNMOUNTED, new Object[] { dataStoreName });
                        logger.error(message);
                    }
                }
            }
            catch (Exception e)
            {
                // Ignore
            }
            finally
            {
                if (vSphereSession != null)
                {
                    vsphereClient.DestroySession(vSphereSession);
                }
            }
        }

    }

    /**
     * Walks the sub-policy's flash-copy destinations and visits the ones whose resource type is a
     * storage pool. The returned map is handed to the common-storage handler as its mDisk group
     * mapping.
     */
    private Map<String, String> getFlashCopyTargetSGPoolMapping(String subPolicyName)
    {
        List<Object> flashCopyDestination = protectionJobHelper.getFlashCopyDestination(subPolicyName);
        Map<String, String> nodeMDiskMap = new HashMap<String, String>();
        if (flashCopyDestination != null)
        {
            for (Object destRes : flashCopyDestination)
            {
                // Each destination is cast to a map, so a destination of any other type throws
                // ClassCastException here.
                String resType = protectionJobHelper.getResourceType((Map<String, Object>) destRes);
                if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
                {
                    protectionJobHelper.getHref((Map<String, Object>) destRes);
                    taskContext.getJobsessionContext().getRunAsUserContext();
                }
            }
        }
        return nodeMDiskMap;
    }

    /**
     * Same walk as the flash-copy version, over the incremental flash-copy destinations of the
     * sub-policy.
     */
    private Map<String, String> getIncFlashCopyTargetSGPoolMapping(String subPolicyName)
    {
        List<Object> flashCopyDestination = protectionJobHelper.getIncrementalFlashCopyDestination(subPolicyName);
        Map<String, String> nodeMDiskMap = new HashMap<String, String>();
        if (flashCopyDestination != null)
        {
            for (Object destRes : flashCopyDestination)
            {
                String resType = protectionJobHelper.getResourceType((Map<String, Object>) destRes);
                if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL))
                {
                    protectionJobHelper.getHref((Map<String, Object>) destRes);
                    taskContext.getJobsessionContext().getRunAsUserContext();
                }
            }
        }
        return nodeMDiskMap;
    }

    private void performCommonStorageVolumeSnapshots(Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot, boolean primary, String subPolicyName, String subPolicyType,
            String subPolicyId, String subPolicySubType)
    {
        // perform common storage volume snapshots
        CommonStorageVolumeSnapshotsInfo volSnapshotInfo = new CommonStorageVolumeSnapshotsInfo();
        // The info object carries the volumes and the policy and sub-policy identity.
        // commonStorageServersToCatalog is passed by reference, so whatever the handler adds to it
        // is published in setInfoForCataloging.
        volSnapshotInfo.setNodeAndVolumesToSnapshot(volumesToSnapshot);
        volSnapshotInfo.setPrimary(primary);
        volSnapshotInfo.setPolicyName(policyName);
        volSnapshotInfo.setSubPolicyName(subPolicyName);
        volSnapshotInfo.setSubPolicyId(subPolicyId);
        volSnapshotInfo.setSubPolicyType(subPolicyType);
        String snapshotLabel = getSnapshotLabel(subPolicyName);
        volSnapshotInfo.setSnapshotLabel(snapshotLabel);
        volSnapshotInfo.setPolicyId(policyDTO.getId());
        // The prefix is derived from the sub-policy id, the snapshot label and the policy id. It
        // is also recorded in snapLabels for ProtectionInfo.
        String snapshotPrefix = getSnapshotPrefix(subPolicyId, subPolicyName);
        volSnapshotInfo.setSnapshotPrefix(snapshotPrefix);
        snapLabels.add(snapshotPrefix);
        volSnapshotInfo.setStorageServersToCatalog(commonStorageServersToCatalog);
        volSnapshotInfo.setmDiskGrpId(getFlashCopyTargetSGPoolMapping(subPolicyName));
        try
        {
            commonStorageVolumeSnapshotHandler.performVolumeSnapshots(volSnapshotInfo, taskContext, subPolicyType, subPolicySubType);
            return;
        }
        catch (StorageConnectionException | StorageVolumeGetException | StorageConsistencyGroupGetException | StorageConsistencyGroupCreateException
                | StorageConsistencyGroupAddVolumeException | StorageConsistencyGroupRemoveVolumeException | StoragePoolGetException | StorageSnapshotGetException
                | StorageSnapshotNotFoundException | StorageSnapshotCreateException e)
        {
            // Storage errors are printed and not rethrown, so one failing sub-type does not stop
            // the remaining sub-types or later phases.
            e.printStackTrace();
        }

    }

    private void performNetAppVolumeSnapshots(Map<NetappNode, Set<VolumeInfo>> volumesToSnapshot, String subPolicyName, String subPolicyId)
    {
        // NetApp snapshots here are always primary SNAPSHOT copies. The NetApp node and vserver
        // lists are shared by reference, so whatever the handler adds to them reaches cataloging.
        NetAppVolumeSnapshotsInfo volSnapshotInfo = new NetAppVolumeSnapshotsInfo();
        volSnapshotInfo.setNodeAndVolumesToSnapshot(volumesToSnapshot);
        volSnapshotInfo.setPrimary(true);
        volSnapshotInfo.setPolicyName(policyName);
        volSnapshotInfo.setPolicyDTO(policyDTO);
        volSnapshotInfo.setSubPolicyName(subPolicyName);
        volSnapshotInfo.setSubPolicyId(subPolicyId);
        volSnapshotInfo.setSubPolicyType("SNAPSHOT");
        volSnapshotInfo.setSnapshotLabel(getSnapshotLabel(subPolicyName));
        String snapshotPrefix = getSnapshotPrefix(subPolicyId, subPolicyName);
        volSnapshotInfo.setSnapshotPrefix(snapshotPrefix);
        snapLabels.add(snapshotPrefix);
        volSnapshotInfo.setNetappNodesToCatalog(netappNodesToCatalog);
        volSnapshotInfo.setNetappVserversToCatalog(netappVserversToCatalog);
        netAppVolumeSnapshotHandler.performVolumeSnapshots(volSnapshotInfo, taskContext);
    }

    private List<String> isAlreadyExistingPolicyJobId(String[] alreadyExistingJobIds, String jobId)
    {
        // Returns a new list holding only jobId. The array of existing ids is not read.
        List<String> newJobIdList = new ArrayList<String>();
        newJobIdList.add(jobId);
        return newJobIdList;

    }

    private void performCloudStorageVolumeSnapshots(Map<CloudProviderNode, Set<VolumeInfo>> volumesToSnapshot, boolean primary, String subPolicyName, String subPolicyType,
            String subPolicyId)
    {
        // perform cloud storage gateway volume snapshots
        CloudStorageVolumeSnapshotsInfo volSnapshotInfo = new CloudStorageVolumeSnapshotsInfo();
        // Same shape as the common-storage info object, with the cloud gateway catalog list shared
        // by reference and no sub-policy id.
        volSnapshotInfo.setNodeAndVolumesToSnapshot(volumesToSnapshot);
        volSnapshotInfo.setPrimary(primary);
        volSnapshotInfo.setPolicyName(policyName);
        volSnapshotInfo.setSubPolicyName(subPolicyName);
        volSnapshotInfo.setSubPolicyType(subPolicyType);
        String snapshotLabel = getSnapshotLabel(subPolicyName);
        volSnapshotInfo.setSnapshotLabel(snapshotLabel);
        volSnapshotInfo.setPolicyId(policyDTO.getId());
        String snapshotPrefix = getSnapshotPrefix(subPolicyId, subPolicyName);
        volSnapshotInfo.setSnapshotPrefix(snapshotPrefix);
        snapLabels.add(snapshotPrefix);
        volSnapshotInfo.setCloudStorageGatewayToCatalog(cloudStorageGatewayNodesToCatalog);
        cloudStorageGatewayVolumeSnapshotHandler.performVolumeSnapshots(volSnapshotInfo, taskContext);
    }

    /**
     * Unmaps every LUN of every volume from the host recorded on its VolumeInfo. Failures are
     * logged per volume and the loop moves on to the next volume.
     */
    private void unmapIbmVolumesFromHosts(Map<StorageServer, Set<VolumeInfo>> ibmVolumes)
    {
        if (ibmVolumes == null || ibmVolumes.size() == 0)
        {
            return;
        }
        for (Map.Entry<StorageServer, Set<VolumeInfo>> ibmVolumeEntry : ibmVolumes.entrySet())
        {
            Set<VolumeInfo> volumeInfos = ibmVolumeEntry.getValue();
            for (VolumeInfo volumeInfo : volumeInfos)
            {
                StorageVolume storageVolume = volumeInfo.getStorageVolume();
                try
                {
                    StorageLun[] luns = storageVolume.getLuns();
                    // A volume with no LUNs has nothing to unmap.
                    if (luns == null || luns.length == 0)
                        continue;
                    for (StorageLun storageLun : luns)
                    {
                        storageLun.unmap(volumeInfo.getMappedHostName());
                    }
                }
                catch (StorageConnectionException | StorageLunGetException e)
                {
                    logger.error("Failed to connect to storage/find the luns");
                    continue;
                }
                catch (StorageLunUnmapException e)
                {
                    logger.error("Failed to unmap luns");
                    continue;

                }

            }
        }
    }

    /**
     * Merges the hosts of all given datastores so each host is rescanned once. For example,
     * datastore A on h1,h2 and datastore B on h2,h3 lead to rescans of h1, h2 and h3.
     */
    private void rescanHostHbas(String vsphereUrl, Map<String, Set<String>> mountedDatastores)
    {
        if (mountedDatastores == null || mountedDatastores.size() == 0)
            return;
        messageUtils.unmountDatastoresBeginMessage();
        LogUtil.jobLog(logger, "Rescanning HBAs after unmapping volumes/luns");
        UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
        VsphereSession vSphereSession = null;
        try
        {
            VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vsphereUrl, userId)));
            Set<String> allHostMors = new HashSet<String>();
            for (Map.Entry<String, Set<String>> datastoreEntry : mountedDatastores.entrySet())
            {
                Set<String> hostMors = datastoreEntry.getValue();
                allHostMors.addAll(hostMors);
            }

            for (String hostMor : allHostMors)
            {
                try
                {
                    // A failed rescan on one host is logged and the remaining hosts are still
                    // rescanned.
                    vsphereClient.rescanStorage(vSpehereContext, hostMor, false);
                }
                catch (Exception e)
                {
                    String message = e.getLocalizedMessage();
                    if (message == null || message.isEmpty())
                    {
                        // Used when the exception carries no message, so the job log still
                        // explains where to look.
                        message = "Please refer vcenter logs for details";
                    }
                    LogUtil.jobLogError(logger, "Failed to rescan hbas. " + message);
                }
            }
        }
        catch (Exception e)
        {
            // Ignore
        }
        finally
        {
            if (vSphereSession != null)
            {
                vsphereClient.DestroySession(vSphereSession);
            }
        }
        messageUtils.unmountDatastoresEndMessage();
    }

    /*
     * Get/create VadpBackupInfo instance
     */
    private VadpBackupInfo getVadpBackupInfo() {
        // Keyed by job id and VM copy sub-policy name, the same key saveVadpBackupInfo writes, so
        // each job and sub-policy pair keeps its own record across runs.
        String jobId = taskContext.getJobsessionContext().getJobId();
        String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        // The jobid is part of the primary key
        String pk = PolicyUtils.getVadpBackupInfoPrimaryKey(jobId, subPolicyName);
        VadpBackupInfo vadpBackupInfo = (VadpBackupInfo) vmwareCatalogProvider.getLatestInstanceUsingPk(new VadpBackupInfo(), pk, false);
        // No earlier record exists, so the run starts with empty datastore mappings and empty CBT
        // metadata.
        if( vadpBackupInfo == null) {
            List<DatastoreDestination> datastoreMappings = new ArrayList<DatastoreDestination>();
            Map<String, VsphereBackupVmResult> vmCbtMetadata = new HashMap<String, VsphereBackupVmResult>();
            vadpBackupInfo = new VadpBackupInfo(datastoreMappings, vmCbtMetadata);
        }
        return vadpBackupInfo;
    }

    /*
     * Save VadpBackupInfo instance into Catalog
     */
    private void saveVadpBackupInfo() {
        // Guards against saving when no record has been loaded.
        if (vadpBackupInfo == null)
            return;

        String jobId = taskContext.getJobsessionContext().getJobId();
        String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        // The jobid is part of the primary key
        String pk = PolicyUtils.getVadpBackupInfoPrimaryKey(jobId, subPolicyName);
        // The key is set again before persisting, so a newly created record is stored under the
        // key that later lookups use.
        vadpBackupInfo.setPrimaryKey(pk);
        vadpBackupInfo.setPolicyName(policyName);
        vadpBackupInfo.setSubPolicyName(subPolicyName);
        vmwareCatalogProvider.persistProviderObjects(null, null, new VadpBackupInfo[] { vadpBackupInfo });

    }

    /**
     * Merges host ids into the set for a datastore id, creating the set on first use. Duplicate
     * hosts collapse because the set is a HashSet.
     */
    private void addToMountedDatastores(String dsMor, Set<String> hostMors, Map<String, Set<String>> mountedDatastores)
    {
        Set<String> hosts = mountedDatastores.get(dsMor);
        if (hosts == null)
        {
            hosts = new HashSet<String>();
            mountedDatastores.put(dsMor, hosts);
        }
        hosts.addAll(hostMors);

    }

    /**
     * Asks vCenter which hosts currently mount the datastore and merges their ids into the given
     * map. If vCenter returns null or the call fails, the map keeps only the hosts already
     * recorded.
     */
    private void addAllMountedHosts(String vCenterUrl, DatastoreInfo datastoreInfo, Map<String, Set<String>> vmfsDatastoresToUnmount)
    {
        UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();

        VsphereSession vSphereSession = null;
        try
        {
            VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vCenterUrl, userId)));
            HostSystem[] hosts = vsphereClient.getDatastoreMountedHosts(vSpehereContext, datastoreInfo.getDatastoreMOR());

            if (hosts != null)
            {
                logger.info("Number of hosts mounted for datastore " + datastoreInfo.getDatastoreName() + ":" + hosts.length);
                Set<String> hostMors = new HashSet<String>();
                for (HostSystem host : hosts)
                {
                    logger.info("Adding host " + host.getName() + " to the list of mounted hots");
                    // The host's managed object reference value is what later removeDatastore and
                    // rescanStorage calls receive as the host id.
                    hostMors.add(host.getMOR().get_value());
                }
                addToMountedDatastores(datastoreInfo.getDatastoreMOR(), hostMors, vmfsDatastoresToUnmount);
            }
            else
            {
                logger.error("Failed to get the mounted hosts for datastore:" + datastoreInfo.getDatastoreName());
            }
        }
        catch (Exception e)
        {
            logger.error("Failed to get mounted hosts for datastore: " + datastoreInfo.getDatastoreName() + ":" + e.getLocalizedMessage());
        }
        finally
        {
            if (vSphereSession != null)
            {
                vsphereClient.DestroySession(vSphereSession);
            }
        }
    }

    private void addToStorageVolumesToUnmap(StorageServer storageServer, VolumeInfo volumeInfo, Map<StorageServer, Set<VolumeInfo>> storageVolumesToUnmap)
    {
        // Groups volumes by storage server, creating the set on first use. Equal VolumeInfo
        // objects collapse in the set.
        Set<VolumeInfo> volumes = storageVolumesToUnmap.get(storageServer);
        if (volumes == null)
        {
            volumes = new HashSet<VolumeInfo>();
            storageVolumesToUnmap.put(storageServer, volumes);
        }
        volumes.add(volumeInfo);

    }

    private void addToCloudSGVolumesToUnmap(CloudProviderNode providerNode, VolumeInfo volumeInfo, Map<CloudProviderNode, Set<VolumeInfo>> cloudSGVolumesToUnmap)
    {
        // Same grouping as for storage servers, keyed by cloud gateway provider node.
        Set<VolumeInfo> volumes = cloudSGVolumesToUnmap.get(providerNode);
        if (volumes == null)
        {
            volumes = new HashSet<VolumeInfo>();
            cloudSGVolumesToUnmap.put(providerNode, volumes);
        }
        volumes.add(volumeInfo);

    }

    /**
     * Removes each datastore from each host that mounted it. Failures on a single host are
     * ignored, so one host cannot block the rest.
     */
    private void unmountCbtDatastores(String vsphereUrl, Map<String, Set<String>> mountedDatastores)
    {
        messageUtils.unmountDatastoresBeginMessage();
        LogUtil.jobLog(logger, "Unmounting destination datastores");
        UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
        VsphereSession vSphereSession = null;
        try
        {
            vSphereSession = utils.connectVcenter(utils.getVsphereNode(vsphereUrl, userId));
        }
        catch (Exception e)
        {
            // Ignore
        }
        VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession);
        for (Map.Entry<String, Set<String>> datastoreEntry : mountedDatastores.entrySet())
        {
            String dsMor = datastoreEntry.getKey();
            Set<String> hostMors = datastoreEntry.getValue();
            for (String hostMor : hostMors)
            {
                try
                {
                    vsphereClient.removeDatastore(vSpehereContext, hostMor, dsMor);
                }
                catch (Exception e)
                {
                    // Ignore
                }
            }
        }
        // The session is destroyed only if the connection succeeded.
        if (vSphereSession != null)
        {
            vsphereClient.DestroySession(vSphereSession);
        }
        messageUtils.unmountDatastoresEndMessage();
    }

    /**
     * For each gateway volume, looks the volume up through its gateway, finds the iSCSI initiators
     * on the mapped host and removes the static target from the first initiator. Any failure ends
     * the whole loop, because the single outer catch swallows it.
     */
    private void unmountCloudStorageGatewayDatastores(String vsphereUrl, Map<CloudProviderNode, Set<VolumeInfo>> cloudSGVolumesToUnmap)
    {
        messageUtils.unmountDatastoresBeginMessage();
        LogUtil.jobLog(logger, "Unmounting destination datastores");
        UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
        VsphereSession vSphereSession = null;
        try
        {
            VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vsphereUrl, userId)));
            for (Map.Entry<CloudProviderNode, Set<VolumeInfo>> optimizedVolListEntry : cloudSGVolumesToUnmap.entrySet())
            {
                CloudProviderNode sgNode = optimizedVolListEntry.getKey();
                Set<VolumeInfo> vServerVolumes = optimizedVolListEntry.getValue();
                for (VolumeInfo volumeInfo : vServerVolumes)
                {
                    StorageGateway gateway = null;
                    CloudProvider myAWS = null;
                    try
                    {
                        // A cloud provider client is built for each volume from the node's
                        // upper-cased type and its credentials.
                        myAWS = cloudProviderFactory.getCloudProvider(sgNode.getType().toUpperCase(), sgNode.getCloudCredentials().getAccess(),
                                sgNode.getCloudCredentials().getSecret(), null);
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }

                    gateway = myAWS.getCloudGatewayByResourceName(sgNode.getRegion(), sgNode.getStorageGatewayNode().getArn());
                    CloudVolume cloudVolume = gateway.getVolume(volumeInfo.getCloudVolume().getVolumeId());
                    String[] initiators = vsphereClient.getIscsiInitiators(vSpehereContext, volumeInfo.getMappedHostName());
                    // Without an initiator there is no adapter to remove the target from, so the
                    // error ends all remaining cleanup for this vCenter.
                    if (initiators == null || initiators.length == 0)
                    {
                        logger.error("There no no iscsi initiators configured...");
                        throw new XSBException("There are no iscsi initiators configured...");
                    }
                    // The target address and IQN come from the gateway volume's NetworkInterfaceId
                    // and TargetIQN properties.
                    String targetAddress = (String) cloudVolume.getProperties().get("NetworkInterfaceId");
                    String targetIQN = (String) cloudVolume.getProperties().get("TargetIQN");
                    logger.info("Removing static iscsi target to intiator: " + initiators[0] + ", addrs: " + targetAddress);
                    vsphereClient.removeStaticIscsiTarget(vSpehereContext, volumeInfo.getMappedHostName(), initiators[0], targetAddress, targetIQN);

                }
            }
        }
        catch (Exception e)
        {
            // Ignore
        }
        finally
        {
            if (vSphereSession != null)
            {
                vsphereClient.DestroySession(vSphereSession);
            }
        }
        messageUtils.unmountDatastoresEndMessage();
    }

    private void setupStatusUpdater(TaskContext taskContext)
    {
        // One updater is shared by this class, its helpers and the job session, so progress from
        // any of them goes to the same task.
        statusUpdater = new TaskStatusUpdater(taskContext);
        messageUtils.setStatusUpdater(statusUpdater);
        vmfsDatastoreResolverNetapp.setStatusUpdater(statusUpdater);
        sourceObjectCollector.setStatusUpdater(statusUpdater);
        vsphereObjectsCollector.setStatusUpdater(statusUpdater);
        commonStorageVolumeSnapshotHandler.setStatusUpdater(statusUpdater);
        vmfsDatastoreResolverCommonStorage.setStatusUpdater(statusUpdater);
        protectionUtils.setStatusUpdater(statusUpdater);
        taskContext.getJobsessionContext().setProperty("STATUS_UPDATER", statusUpdater);

    }

    /** Sets the objects that should be passed to the cataloger in the job session context
     */

    private void setInfoForCataloging()
    {
        // Set the info required to retrieve catalog
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS", vmsToBackup);
        // Set the protected volume info
        Map<StorageServer, Set<VolumeInfo>> ibmProtectedVols = getIbmProtectedVolumes();
        // Each protected-volume map is rebuilt by protectionUtils from the volumes chosen for
        // snapshot. The primary and VADP sets are merged into one map per storage family.
        Map<StorageServer, Set<VolumeInfo>> commonStorageProtectedVols = getCommonStorageProtectedVolumes();
        Map<CloudProviderNode, Set<VolumeInfo>> cloudStorageGatewayProtectedVols = getCloudStorageGatewayProtectedVolumes();
        taskContext.getJobsessionContext().setProperty("IBM_PROTECTED_VOLUMES", ibmProtectedVols);
        taskContext.getJobsessionContext().setProperty("COMMONSTORAGE_PROTECTED_VOLUMES", commonStorageProtectedVols);
        taskContext.getJobsessionContext().setProperty("CLOUDSTORAGEGATEWAY_PROTECTED_VOLUMES", cloudStorageGatewayProtectedVols);
        // Set the datastores that should be cataloged
        taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", datastoresToBackup);
        // paths for source objects 
        taskContext.getJobsessionContext().setProperty("SOURCE_SELECTION_PATHS", sourceObjectCollector.getSelectionPaths());
        taskContext.getJobsessionContext().setProperty("POLICY_SPEC", policySpec);

        // Set the storage nodes to catalog
        taskContext.getJobsessionContext().setProperty("IBM_NODES_TO_CATALOG", storageServersToCatalog);
        taskContext.getJobsessionContext().setProperty("COMMONSTORAGE_NODES_TO_CATALOG", commonStorageServersToCatalog);
        taskContext.getJobsessionContext().setProperty("CLOUDSTORAGEGATEWAY_NODES_TO_CATALOG", cloudStorageGatewayNodesToCatalog);
        taskContext.getJobsessionContext().setProperty("NETAPP_NODES_TO_CATALOG", netappNodesToCatalog);
        taskContext.getJobsessionContext().setProperty("NETAPP_VSERVERS_TO_CATALOG", netappVserversToCatalog);
        // NetApp protected volumes are recomputed from the resolved datastore storages rather than
        // kept from the snapshot phase.
        taskContext.getJobsessionContext().setProperty("NETAPP_PROTECTED_VOLUMES", NetAppVolumeSnapshotHandler.findVolumesToSnapshot(primarySnapshotDatastoreStorages));

        // Set the protection info.
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        // ProtectionInfo names the sub-policy returned by getAnySubPolicyName, together with its
        // type, even for runs that used several sub-policies.
        String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
        protectionInfo.setSubPolicyName(subPolicyName);
        protectionInfo.setSubPolicyLabel(subPolicyLabel);
        // The time when protection is done
        protectionInfo.setProtectionTime(new Date().getTime());
        String subPolicyType = swfPolicyInfo.getAnySubPolicyType();
        protectionInfo.setSubPolicyType(subPolicyType);
        // The sub-type is read from the job session property subpolicySubType, which is not set
        // anywhere in this class.
        String subPolicySubType = (String) taskContext.getJobsessionContext().getProperty("subpolicySubType");
        protectionInfo.setSubPolicySubType(subPolicySubType);
        protectionInfo.setMirrorLabel(mirrorLabel);
        // Copied into a new list, so ProtectionInfo does not hold this instance's set.
        if (snapLabels != null)
            protectionInfo.setSnapLabels(new ArrayList<String>(snapLabels));
        // Set the protection info to catalog
        taskContext.getJobsessionContext().setProperty("PROTECTION_INFO", protectionInfo);

        // Set the task status at the end.
        XSBStatus status = JobAndTaskContextUtils.getTaskStatus(taskContext);
        // Stores the final task status name so later steps can tell how the snapshot task ended.
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SNAPSHOT_TASK_STATUS", status.name());
    }

    private void setInfoForIbmGlobalMirror()
    {
        // Publishes the VMs, the IBM primary volumes and the datastores for the mirror step.
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS", vmsToBackup);
        // Set the IBM LUNs to mirror
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_IBM_VOLS_TO_PROTECT", ibmPrimaryVolumesToSnapshot);
        // Set the datastores that are being protected
        taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", datastoresToBackup);
    }

    /**
     * Collects the volumes of every common-storage REPLICATION sub-type into one field map. A
     * server found under two sub-types keeps the set from the later sub-type.
     */
    private void setInfoForCommonStorageReplication()
    {
        // Set the VMs to replicate
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE", vmsToBackup);
        // Set the LUNs to protect.
        List<String> requestedTypes = new ArrayList<String>();
        requestedTypes.add("REPLICATION");
        List<String> commonStorageTypes = getCommonStorageSubPolicySubTypesInPolicy(requestedTypes);
        for (String storageType : commonStorageTypes)
        {
            Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
            volumesToSnapshot = CommonStorageVolumeSnapshotHandler.findVolumesToSnapshot(primarySnapshotDatastoreStorages, storageType);
            for (Map.Entry<StorageServer, Set<VolumeInfo>> volSnap : volumesToSnapshot.entrySet())
            {
                commonStoragePrimaryVolumesToReplicateandSnapshot.put(volSnap.getKey(), volSnap.getValue());
            }
        }
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT", commonStoragePrimaryVolumesToReplicateandSnapshot);
        // Set the datastores that are being protected
        taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", datastoresToBackup);
    }

    private void setInfoForReplication()
    {
        // Set the VMs being protected
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS", vmsToBackup);
        // Set the datastores that are being protected
        taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", datastoresToBackup);
    }

    private void setInfoForCommonStorageReplicationForVmCopy()
    {
        // Set the VMs to replicate
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE", vmsToBackup);
        // Set the LUNs to protect.
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT", commonStorageVadpVolumesToSnapshot);
        // Set the datastores that are being protected
        taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", datastoresToBackup);
    }

    private Map<CloudProviderNode, Set<VolumeInfo>> getCloudStorageGatewayProtectedVolumes()
    {
        // Only volumes that protectionUtils reports as protected are copied into the fresh map.
        Map<CloudProviderNode, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<CloudProviderNode, Set<VolumeInfo>>();
        protectionUtils.getProtectedVolumes(cloudSGVolumesToSnapshot, snapshottedVolsMap);
        return snapshottedVolsMap;
    }

    private Map<StorageServer, Set<VolumeInfo>> getIbmProtectedVolumes()
    {
        // Merges the primary and VADP IBM volumes into one map per storage server.
        Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<StorageServer, Set<VolumeInfo>>();
        protectionUtils.getProtectedVolumes(ibmPrimaryVolumesToSnapshot, snapshottedVolsMap);
        protectionUtils.getProtectedVolumes(ibmVadpVolumesToSnapshot, snapshottedVolsMap);
        return snapshottedVolsMap;
    }

    private Map<StorageServer, Set<VolumeInfo>> getCommonStorageProtectedVolumes()
    {
        // Merges the primary and VM copy common-storage volumes into one map per storage server.
        Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<StorageServer, Set<VolumeInfo>>();
        protectionUtils.getProtectedVolumes(commonStoragePrimaryVolumesToSnapshot, snapshottedVolsMap);
        protectionUtils.getProtectedVolumes(commonStorageVadpVolumesToSnapshot, snapshottedVolsMap);
        return snapshottedVolsMap;
    }

    private void deleteVmSnapshots(UserContext userId)
    {
        // Deletes the VM snapshots across all VMs, using the ESX concurrency from the current
        // snapshot options. The userId argument is not used.
        vmSnapshotHandler.deleteVmSnapshots(vmsToBackup, vmSnapshotPolicyOptions.getConcurrentSnapshotsEsx(), taskContext);
    }

    private void performVmSnapshots(UserContext userId)
    {
        // Does nothing unless the primary snapshot options ask for a VM snapshot.
        if (!vmSnapshotPolicyOptions.isTakeSnapshot())
        {
            return;
        }
        // Snapshot option is enabled. Create a vm snapshot name and delegate the snapshot task to snapshot helper class.
        String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
        String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
        // The name encodes the sub-policy id, snapshot label, policy id and policy name. The
        // description is the localized INFO_VM_SNAPSHOT_DESCRIPTION filled with the policy name
        // and id.
        String vmSnapshotName = getVmSnapshotName(subPolicyId, subPolicyName);
        String snapshotLabel = PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
        String snapshotDesc = getVmSnapshotDescription();
        VmSnapshotNameOptions vmSnapshotNameOptions = new VmSnapshotNameOptions(vmSnapshotName, snapshotLabel, snapshotDesc);
        // The handler receives this job's updater right before use, because setupStatusUpdater
        // does not wire it.
        vmSnapshotHandler.setStatusUpdater(statusUpdater);
        vmSnapshotHandler.performVmSnapshots(vmsToBackup, vmSnapshotPolicyOptions, vmSnapshotNameOptions, taskContext);
    }

    private void removeCommonStorageReplicationVms()
    {
        List<String> subPolicySubTypes = new ArrayList<String>();
        // Sub-types are collected only when common-storage replication is configured. Otherwise
        // the list stays empty and no VM is excluded.
        if (isCommonStorageReplicationBackup())
        {
            List<String> requestedTypes = new ArrayList<String>();
            requestedTypes.add("REPLICATION");
            List<String> commonStorageTypes = swfPolicyInfo.getCommonStorageSubPolicySubTypes(requestedTypes);
            subPolicySubTypes.addAll(commonStorageTypes);
        }
        for (Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup.entrySet())
        {
            Set<SourceVmInfo> vms = vCenterVms.getValue();
            for (SourceVmInfo vm : vms)
            {
                // Remove any existing VM snapshot from the vm
                vm.setVmSnapshot(null);
                String vmSubPolicySubType = vm.getSubPolicySubType();
                if (vmSubPolicySubType != null && subPolicySubTypes.contains(vmSubPolicySubType))
                {
                    // VM snapshot is not being taken. Set the VM to be not protectable by snapshot.
                    vm.setProtectableBySnapshot(false);
                }
            }
        }
    }

    private String getVmSnapshotName(String subPolicyId, String subPolicyName)
    {
        // Builds the name with the vmware storage type of the shared naming helper.
        return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, getSnapshotLabel(subPolicyName), policyDTO.getId().longValue(), policyName,
                StorageTypeForUniquetId.vmware);
    }

    private String getSnapshotPrefix(String subPolicyId, String subPolicyName)
    {
        // The same label and ids as the VM snapshot name, but without the policy name. Volume
        // snapshots of one sub-policy therefore share a prefix.
        return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getSnapshotLabel(subPolicyName), policyDTO.getId());
    }

    private String getVmSnapshotDescription()
    {
        // Fills the localized description with the policy name and id.
        String description = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_SNAPSHOT_DESCRIPTION, new Object[] { policyDTO.getName(),
                policyDTO.getId() });
        return description;
    }

    private void findVmsAndDatastoresForPrimarySnapshot()
    {
        // Each datastore and VM decides for itself whether it is protectable by snapshot.
        // Datastores are checked only for datastore-view policies. Running the checks again
        // re-evaluates the same objects.
        if (isDatastoreBackup())
        {
            for (Map.Entry<String, Set<DatastoreInfo>> datastoresEntry : datastoresToBackup.entrySet())
            {
                Set<DatastoreInfo> datastores = datastoresEntry.getValue();
                for (DatastoreInfo datastore : datastores)
                {
                    // Check if the datastore is protectable by snapshot
                    datastore.checkIfDatastoreProtectableBySnapshot();
                }
            }
        }
        for (Map.Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet())
        {
            for (SourceVmInfo sourceVmInfo : sourceInfoEntry.getValue())
            {
                // Check if the vm is protectable by snapshot
                sourceVmInfo.checkIfVmProtectableBySnapshot();
            }
        }
    }

    private void findVmsAndDatastoresForCBTBackup(String subPolicyName)
    {
        // Datastores get the CBT check only for datastore-view policies. VMs already protectable
        // by snapshot are skipped, so each VM goes down one path only.
        String subPolicySubType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
        if (isDatastoreBackup())
        {
            for (Map.Entry<String, Set<DatastoreInfo>> datastoresEntry : datastoresToBackup.entrySet())
            {
                Set<DatastoreInfo> datastores = datastoresEntry.getValue();
                for (DatastoreInfo datastore : datastores)
                {
                    // Check if the datastore is protectable by CBT
                    datastore.checkIfDatastoreProtectableByCBT(subPolicyName, subPolicySubType);
                }
            }
        }
        for (Map.Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet())
        {
            for (SourceVmInfo sourceVmInfo : sourceInfoEntry.getValue())
            {
                if (sourceVmInfo.isProtectableBySnapshot())
                {
                    continue;
                }
                // VMs not protectable by snapshot are checked for CBT
                sourceVmInfo.checkIfVmProtectableByCBT(subPolicyName, subPolicySubType);
            }
        }
    }

    private void resolveNFSDatastoreStorages()
    {
        // Resolves the NFS datastores against the known NetApp nodes, updating
        // primarySnapshotDatastoreStorages in place.
        nfsDatastoreStorageResolverNetapp.resolveDatastoreStorages(primarySnapshotDatastoreStorages, netappNodes, taskContext);
    }

    private void resolveVMFSDatastoreStorages()
    {
        // Runs only when the policy has common-storage SNAPSHOT or REPLICATION sub-policies. It
        // then resolves the VMFS datastores once per sub-type found for either type, using that
        // sub-type's own sub-policy.
        if (isCommonStorageBackup("SNAPSHOT") || isCommonStorageBackup("REPLICATION"))
        {
            List<String> requestedTypes = new ArrayList<String>();
            requestedTypes.add("REPLICATION");
            requestedTypes.add("SNAPSHOT");
            List<String> commonStorageTypes = getCommonStorageSubPolicySubTypesInPolicy(requestedTypes);
            for (String storageType : commonStorageTypes)
            {
                String subPolicyType = swfPolicyInfo.getCommonStorageSnapshotSubpolicyType(storageType);
                String subPolicyName = swfPolicyInfo.getCommonStorageSnapshotSubPolicyName(storageType);
                vmfsDatastoreResolverCommonStorage.resolveDatastoreStorages(primarySnapshotDatastoreStorages, taskContext, subPolicyType, subPolicyName, storageType);
            }

        }
    }

    private void getVmsAndDatastores()
    {
        UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
        // Both skip options come from the sub-policy named by getAnySubPolicyName and apply to the
        // whole collection.
        boolean skipReadOnlyDS = skipReadOnlyDatastore();
        boolean skipIAMountedDS = skipIAMounts();
        sourceObjectCollector.collectSourceObjects(taskContext, skipReadOnlyDS, skipIAMountedDS);

        // Datastore-view policies start from the selected datastores and find their VMs. Otherwise
        // the selected VMs lead to their datastores. In both cases virtual disks are loaded last.
        // An empty selection or a cancel returns before the other map is filled.
        if (isDatastoreBackup())
        {
            // get the selected datastores
            datastoresToBackup = sourceObjectCollector.getSelectedDatastores();
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            if (datastoresToBackup == null || datastoresToBackup.size() == 0)
            {
                return;
            }
            // get the vms on the selected datastores
            vmsToBackup = vsphereObjectsCollector.getVMsFromDatastores(datastoresToBackup, userId, skipReadOnlyDS, taskContext);
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            vsphereObjectsCollector.getVmVDisks(vmsToBackup, userId);
        }
        else
        {
            // get the selected vms
            vmsToBackup = sourceObjectCollector.getSelectedVms();
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            if (vmsToBackup == null || vmsToBackup.size() == 0)
            {
                return;
            }

            // get the datastores on which the selected vms reside
            datastoresToBackup = vsphereObjectsCollector.getVmDatastores(vmsToBackup, userId, skipReadOnlyDS, taskContext);
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                return;
            }
            vsphereObjectsCollector.getVmVDisks(vmsToBackup, userId);

            //processs virtual disk subset if any
            processVirtualDisksFromAnotherPolicy();
        }
    }

    private boolean isAnyResourceToBackup()
    {
        // Only the collection that drove the selection is checked: datastores for datastore view,
        // VMs otherwise. A null or empty collection logs the localized error and returns false.
        if (isDatastoreBackup())
        {
            if (datastoresToBackup == null || datastoresToBackup.size() == 0)
            {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NO_DATASTORES_TO_BACKUP);
                logger.error(message);
                return false;
            }
        }
        else
        // vm as backup source
        {
            if (vmsToBackup == null || vmsToBackup.size() == 0)
            {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NO_VMS_TO_BACKUP);
                logger.error(message);
                return false;
            }
        }
        return true;
    }

    private boolean isAnyStorageControllerAvailable()
    {
        return true;
    }

    // Find out the types of storage for datastores and gather necessary info
    private void getDatastoreStorages(UserContext userId)
    {
        // Replaces the storage map with fresh info for every datastore collected so far.
        primarySnapshotDatastoreStorages = vsphereObjectsCollector.getDatastoreStorages(datastoresToBackup, userId);
    }

    private void getStorageControllers(UserContext userId)
    {
        // Called for its checks: it throws when the policy has no source selections and the job
        // has no VMs from another policy. Its returned URL is not used here.
        getAnySourceSelectionUrl();
        // The NetApp systems registered in the NetApp API, by id, with their accounts.
        StorageControllers controllers = utils.getNetappControllers("http://localhost:8082/api/netapp", userId);
        if (controllers != null && controllers.getNetAppControllers() != null)
        {
            for (StorageControllers.Controller controller : controllers.getNetAppControllers())
            {
                // Each controller is fetched by its href and stored under its node id. A repeated
                // id keeps the node fetched last.
                NetappNode netappNode = utils.getNetappNode(controller.getHRef(), userId);
                netappNodes.put(netappNode.getId(), netappNode);
            }
        }
    }

    private String getAnySourceSelectionUrl()
    {
        // Check if there is any src vm from another policy.
        Object vmsFromAnotherPolicyObj = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY");
        // When another policy passed VMs, any element of that set is returned. A value that is
        // present but not a Set throws, and an empty set falls through to the policy selections.
        if (vmsFromAnotherPolicyObj != null)
        {
            if (!(vmsFromAnotherPolicyObj instanceof Set))
                throw new XSBException("Failed to find the vms to protect.");
            Set<String> vmsFromAnotherPolicy = (Set<String>) vmsFromAnotherPolicyObj;

            // Get any one vm's URL
            for (String vm : vmsFromAnotherPolicy)
            {
                return vm;
            }
        }

        List<PolicySelection> selections = PolicyUtils.getSourceSelections(protectionJobHelper);
        // Without at least one source selection the policy cannot be run, so the definition is
        // rejected.
        if (selections.size() < 1)
            throw new InvalidPolicyDefinitionException("Invalid policy definition. No sources selected.");
        return selections.get(0).getHref();
    }

    private void getProtectionJobHelper()
    {
        // The helper must already be stored in the job session under JOB_HELPER. A missing value
        // leaves the field null.
        protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
    }

    private void getCatalogProvider()
    {
        // Read from the catalogProvider session property. Needed by the VadpBackupInfo load and
        // save and by the catalog lookups at the end.
        vmwareCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
    }

    private void getPolicyInformation()
    {
        policyName = policyDTO.getName();
        policySpec = taskContext.getJobsessionContext().getPolicySnapshot().getSpec();
        // swfPolicyInfo must be present in the session, because most later branches call it
        // without a null check.
        swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        subPolicyLabel = PolicyUtils.getSnapshotPolicyLabel(taskContext);
    }

    private void markMirrorObjectsForNotCataloging()
    {
        // Sets doNotCatalog on VMs and datastores whose sub-policy type is MIRROR or REPLICATION,
        // ignoring case. Entries with a null type are left unchanged.
        for (Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup.entrySet())
        {
            Set<SourceVmInfo> vms = vCenterVms.getValue();
            for (SourceVmInfo vm : vms)
            {
                String subPolicyType = vm.getSubPolicyType();
                if (subPolicyType != null && (subPolicyType.equalsIgnoreCase("MIRROR") || subPolicyType.equalsIgnoreCase("REPLICATION")))
                {
                    logger.info("Setting vm " + vm.getName() + " for not cataloging");
                    vm.setDoNotCatalog(true);
                }
            }
        }
        for (Entry<String, Set<DatastoreInfo>> vCenterDatastores : datastoresToBackup.entrySet())
        {
            Set<DatastoreInfo> datastores = vCenterDatastores.getValue();
            for (DatastoreInfo datastore : datastores)
            {
                String subPolicyType = datastore.getSubPolicyType();
                if (subPolicyType != null && (subPolicyType.equalsIgnoreCase("MIRROR") || subPolicyType.equalsIgnoreCase("REPLICATION")))
                {
                    logger.info("Setting datastore " + datastore.getDatastoreName() + " for not cataloging");
                    datastore.setDoNotCatalog(true);
                }
            }
        }
    }

    private void printSnapshotPolicyOptions()
    {

        // Every option printed is read from the sub-policy returned by getAnySubPolicyName.
        String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
        boolean skipReadOnlyDs = PolicyUtils.isSkipReadOnlyDatastores(protectionJobHelper, subPolicyName);
        boolean skipIAMounts = PolicyUtils.isSkipIAMounts(protectionJobHelper, subPolicyName);
        boolean skipUnsupportedVms = PolicyUtils.isSkipUnsupportedVms(protectionJobHelper, subPolicyName);
        VmSnapshotPolicyOptions vmSnapshotOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, subPolicyName);
        RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, subPolicyName);
        boolean sysPolicies = PolicyUtils.isDisableSystemPolicy(protectionJobHelper, subPolicyName);
        String snapshotLabel = PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
        messageUtils.snapshotPolicyOptionsMessage(retentionInfo, vmSnapshotOptions, sysPolicies, skipReadOnlyDs, skipUnsupportedVms, snapshotLabel, skipIAMounts);
    }

    @Override
    public Map<String, Set<SourceVmInfo>> getVmsToBackup()
    {
        // Returns the live map, so callers see and share the per-VM protection marks made during
        // the run.
        return vmsToBackup;
    }

    @Override
    public Map<String, Set<DatastoreInfo>> getDatastoresToBackup()
    {
        return datastoresToBackup;
    }

    private boolean isDatastoreBackup()
    {
        // True when the policy spec selects datastores rather than VMs. This decides both how
        // sources are collected and which checks run.
        return PolicyUtils.isDatastoreView(policySpec);
    }

    private boolean isPrimarySnapshotBackup()
    {
        return swfPolicyInfo.isPrimarySnapshotBackup();
    }

    private boolean isCommonStorageBackup(String subPolicyType)
    {
        return swfPolicyInfo.isCommonStorageBackup(subPolicyType);
    }

    private String getCommonStorageSnapshotSubpolicyType(String subPolicySubType)
    {
        // Returns an empty string for sub-types outside commonStorageSubPolicySubTypes.
        if (isCommonStorageSubPolicySubType(subPolicySubType))
        {
            return swfPolicyInfo.getCommonStorageSnapshotSubpolicyType(subPolicySubType);

        }
        return "";
    }

    private List<String> getCommonStorageSubPolicySubTypesInPolicy(List<String> subPolicyType)
    {
        return  swfPolicyInfo.getCommonStorageSubPolicySubTypes(subPolicyType);
    }

    private boolean isCommonStorageSubPolicySubType(String subPolicySubType)
    {
        // A case-insensitive match, so pure matches PURE. A null sub-type matches nothing, since
        // equalsIgnoreCase returns false for null.
        for (String type : commonStorageSubPolicySubTypes)
        {
            if (type.equalsIgnoreCase(subPolicySubType))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isCbtBackup()
    {
        return swfPolicyInfo.isCbtBackup();
    }

    private boolean isReplicationOnlyBackup()
    {
        return swfPolicyInfo.isReplicationOnlyBackup();
    }

    private boolean isCommonStorageReplicationOnlyBackup()
    {
        return swfPolicyInfo.isCommonStorageReplicationOnlyBackup();
    }

    private boolean isCommonStorageReplicationBackup()
    {
        return swfPolicyInfo.isCommonStorageReplicationBackup();
    }

    private boolean skipReadOnlyDatastore()
    {
        String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
        return PolicyUtils.isSkipReadOnlyDatastores(protectionJobHelper, subPolicyName);
    }

    private boolean skipIAMounts()
    {
        String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
        return PolicyUtils.isSkipIAMounts(protectionJobHelper, subPolicyName);
    }

    private String getSnapshotLabel(String subPolicyName)
    {
        return PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
    }

    public boolean isCommonStorageVmCopyBackupWithReplication()
    {
        // True only for storage-workflow policies with a common-storage VMCOPY sub-policy that has
        // at least one child sub-policy.
        if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext()))
        {
            if (swfPolicyInfo.isCommonStorageBackup("VMCOPY"))
            {
                String vmCopySubPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
                if (protectionJobHelper.getChildren(vmCopySubPolicyName).size() > 0)
                    return true;
            }
            return false;
        }
        else
            return false;
    }

    private void processVirtualDisksFromAnotherPolicy()
    {
        // check if vm from another policy
        if (!ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext))
            return;

        Object vDisksFromAnotherPolicy = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VDISKS_TO_PROTECT_FROM_ANOTHER_POLICY");

        if (vDisksFromAnotherPolicy == null)
        {
            logger.info("There are no virtual disk subset is specifed for protection.");
            return;
        }
        // A disk list that is present but not a Set is rejected rather than ignored.
        if (!(vDisksFromAnotherPolicy instanceof Set))
            throw new XSBException("Failed to find the vms to protect.");
        Set<String> vDisksToProtect = (Set<String>) vDisksFromAnotherPolicy;
        List<String> allVirtualDiskDatastorePks = new ArrayList<String>();

        // for each vm get list of disks to protect
        for (Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup.entrySet())
        {
            Set<SourceVmInfo> vms = vCenterVms.getValue();
            for (SourceVmInfo vm : vms)
            {
                List<VsphereVDisk> vmDisksToProtect = new ArrayList<VsphereVDisk>();
                List<String> vmVirtualDiskDatastorePks = new ArrayList<String>();
                List<VsphereVDisk> vDisks = vm.getVirtualDisks();
                for (VsphereVDisk vDisk : vDisks)
                {
                    String backingUuid = vDisk.getBackingUuid();
                    if (backingUuid == null)
                    {
                        LogUtil.jobLogWarn(logger, "Virtual disk backing uuid is null for " + vDisk.getName());
                        continue;
                    }
                    // Backing UUIDs are normalized by removing dashes and lowercasing before the
                    // lookup, so AB-CD-12 becomes abcd12.
                    backingUuid = backingUuid.replaceAll("-", "").toLowerCase();
                    if (!vDisksToProtect.contains(backingUuid))
                        continue;
                    LogUtil.jobLog(logger, "Virtual disk " + vDisk.getName() + " on vm " + vm.getName() + " will be protected");
                    vmDisksToProtect.add(vDisk);
                    vmVirtualDiskDatastorePks.add(vDisk.getDataStorePrimaryKey());

                    // collect all vdisk ds pks
                    allVirtualDiskDatastorePks.add(vDisk.getDataStorePrimaryKey());
                }
                if (vmDisksToProtect.size() == 0)
                    logger.error("There are no virtual disks to protect for vm " + vm.getName());

                // VMs with no matching disks stay in vmsToBackup with an empty disk list.
                vm.setVirtualDisks(vmDisksToProtect);

                // from the list of datastores modify to only include vdisk dsPk's
                List<DatastoreInfo> vmDatastoresToProtect = new ArrayList<DatastoreInfo>();
                List<DatastoreInfo> vmDatastores = vm.getDatastores();
                for (DatastoreInfo ds : vmDatastores)
                {
                    VsphereDatastore vsphereDs = ds.getVsphereDatastore();
                    String dsPk = vsphereDs.getPrimaryKey();
                    if (!vmVirtualDiskDatastorePks.contains(dsPk))
                        continue;
                    LogUtil.jobLog(logger, "Datastore " + ds.getDatastoreName() + " on vm " + vm.getName() + " will be protected");
                    vmDatastoresToProtect.add(ds);
                }
                if (vmDatastoresToProtect.size() == 0)
                    logger.error("There are no datastores to protect for vm " + vm.getName());

                vm.setDatastores(vmDatastoresToProtect);
                // Every VM is marked partial, whether or not any of its disks matched.
                vm.setPartialProtection(true);
            }
        }

        // remove non virtual datastore from list of vcenter keyed datastore list
        Map<String, Set<DatastoreInfo>> vDiskDatastoresToProtect = new HashMap<String, Set<DatastoreInfo>>();
        for (Entry<String, Set<DatastoreInfo>> vCenterDatastores : datastoresToBackup.entrySet())
        {

            String vSphereUrl = vCenterDatastores.getKey();
            Set<DatastoreInfo> datastoresToProtect = new HashSet<DatastoreInfo>();
            Set<DatastoreInfo> datastores = vCenterDatastores.getValue();
            for (DatastoreInfo datastore : datastores)
            {
                String dsPk = datastore.getVsphereDatastore().getPrimaryKey();
                if (allVirtualDiskDatastorePks.contains(dsPk))
                    datastoresToProtect.add(datastore);
            }
            if (datastoresToProtect.size() == 0)
                logger.error("There are no datastores to protect ");
            // A vCenter with no matching datastores is kept, with an empty set.
            vDiskDatastoresToProtect.put(vSphereUrl, datastoresToProtect);
        }
        datastoresToBackup = vDiskDatastoresToProtect;
    }

    public VsphereVM getVmFromLastSuccessfulJob(String primaryKey)
    {
        // Looks up the VM as cataloged by the last successful run of this job.
        String jobId = taskContext.getJobsessionContext().getJobId();
        return (VsphereVM) vmwareCatalogProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereVM(), primaryKey, jobId);
    }

    public VsphereDatastore getCatalogedDatastore(String primaryKey)
    {
        // Same lookup for a datastore, by primary key, from the last successful run of this job.
        String jobId = taskContext.getJobsessionContext().getJobId();
        VsphereDatastore vsphereDatastore = (VsphereDatastore) vmwareCatalogProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereDatastore(), primaryKey,
                jobId);
        return vsphereDatastore;
    }

    public VsphereVDisk getCatalogedVdisk(String primaryKey)
    {
        // Same lookup for a virtual disk, by primary key, from the last successful run of this
        // job.
        String jobId = taskContext.getJobsessionContext().getJobId();
        return (VsphereVDisk) vmwareCatalogProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereVDisk(), primaryKey, jobId);
    }

}
