/*
 * Runs the single-step mirror-and-catalog stage of a VMware protection job. beforeExecution pulls
 * the job helper and the VM and datastore maps out of the job session context, and hands one
 * shared TaskStatusUpdater to the helper utilities and to the session. process clears per-object
 * flags left from earlier runs, marks objects that must not be cataloged and relabels everything
 * as MIRROR. It then optionally deletes VM snapshots, records which VMs were protected, sets the
 * task status, stores the protected storage volumes in the session and catalogs the data under a
 * new session id. consume afterwards returns any application catalog task parameters kept in the
 * session.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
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

/**
 * This chunk is iterated only once. Used as part of generic mirror protection and catalog job.
 *
 */
@Component("protectionGMCatalogChunkExecutorNative")
@Scope("prototype")
public class ProtectionGMCatalogChunkExecutor implements ChunkExecutor{

    /**
     * Log used in this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(ProtectionGMCatalogChunkExecutor.class.getSimpleName());

    /**
     * Set by the first call to next so that next yields a single item per instance; the prototype
     * scope gives each injection its own instance and its own flag.
     */
    private boolean processed = false;
    private TaskContext taskContext;

    /**
     * Both maps are read from the job session in beforeExecution and must be non-null before
     * process, as every helper here iterates them without a null check. The objects they hold are
     * changed in place, so those changes are visible to anything else reading the same session
     * property.
     */
    private Map<String, Set<SourceVmInfo>> vmsToBackup; 
    private Map<String, Set<SourceVmInfo.DatastoreInfo>> datastoresToBackup;

    /**
     * Taken from the JOB_HELPER session property rather than injected; it is only used to look up
     * the VM snapshot policy options.
     */
    private ProtectionJobHelper jobHelper;
    @Autowired
    private CatalogBuilder cataloger;
    @Autowired
    private VmSnapshotHandler vmSnapshotHandler;
    @Autowired
    private ProtectionUtils protectionUtils;
    @Autowired
    private MessageUtils messageUtils;


    /**
     * Must run before next and process, since it fills taskContext, jobHelper and both object maps
     * that the later methods use. The status updater is set on messageUtils and protectionUtils
     * before either of them reports anything in process.
     */
    @Override
    public void beforeExecution(TaskContext context) {
        logger.info("beforeExecution of ProtectionGMCatalogChunkExecutor");
        taskContext = context;
        final TaskStatusUpdater statusUpdater = new TaskStatusUpdater(taskContext);
        jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        messageUtils.setStatusUpdater(statusUpdater);
        protectionUtils.setStatusUpdater(statusUpdater);
        taskContext.getJobsessionContext().setProperty("STATUS_UPDATER", statusUpdater);
        vmsToBackup = (Map<String, Set<SourceVmInfo>>) taskContext.getJobsessionContext().getProperty(
                "JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");
        datastoresToBackup = (Map<String, Set<SourceVmInfo.DatastoreInfo>>) taskContext.getJobsessionContext().getProperty("SOURCE_DATASTORES");
    }

    /**
     * The returned Object carries no data and only signals one work item; the second and every
     * later call return null to end the iteration.
     */
    @Override
    public Object next() {
        if(!processed) { // Execute only once
            processed = true;
            return new Object();
        }
        return null;
    }

