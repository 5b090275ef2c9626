/*
 * Runs the catalog step of an EMC VNX replication job as a chunk executor that handles one item.
 * beforeExecution loads the job session's source VMs, source datastores, job helper and
 * replication progress collector, and shares one status updater with the helper utilities. The
 * single process call then does the work in order. It resets the per-object flags and marks which
 * VMs and datastores are not to be cataloged. Once replications have started, it deletes any VM
 * snapshots, then waits for replications to complete. It records the protected VMs, volumes and
 * target systems back into the session and catalogs the data. consume passes on application
 * catalog tasks only when the source VMs came from another policy.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.emcvnx;

import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSystemInfo;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.CatalogBuilder;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.ProtectionUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot.VmSnapshotHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("emcVnxReplicationCatalogChunkExecutorNative")
@Scope(value = "prototype")
public class EmcVnxReplicationCatalogChunkExecutor implements ChunkExecutor {

    private static final Logger logger = LoggerFactory
            .getLogger(EmcVnxReplicationCatalogChunkExecutor.class.getSimpleName());

    /**
     * Makes next() hand out exactly one item; prototype scope means each executor instance starts
     * with this false.
     */
    private boolean processed = false;
    private TaskContext taskContext;
    private Map<String, Set<SourceVmInfo>> vmsToBackup;
    private Map<String, Set<SourceVmInfo.DatastoreInfo>> datastoresToBackup;
    /**
     * Taken from the session context; process polls it for the started and completed states and
     * reads the replication target systems from it.
     */
    private EmcVnxReplicationProgressCollector replicationProgressCollector;
    private ProtectionJobHelper jobHelper;

    @Autowired
    private VmSnapshotHandler vmSnapshotHandler;

    @Autowired
    private CatalogBuilder cataloger;

    @Autowired
    private ProtectionUtils protectionUtils;

    @Autowired
    private MessageUtils messageUtils;

    @Override
    @SuppressWarnings("unchecked")
    public void beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        TaskStatusUpdater statusUpdater = new TaskStatusUpdater(this.taskContext);
        this.jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        this.messageUtils.setStatusUpdater(statusUpdater);
        this.protectionUtils.setStatusUpdater(statusUpdater);
        this.taskContext.getJobsessionContext().setProperty("STATUS_UPDATER", statusUpdater);

        this.vmsToBackup = (Map<String, Set<SourceVmInfo>>) taskContext.getJobsessionContext().getProperty(
                "JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");

        this.datastoresToBackup = (Map<String, Set<SourceVmInfo.DatastoreInfo>>) taskContext.getJobsessionContext().getProperty(
                "SOURCE_DATASTORES");

        this.replicationProgressCollector = (EmcVnxReplicationProgressCollector) taskContext.getJobsessionContext().
                getProperty("PROPERTY_NAME_EMCVNX_REPLICATION_PROGRESS_UPDATER");
    }

    @Override
    public Object next() {
        // The first call returns a placeholder object and every later call returns null, so
        // process and consume run once.
        if (!this.processed) {
            this.processed = true;
            return new Object();
        }

        return null;
    }

    @Override
    public Object process(Object item) {
        // Order matters here. The reset clears flags left by earlier runs, then the do-not-catalog
        // marking reads each object's current sub-policy type. Only after that is every type
        // overwritten with REPLICATION; swapping the last two steps would stop the SNAPSHOT and
        // VMCOPY checks from ever matching.
        resetStatusOfObjects();
        removeObjectsNotInMirror();
        setSubPolicyTypes();

        int vmSnapshots = this.protectionUtils.getSnapshottedVmsCount(this.vmsToBackup);
        // The start phase runs only when at least one VM was snapshotted; with zero, the job goes
        // straight to waiting for completion.
        if (vmSnapshots > 0) {
            this.messageUtils.waitForMirrorStartBeginMessage();
            // Poll until all replications have started or the job is cancelled
            while (!this.replicationProgressCollector.isAllReplicationsStarted()) {
                // The check interval is 15 seconds. An interrupt is swallowed and the loop goes
                // on, so only all replications starting or a cancel request ends the wait.
                try {
                    if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
                        break;
                    }
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    continue;
                }
            }

            UserContext userId = this.taskContext.getJobsessionContext().getRunAsUserContext();
            // The VM snapshots are deleted even when the wait ended because of a cancel request.
            deleteVmSnapshots(userId);
            this.messageUtils.waitForMirrorStartEndMessage();
        }

        String policyName = this.taskContext.getJobsessionContext().getPolicySnapshot().getName();

        // This wait runs whether or not any VM was snapshotted, and it also ends early on a cancel
        // request.
        this.messageUtils.waitForReplicationCompletionBeginMessage();
        // Poll until all replications have completed or the job is cancelled
        while (!this.replicationProgressCollector.isAllReplicationsCompleted()) {
            try {
                if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
                    break;
                }
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                continue;
            }
        }
        this.messageUtils.waitForReplicationCompletionEndMessage();

        // Sets the protected state of each VM once replication has finished; the printouts and the
        // task status that follow read those results.
        this.protectionUtils.findProtectedVms(this.vmsToBackup);

        this.messageUtils.printProtectedVmsDetails(this.vmsToBackup, policyName);
        this.messageUtils.printUnprotectedVmsDetails(this.vmsToBackup, policyName);

        this.protectionUtils.setTaskStatus(this.vmsToBackup, this.taskContext);

        Map<StorageServer, Set<VolumeInfo>> emcVnxProtectedVols = getEmcVnxProtectedVolumes();
        // Published in the session under this key, so later steps of the job can read the
        // protected volumes and target systems.
        this.taskContext.getJobsessionContext().setProperty("EMCVNX_PROTECTED_VOLUMES",
                emcVnxProtectedVols);

        List<EMCVNXSystemInfo> replicationTargetSystems = this.replicationProgressCollector.getReplicationTargetSystems();
        this.taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_EMC_REPLICATION_TARGET_SYSTEMS", replicationTargetSystems);

        boolean useNewSessionId = false;
        // A new session id is used unless a storage-workflow policy says the backup is
        // replication-only. For example, a policy that is not a storage workflow makes the check
        // false, so useNewSessionId becomes true.
        if (!isIbmGlobalMirrorOrEmcReplicationOnlyBackup()) {
            useNewSessionId =  true;
        }
        this.cataloger.catalogData(this.taskContext, useNewSessionId);
        return item;
    }

    private void deleteVmSnapshots(UserContext userId) {
        PolicyUtils.VmSnapshotPolicyOptions vmSnapshotPolicyOptions = getVmSnapshotPolicyOptions();
        // The number of concurrent snapshots per ESX host comes from the options of the snapshot
        // sub-policy.
        this.vmSnapshotHandler.deleteVmSnapshots(this.vmsToBackup,
                vmSnapshotPolicyOptions.getConcurrentSnapshotsEsx(),
                this.taskContext);
    }

    private String getSnapshotSubPolicyName() {
        // A storage-workflow policy takes the EMC VNX primary snapshot sub-policy name from its
        // SWF info; otherwise the plain "subpolicyName" property is used, which is null if it was
        // never set.
        if (PolicyUtils.isStorgeWorkFlowPolicy(this.taskContext.getJobsessionContext())) {
            SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)
                    this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");

            return swfPolicyInfo.getEmcVnxPrimarySnapshotSubPolicyName();
        }

        String subPolicyName = (String)
                this.taskContext.getJobsessionContext().getProperty("subpolicyName");

        return subPolicyName;
    }

    private PolicyUtils.VmSnapshotPolicyOptions getVmSnapshotPolicyOptions() {
        String subPolicyName = getSnapshotSubPolicyName();
        PolicyUtils.VmSnapshotPolicyOptions vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(
                this.taskContext, this.jobHelper, subPolicyName);

        return vmSnapshotPolicyOptions;
    }

    @SuppressWarnings("unchecked")
    private Map<StorageServer, Set<VolumeInfo>> getEmcVnxProtectedVolumes() {
        Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<>();

        // The volumes to protect are read from the session; protectionUtils fills the new map from
        // them, and that map is what gets returned.
        Map<StorageServer, Set<VolumeInfo>> ibmPrimaryVolumesToSnapshot = (Map<StorageServer, Set<VolumeInfo>>)
                this.taskContext.getJobsessionContext().getProperty(
                        "JOB_CONTEXT_EMCVNX_VOLS_TO_PROTECT");

        this.protectionUtils.getProtectedVolumes(ibmPrimaryVolumesToSnapshot, snapshottedVolsMap);

        return snapshottedVolsMap;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        // Passes on application catalog task parameters only when the source VMs belong to another
        // policy; otherwise it schedules no follow-up tasks.
        if (ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
            return getApplicatioinCatalogTaskParameters();
        }
        return Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    private List<JobTaskParameters> getApplicatioinCatalogTaskParameters() {
        Object objParams = this.taskContext.getJobsessionContext()
                .getProperty("JOB_CONTEXT_APP_PROTECTION_REPLICATION_CATALOG_TASK_PARAMETERS");
        // A missing property and a value that is not a List both give an empty list. The element
        // type is not checked, so bad elements show up only when they are used.
        if (objParams == null) {
            return Collections.emptyList();
        }
        if (!(objParams instanceof List)) {
            return Collections.emptyList();
        }
        return (List<JobTaskParameters>)objParams;
    }

    private boolean isIbmGlobalMirrorOrEmcReplicationOnlyBackup() {
        // Any policy that is not a storage workflow counts as not replication-only.
        if (PolicyUtils.isStorgeWorkFlowPolicy(this.taskContext.getJobsessionContext())) {
            SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)
                    this.taskContext.getJobsessionContext().
                    getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
            return swfPolicyInfo.isIbmGlobalMirrorOrEmcReplicationOnlyBackup();
        }
        return false;
    }

    private boolean isEmcVnxBackup(String subPolicyType) {
        // Returns false for any policy that is not a storage workflow, so both SNAPSHOT and VMCOPY
        // objects are then marked do-not-catalog.
        if (PolicyUtils.isStorgeWorkFlowPolicy(this.taskContext.getJobsessionContext())) {
            SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)
                    this.taskContext.getJobsessionContext().
                    getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
            return swfPolicyInfo.isEmcBackup(subPolicyType);
        }
        return false;
    }

    /**
     * Objects are only flagged; nothing is removed from the sets. A NETAPP sub-subtype is always
     * flagged. SNAPSHOT is flagged unless the policy is an EMC REPLICATION backup, and VMCOPY is
     * flagged unless it is an EMC VMCOPY backup. Matches ignore case, and null types never match.
     * For example, if REPLICATION is true and VMCOPY is false, a VM of type "Snapshot" stays and
     * one of type "vmcopy" is flagged.
     */
    private void removeObjectsNotInMirror() {
        for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : this.vmsToBackup.entrySet()) {

            Set<SourceVmInfo> vms = vCenterVms.getValue();

            for (SourceVmInfo vm : vms) {
                String subPolicySubType = vm.getSubPolicySubType();
                if (subPolicySubType != null && subPolicySubType.equalsIgnoreCase(
                        "NETAPP")) {

                    vm.setDoNotCatalog(true);
                }
            }
        }

        for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCentererDatastores : this.datastoresToBackup.entrySet()) {
            Set<SourceVmInfo.DatastoreInfo> datastores = vCentererDatastores.getValue();
            for (SourceVmInfo.DatastoreInfo datastore : datastores) {
                String subPolicySubType = datastore.getSubPolicySubType();
                if (subPolicySubType != null && subPolicySubType.equalsIgnoreCase(
                        "NETAPP")) {

                    datastore.setDoNotCatalog(true);
                }
            }
        }

        if (!isEmcVnxBackup("REPLICATION")) {
            for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : this.vmsToBackup.entrySet()) {

                Set<SourceVmInfo> vms = vCenterVms.getValue();

                for (SourceVmInfo vm : vms) {
                    String subPolicyType = vm.getSubPolicyType();
                    if (subPolicyType != null && subPolicyType.equalsIgnoreCase(
                            "SNAPSHOT")) {

                        vm.setDoNotCatalog(true);
                    }
                }
            }

            for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : this.datastoresToBackup.entrySet()) {
                Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores.getValue();
                for (SourceVmInfo.DatastoreInfo datastore : datastores) {
                    String subPolicyType = datastore.getSubPolicyType();
                    if (subPolicyType != null && subPolicyType.equalsIgnoreCase(
                            "SNAPSHOT")) {

                        datastore.setDoNotCatalog(true);
                    }
                }
            }
        }

        if (!isEmcVnxBackup("VMCOPY")) {
            for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : this.vmsToBackup.entrySet()) {

                Set<SourceVmInfo> vms = vCenterVms.getValue();

                for (SourceVmInfo vm : vms) {
                    String subPolicyType = vm.getSubPolicyType();
                    if (subPolicyType != null && subPolicyType.equalsIgnoreCase(
                            "VMCOPY")) {

                        vm.setDoNotCatalog(true);
                    }
                }
            }

            for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : this.datastoresToBackup.entrySet()) {
                Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores.getValue();
                for (SourceVmInfo.DatastoreInfo datastore : datastores) {
                    String subPolicyType = datastore.getSubPolicyType();
                    if (subPolicyType != null && subPolicyType.equalsIgnoreCase(
                            "VMCOPY")) {

                        datastore.setDoNotCatalog(true);
                    }
                }
            }
        }
    }

    /**
     * Clears the protected and do-not-catalog flags so the marking in process starts fresh. A
     * datastore's protected flag is reset inside its volume loop, so it changes only when the
     * datastore lists at least one controller and volume.
     */
    private void resetStatusOfObjects() {
        for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : this.vmsToBackup.entrySet()) {

            Set<SourceVmInfo> vms = vCenterVms.getValue();

            for (SourceVmInfo vm : vms) {
                vm.setProtected(false);
                vm.setDoNotCatalog(false);
            }
        }

        for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : this.datastoresToBackup.entrySet()) {
            Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores.getValue();
            for (SourceVmInfo.DatastoreInfo dsInfo : datastores) {
                dsInfo.setDoNotCatalog(false);
                for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : dsInfo.getDatastoreStorgaeInfo().getControllerAndVolumes()) {
                    ctrlAndVolume.getVolumeInfo().setSnapshotted(false);
                    dsInfo.getDatastoreStorgaeInfo().setProtected(false);
                }
            }
        }
    }

    /**
     * Every VM and datastore is labeled REPLICATION, whatever type it had before.
     */
    private void setSubPolicyTypes() {
        for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : this.vmsToBackup.entrySet()) {

            Set<SourceVmInfo> vms = vCenterVms.getValue();

            for (SourceVmInfo vm : vms) {
                vm.setSubPolicyType("REPLICATION");
            }
        }

        for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : this.datastoresToBackup.entrySet()) {
            Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores.getValue();
            for (SourceVmInfo.DatastoreInfo dsInfo : datastores) {
                dsInfo.setSubPolicyType("REPLICATION");
            }
        }
    }

    @Override
    public void afterExecution(XSBStatus status) {
    }

}