    /**
     * The first three steps must keep this order. The reset clears doNotCatalog, the removal step
     * then reads the sub policy types left from earlier stages, and only after that are all types
     * overwritten with MIRROR. Swapping the last two would turn every object into MIRROR, and
     * nothing would be excluded. The item is returned unchanged.
     */
    @Override
    public Object process(Object item) {

        // Reset state of all VMs and Datastores
        resetStatusOfObjects();
        // Exclude storage snapshot and VM copy objects from the catalog
        removeObjectsNotInMirror();

        // Runs after the exclusion marks are set, so the doNotCatalog flags survive even though
        // every sub policy type now reads MIRROR.
        setSubPolicyTypes();
        /*Delete VM Snapshots*/
        int vmSnapshots = protectionUtils.getSnapshottedVmsCount(vmsToBackup);
        // When the snapshotted VM count is zero, the deletion and the two mirror-start messages
        // are skipped entirely; the completion messages below are sent either way.
        if (vmSnapshots > 0) {
            messageUtils.waitForMirrorStartBeginMessage();
            UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
            deleteVmSnapshots(userId);
            messageUtils.waitForMirrorStartEndMessage();
        }
        // The completion begin and end messages enclose only the policy name lookup, so both are
        // sent before the protected VMs are determined.
        messageUtils.waitForMirrorCompletionBeginMessage();
        final String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        messageUtils.waitForMirrorCompletionEndMessage();
        // Determine which VMs were protected.
        protectionUtils.findProtectedVms(vmsToBackup);
        // Get the consolidated report of the job
        messageUtils.printProtectedVmsDetails(vmsToBackup, policyName);
        messageUtils.printUnprotectedVmsDetails(vmsToBackup, policyName);
        // Now finally set the task status from the VM results.
        protectionUtils.setTaskStatus(vmsToBackup, taskContext);

        // When a consistency group is required, the same map instance is stored under both keys,
        // so a change made through one key is seen through the other.
        final Map<StorageServer, Set<VolumeInfo>> ibmProtectedVols = getIbmProtectedVolumes();
        taskContext.getJobsessionContext().setProperty("IBM_PROTECTED_VOLUMES", ibmProtectedVols);
        if (ProtectionUtils.isConsistenyGroupRequired(taskContext)) {
            taskContext.getJobsessionContext().setProperty("COMMONSTORAGE_PROTECTED_VOLUMES", ibmProtectedVols);
        }
        // Passed as true so that the catalog is written with a new session id.
        boolean useNewSessionId = true;
        cataloger.catalogData(taskContext, useNewSessionId);

        return item;
    }

    /**
     * A storage workflow policy takes its name from the SWFPolicyInfo session property, which is
     * cast and used without a null check. Other policies read the name stored under subpolicyName.
     */
    private String getAnySubPolicyName() {
        if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
            SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
            return swfPolicyInfo.getAnySubPolicyName();
        } else {
            return (String) taskContext.getJobsessionContext().getProperty("subpolicyName");
        }
    }

    /**
     * The sub policy name is resolved first because the options lookup needs it together with the
     * task context and the job helper.
     */
    private PolicyUtils.VmSnapshotPolicyOptions getVmSnapshotPolicyOptions() {
        String subPolicyName = getAnySubPolicyName();
        return PolicyUtils.getVmSnapshotPolicyOptions(taskContext, jobHelper, subPolicyName);
    }

    /**
     * Delete VM Snapshots.
     * @param userId the run-as user context
     */
    private void deleteVmSnapshots(UserContext userId) {
        // Of the policy options, only the concurrent snapshot limit per ESX host is passed on,
        // along with the whole VM map and the task context.
        PolicyUtils.VmSnapshotPolicyOptions vmSnapshotPolicyOptions = getVmSnapshotPolicyOptions();
        vmSnapshotHandler.deleteVmSnapshots(vmsToBackup,vmSnapshotPolicyOptions.getConcurrentSnapshotsEsx(),taskContext);
    }

    /**
     * Get snapshotted volumes from IBM.
     * @return snapshotted volume map(controller to VolumeInfo).
     */
    private Map<StorageServer, Set<VolumeInfo>> getIbmProtectedVolumes() {
        // Starts empty and is filled by protectionUtils from the volumes stored under the
        // volumes-to-protect session property.
        final Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<StorageServer, Set<VolumeInfo>>();
        @SuppressWarnings("unchecked")
        final Map<StorageServer, Set<VolumeInfo>> ibmPrimaryVolumesToSnapshot = (Map<StorageServer, Set<VolumeInfo>>) 
                taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_IBM_VOLS_TO_PROTECT");
        protectionUtils.getProtectedVolumes(ibmPrimaryVolumesToSnapshot, snapshottedVolsMap);
        return snapshottedVolsMap;
    }

    /**
     * Get job details for application protection from another policy. Returns an empty list
     * when the source VMs are not from another policy.
     * @param item unused
     * @return List<JobTaskParameters> generated for application job protection
     */
    @Override
    public List<JobTaskParameters> consume(Object item) {

        // Task parameters are returned only when the source VMs came from another policy;
        // otherwise this chunk contributes an empty list.
        if(ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
            return getApplicatioinCatalogTaskParameters();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void afterExecution(XSBStatus status) {
        //Nothing to be done here !!!
    }

    /**
     * Reads the parameters kept in the session and returns an empty list when the property is
     * missing or is not a List. The elements are cast without a check, so a list holding other
     * types fails only where one of its elements is used as JobTaskParameters.
     */
    @SuppressWarnings("unchecked")
    private List<JobTaskParameters> getApplicatioinCatalogTaskParameters() {
        final Object objParams = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APP_PROTECTION_REPLICATION_CATALOG_TASK_PARAMETERS");
        if(objParams == null)
            return Collections.emptyList();
        if(!(objParams instanceof List))
            return Collections.emptyList();
        return (List<JobTaskParameters>) objParams;
    }
    
    /**
     * Because the match ignores case, a VM or datastore whose type is "vmcopy" or "STORAGE
     * SNAPSHOT" is marked doNotCatalog. An object with a null or any other type stays catalogable.
     * Within this class, these flags are cleared again only by resetStatusOfObjects.
     */
    private void removeObjectsNotInMirror() {
        // Mark storage snapshot and VM copy objects as doNotCatalog
        for(Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
            Set<SourceVmInfo> vms = vCenterVms.getValue();
            for(SourceVmInfo vm: vms) {
                String subPolicyType = vm.getSubPolicyType();
                if(subPolicyType != null && subPolicyType.equalsIgnoreCase("Storage Snapshot")) {
                    vm.setDoNotCatalog(true);
                }
            }
        }
        for(Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : datastoresToBackup.entrySet()) {
            Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores.getValue();
            for(SourceVmInfo.DatastoreInfo datastore: datastores) {
                String subPolicyType = datastore.getSubPolicyType();
                if(subPolicyType != null && subPolicyType.equalsIgnoreCase("Storage Snapshot")) {
                    datastore.setDoNotCatalog(true);
                }
            }
        }

        for(Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
            Set<SourceVmInfo> vms = vCenterVms.getValue();
            for(SourceVmInfo vm: vms) {
                String subPolicyType = vm.getSubPolicyType();
                if(subPolicyType != null && subPolicyType.equalsIgnoreCase("VMCOPY")) {
                    vm.setDoNotCatalog(true);
                }
            }
        }
        for(Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : datastoresToBackup.entrySet()) {
            Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores.getValue();
            for(SourceVmInfo.DatastoreInfo datastore: datastores) {
                String subPolicyType = datastore.getSubPolicyType();
                if(subPolicyType != null && subPolicyType.equalsIgnoreCase("VMCOPY")) {
                    datastore.setDoNotCatalog(true);
                }
            }
        }
    }

    /**
     * Clears the protected and doNotCatalog flags left on the shared objects, so every run of
     * process starts from the same state. For each datastore, the snapshotted flag of every
     * controller volume is reset. The datastore storage info's protected flag is cleared inside
     * that inner loop, so it stays unchanged for a datastore with no controller and volume
     * entries.
     */
    private void resetStatusOfObjects() {
        for(Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
            Set<SourceVmInfo> vms = vCenterVms.getValue();
            for(SourceVmInfo vm: vms) {
                vm.setProtected(false);
                vm.setDoNotCatalog(false);
            }
        }
        for(Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : datastoresToBackup.entrySet()) {
            Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores.getValue();
            for(SourceVmInfo.DatastoreInfo dsInfo: datastores) {
                dsInfo.setDoNotCatalog(false);
                for(DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : dsInfo.getDatastoreStorgaeInfo().getControllerAndVolumes()) {
                    ctrlAndVolume.getVolumeInfo().setSnapshotted(false);
                    dsInfo.getDatastoreStorgaeInfo().setProtected(false);
                }
            }
        }
    }

    /**
     * Every VM and datastore gets MIRROR regardless of its earlier type, which is why the
     * exclusion step has to read those types first.
     */
    private void setSubPolicyTypes() {
        // Set the sub policy type of all VMs and datastores to MIRROR
        for(Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
            Set<SourceVmInfo> vms = vCenterVms.getValue();
            for(SourceVmInfo vm: vms) {
                vm.setSubPolicyType("MIRROR");
            }
        }
        for(Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : datastoresToBackup.entrySet()) {
            Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores.getValue();
            for(SourceVmInfo.DatastoreInfo dsInfo: datastores) {
                dsInfo.setSubPolicyType("MIRROR");
            }
        }
    }
}
