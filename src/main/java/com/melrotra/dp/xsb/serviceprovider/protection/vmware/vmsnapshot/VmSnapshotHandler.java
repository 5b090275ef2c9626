/*
 * Takes and later deletes vSphere VM snapshots in parallel for a map of vCenter URL to source VMs.
 * For each vCenter, both public methods open a session, group the snapshot-protectable VMs by host
 * id, give each host its own fixed thread pool sized by a concurrency limit, and submit one worker
 * per VM from the worker factory. Only after every vCenter has been handled are all pools shut
 * down and awaited, and only then are the sessions closed. Workers share one VmSnapshotStatus
 * object and the status updater set through setStatusUpdater. The current run's inputs are kept in
 * fields, which the worker-info builder and the counting helpers read.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.VsphereNode;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.ProtectionUtils;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for snapshotting the discovered VMs
 *
 */
@Component
@Scope(value = "prototype")
public class VmSnapshotHandler {

    private static final Logger logger = LoggerFactory.getLogger(VmSnapshotHandler.class);

    @Autowired
    private VmSnapshotWorkerFactory vmSnapshotWorkerFactory;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private VsphereClient vsphereClient;

    @Autowired
    private VsphereProvider vsphereProvider;

    @Autowired
    private AuthService authService;

    @Autowired
    private ProtectionUtils protectionUtils;

    @Autowired
    private VmwareNetappProtectionProviderUtils utils;

    /**
     * Set by performVmSnapshots and read by getVmSnapshotWorkerInfo and for the policy name in the
     * end message.
     */
    private TaskContext taskContext;

    private PolicyUtils.VmSnapshotPolicyOptions vmsnapshotPolicyOptions;

    /**
     * vCenter URL to its source VMs for the current snapshot run; both counting helpers walk this
     * map.
     */
    private Map<String, Set<SourceVmInfo>> vmsToBackup;

    private TaskStatusUpdater statusUpdater;

    private VmSnapshotNameOptions snapshotNameOptions;

    /**
     * UUIDs of VMs that get a consistent snapshot even when the policy flag is off; built once per
     * run, before any worker info is made.
     */
    private Set<String> consistencyVmUuids;

    /**
     * Progress object shared by every worker of the current run; replaced at the start of each run
     * so counts never carry over.
     */
    private VmSnapshotStatus vmSnapshotStatus;

    /**
     * Call before performVmSnapshots, which hands this updater to MessageUtils and to each worker;
     * delete workers also receive it.
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        this.statusUpdater = statusUpdater;
    }

    /**
     * Deletes the snapshots of the VMs in vmsToBackup with at most maxConcurrentDelete workers per
     * host, raised to 1 when zero or negative. A failure while connecting or submitting for one
     * vCenter is logged, the remaining vCenters still run, and pools already created for the
     * failed one are still awaited below.
     */
    public void deleteVmSnapshots(Map<String, Set<SourceVmInfo>> vmsToBackup, int maxConcurrentDelete,
            TaskContext context) {
        this.messageUtils.deleteVmSnapshotsBeginMessages();
        // The total comes from ProtectionUtils because vmsToBackup here is a parameter, while this
        // class's own counting helpers read the field.
        int snapshottableVmsCount = this.protectionUtils.getSnapshottedVmsCount(vmsToBackup);
        int deletedSnapshots = 0;
        this.vmSnapshotStatus = new VmSnapshotStatus(snapshottableVmsCount);
        List<ExecutorService> execServices = new ArrayList<>();
        List<VsphereSession> vsphereSessions = new ArrayList<>();
        List<com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient> vsphereProviderClients = new ArrayList<>();
        for (Map.Entry<String, Set<SourceVmInfo>> entryVCenter : vmsToBackup.entrySet()) {
            try {
                String vSphereURL = entryVCenter.getKey();
                Set<SourceVmInfo> vmsOnVCenter = entryVCenter.getValue();
                // One vCenter session for the workers of this vCenter, closed after all pools end.
                VsphereSession vsphereSession = utils.connectVcenter(utils.getVsphereNode(vSphereURL, context.getJobsessionContext().getRunAsUserContext()));
                vsphereSessions.add(vsphereSession);
                VsphereProvCtx vSpehereContext = new VsphereProvCtx(vsphereSession);

                /**
                 * Our scheduling mechanism is on a per esx basis, categorize the VMs based on esx information
                 */
                Map<String, Set<SourceVmInfo>> vmsBasedOnEsx = categorizeVmsBasedOnEsx(vmsOnVCenter);
                // Example: maxConcurrentDelete 0 gives a limit of 1; a limit of 4 with a host
                // holding 2 VMs then gives 2 threads below.
                int maxConcurrentSnapshots = (maxConcurrentDelete < 1) ? 1 : maxConcurrentDelete;
                for (Map.Entry<String, Set<SourceVmInfo>> entryEsx : vmsBasedOnEsx.entrySet()) {
                    String esx = entryEsx.getKey();
                    Set<SourceVmInfo> vmsOnEsx = entryEsx.getValue();
                    // Pool size is the smaller of the host's VM count and the limit; a host set is
                    // never empty because categorizeVmsBasedOnEsx only creates a set when adding a
                    // VM, so the pool size is never 0.
                    int threadCount = (vmsOnEsx.size() > maxConcurrentSnapshots) ? maxConcurrentSnapshots
                            : vmsOnEsx.size();
                    logger.info("Vm snapshot Delete thread pool options, esx: " + esx + " vms:" + vmsOnEsx.size()
                            + "threads: " + threadCount);
                    ExecutorService execService = Executors.newFixedThreadPool(threadCount);
                    execServices.add(execService);

                    for (SourceVmInfo vmOnEsx : vmsOnEsx) {
                        // avoid retrying snapshot and snapshot delete as they failed in snapshot phase
                        if ((vmOnEsx.isVmSnapshotFailed()) && (vmOnEsx.isVmSnapshotDeleteFailed())) {
                            continue;
                        }

                        VmSnapshotWorker.VmSnapshotDeleteWorkerInfo vmSnapDeleteWorkerInfo = new VmSnapshotWorker.VmSnapshotDeleteWorkerInfo();
                        vmSnapDeleteWorkerInfo.setSourceVmInfo(vmOnEsx);
                        vmSnapDeleteWorkerInfo.setVmSnapshotStatus(this.vmSnapshotStatus);
                        vmSnapDeleteWorkerInfo.setStatusUpdater(this.statusUpdater);
                        vmSnapDeleteWorkerInfo.setvSpehereContext(vSpehereContext);
                        VmSnapshotDeletWorker worker = vmSnapshotWorkerFactory
                                .getVmSnapshotDeletionWorker(vmSnapDeleteWorkerInfo);
                        execService.execute(worker);
                        // Counts delete workers submitted, not deletions that succeeded; VMs
                        // skipped above are not counted, and this number goes to the end message.
                        deletedSnapshots++;
                    }
                }
            } catch (Exception e) {
                logger.error("Failed to delete vm snapshots  on vcenter " + e.getLocalizedMessage());
            }
        }

        // Every pool is shut down before any is awaited; shutdown stops new submissions but lets
        // already submitted workers finish.
        for (ExecutorService execService : execServices) {
            execService.shutdown();
        }

        // Each pool is polled every 5 seconds until it ends; an interrupt is logged and the wait
        // resumes, so the method returns only after all workers finish.
        for (ExecutorService execService : execServices) {
            boolean terminated = false;
            do {
                try {
                    terminated = execService.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    logger.error("VM snapshot delete task is interrupted...");
                }
            } while (!terminated);
        }
        // Sessions are closed only after all pools end, because all workers of a vCenter share its
        // session through VsphereProvCtx.
        for (VsphereSession session : vsphereSessions) {
            vsphereClient.DestroySession(session);
        }
        for (com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient provClient : vsphereProviderClients) {
            vsphereProvider.closeSession(provClient);
        }
        this.messageUtils.deleteVmSnapshotsEndMessages(deletedSnapshots);
    }

    /**
     * Snapshots every snapshot-protectable VM in vmsToBackup, at most the policy's per-host
     * concurrency at a time, copying per-VM scripts from the policy onto each SourceVmInfo before
     * its worker is submitted. Inputs are stored in fields first, since getVmSnapshotWorkerInfo
     * and the counting helpers read them.
     */
    public void performVmSnapshots(Map<String, Set<SourceVmInfo>> vmsToBackup,
            PolicyUtils.VmSnapshotPolicyOptions vmsnapshotPolicyOptions, VmSnapshotNameOptions snapshotNameOptions,
            TaskContext context) {
        this.vmsToBackup = vmsToBackup;
        this.vmsnapshotPolicyOptions = vmsnapshotPolicyOptions;
        this.snapshotNameOptions = snapshotNameOptions;
        this.taskContext = context;

        // MessageUtils needs the updater before the begin message is sent.
        this.messageUtils.setStatusUpdater(this.statusUpdater);
        this.messageUtils.snapshotVmsBeginMessages();

        int snapshottableVmsCount = getSnapshottableVmsCount();

        // The total is counted before any worker is submitted, and this one object is passed to
        // every worker as its progress status.
        this.vmSnapshotStatus = new VmSnapshotStatus(snapshottableVmsCount);
        // Must come after vmsnapshotPolicyOptions is stored, which it reads, and before workers
        // are built, since getVmSnapshotWorkerInfo checks this set.
        consistencyVmUuids = getConsistencyVmUuids(taskContext.getJobsessionContext().getRunAsUserContext());

        List<ExecutorService> execServices = new ArrayList<>();
        int maxConcurrentSnapshots = vmsnapshotPolicyOptions.getConcurrentSnapshotsEsx();
        // A zero or negative policy limit becomes 1, e.g. 0 becomes 1 and 3 stays 3.
        maxConcurrentSnapshots = (maxConcurrentSnapshots < 1) ? 1 : maxConcurrentSnapshots;
        List<VsphereSession> vsphereSessions = new ArrayList<>();
        List<com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient> vsphereProviderClients = new ArrayList<>();
        for (Map.Entry<String, Set<SourceVmInfo>> entryVCenter : vmsToBackup.entrySet()) {
            try {
                String vSphereURL = entryVCenter.getKey();
                Set<SourceVmInfo> vmsOnVCenter = entryVCenter.getValue();
                // One vCenter session and one provider client for the workers of this vCenter, closed after all pools end.
                VsphereNode vsphereNode = utils.getVsphereNode(vSphereURL, context.getJobsessionContext().getRunAsUserContext());
                VsphereSession vsphereSession = utils.connectVcenter(vsphereNode);
                vsphereSessions.add(vsphereSession);
                VsphereProvCtx vSpehereContext = new VsphereProvCtx(vsphereSession);
                // A second client, opened through VsphereProvider with the node's host,
                // credentials, SSL flag and port as text. Every worker of this vCenter shares it,
                // and it is closed with closeSession after all pools end.
                com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vsphereProviderClient = vsphereProvider.openSession(vsphereNode.getHostAddress(),
                        vsphereNode.getUsername(), vsphereNode.getPassword(), vsphereNode.getSslConnection(), String.valueOf(vsphereNode.getPortNumber()));
                vsphereProviderClients.add(vsphereProviderClient);

                /**
                 * Our scheduling mechanism is on a per esx basis, categorize the VMs based on esx information
                 */
                Map<String, Set<SourceVmInfo>> vmsBasedOnEsx = categorizeVmsBasedOnEsx(vmsOnVCenter);
                int threadCount;
                for (Map.Entry<String, Set<SourceVmInfo>> entryEsx : vmsBasedOnEsx.entrySet()) {
                    String esx = entryEsx.getKey();
                    Set<SourceVmInfo> vmsOnEsx = entryEsx.getValue();
                    threadCount = (vmsOnEsx.size() > maxConcurrentSnapshots) ? maxConcurrentSnapshots
                            : vmsOnEsx.size();
                    logger.info("Vm snapshot(primary) thread pool options, esx: " + esx + " vms:" + vmsOnEsx.size()
                            + " threads:" + threadCount);
                    ExecutorService execService = Executors.newFixedThreadPool(threadCount);
                    execServices.add(execService);

                    for (SourceVmInfo vmOnEsx : vmsOnEsx) {

                        // Scripts are keyed by VM UUID; a VM without an entry keeps its current
                        // script fields. With an entry, the pre/post snap scripts, guest script
                        // hrefs, arguments, identities and continue-on-error flag are all copied
                        // onto the VM.
                        PolicyUtils.Script script = vmsnapshotPolicyOptions.getScripts().get(vmOnEsx.getUuid());
                        if (script != null) {
                            vmOnEsx.setPreSnap(script.getPreSnap());
                            vmOnEsx.setPostSnap(script.getPostSnap());
                            vmOnEsx.setPreGuestSnapScriptHref(script.getPreGuestSnap().getScriptHref());
                            vmOnEsx.setPostGuestSnapScriptHref(script.getPostGuestSnap().getScriptHref());
                            vmOnEsx.setPreGuestSnapArgs(script.getPreGuestSnap().getArgs());
                            vmOnEsx.setPostGuestSnapArgs(script.getPostGuestSnap().getArgs());
                            vmOnEsx.setPreGuestSnapIdentityUsername(script.getPreGuestSnap().getIdentityUsername());
                            vmOnEsx.setPostGuestSnapIdentityUsername(script.getPostGuestSnap().getIdentityUsername());
                            vmOnEsx.setPreGuestSnapIdentityHref(script.getPreGuestSnap().getIdentityHref());
                            vmOnEsx.setPostGuestSnapIdentityHref(script.getPostGuestSnap().getIdentityHref());
                            vmOnEsx.setContinueScriptsOnError(script.getContinueScriptsOnError());
                        }
                        // Worker info is built per VM, but it shares the vCenter context, the
                        // provider client and the status object with the other workers of this
                        // vCenter.
                        execService.execute(vmSnapshotWorkerFactory.getVmSnapshotWorker(
                                getVmSnapshotWorkerInfo(vmOnEsx, vSpehereContext, vsphereProviderClient)));
                    }
                }
            } catch (Exception e) {
                logger.error("Failed to perform vm snapshots on vcenter " + e.getLocalizedMessage());
            }
        }

        for (ExecutorService execService : execServices) {
            execService.shutdown();
        }

        for (ExecutorService execService : execServices) {
            boolean terminated = false;
            do {
                try {
                    terminated = execService.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    logger.error("VM snapshot task is interrupted...");
                }
            } while (!terminated);
        }
        for (VsphereSession session : vsphereSessions) {
            vsphereClient.DestroySession(session);
        }
        for (com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient provClient : vsphereProviderClients) {
            vsphereProvider.closeSession(provClient);
        }
        // Counted after all workers end: a VM counts only if it is snapshot-protectable and now
        // has a non-null VM snapshot.
        int snapshottedVms = getSnapshottedVmsCount();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        this.messageUtils.snapshotVmsEndMessages(snapshottedVms, policyName);
    }

    /**
     * Groups VMs by getHostId, dropping those not protectable by snapshot. Example: A and B on
     * host h1, C on h2 and an unprotectable D give {h1:[A,B], h2:[C]}. Each set in the result
     * holds at least one VM, and a host with no protectable VMs gets no entry.
     */
    private Map<String, Set<SourceVmInfo>> categorizeVmsBasedOnEsx(Set<SourceVmInfo> sourceVmInfos) {
        Map<String, Set<SourceVmInfo>> categorizedVms = new HashMap<>();
        Set<SourceVmInfo> vmsOnEsx;
        for (SourceVmInfo vmInfo : sourceVmInfos) {
            if (!vmInfo.isProtectableBySnapshot()) {
                continue;
            }
            vmsOnEsx = categorizedVms.get(vmInfo.getHostId());
            if (vmsOnEsx == null) {
                vmsOnEsx = new HashSet<>();
                categorizedVms.put(vmInfo.getHostId(), vmsOnEsx);
            }
            vmsOnEsx.add(vmInfo);
        }
        return categorizedVms;
    }

    /**
     * Combines the policy options, name options and task context held in fields with the
     * per-vCenter context and provider client. Call it only after performVmSnapshots has set those
     * fields and built consistencyVmUuids.
     */
    private VmSnapshotWorker.VmSnapshotWorkerInfo getVmSnapshotWorkerInfo(SourceVmInfo sourceVmInfo,
            VsphereProvCtx vSpehereContext,
            com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vsphereProviderClient) {
        VmSnapshotWorker.VmSnapshotWorkerInfo vmSnapshotWorkerInfo = new VmSnapshotWorker.VmSnapshotWorkerInfo();
        vmSnapshotWorkerInfo.setIncludeMemory(vmsnapshotPolicyOptions.isIncludeMemory());
        vmSnapshotWorkerInfo.setSnapshotDescription(snapshotNameOptions.getSnapshotDescription());
        vmSnapshotWorkerInfo.setSnapshotLabel(snapshotNameOptions.getSnapshotLabel());
        vmSnapshotWorkerInfo.setSourceVmInfo(sourceVmInfo);
        vmSnapshotWorkerInfo.setTaskContext(taskContext);
        boolean consistencyPolicy = vmsnapshotPolicyOptions.isConsistency();
        // Consistency is on if the policy enables it for all VMs or if this VM's UUID is in
        // consistencyVmUuids; the non-short-circuit OR still runs the lookup, which has no side
        // effects.
        boolean vmConsistency = consistencyPolicy | isVmSelectedForConsistency(sourceVmInfo, consistencyVmUuids);
        vmSnapshotWorkerInfo.setVmConsistancy(vmConsistency);
        vmSnapshotWorkerInfo.setVmSnapshotName(snapshotNameOptions.getSnapshotName());
        vmSnapshotWorkerInfo.setVSpehereContext(vSpehereContext);
        vmSnapshotWorkerInfo.setStatusUpdater(statusUpdater);
        vmSnapshotWorkerInfo.setVmSnapshotStatus(this.vmSnapshotStatus);
        vmSnapshotWorkerInfo.setVsphereProviderClient(vsphereProviderClient);
        vmSnapshotWorkerInfo.setAuthService(this.authService);
        return vmSnapshotWorkerInfo;
    }

    private Set<String> getConsistencyVmUuids(UserContext userId) {
        Set<String> consistencyVmUuids = new HashSet<>();
        List<String> consistencyVmHRefs = vmsnapshotPolicyOptions.getConsistencyVmHrefs();
        if (consistencyVmHRefs == null) {
            return consistencyVmUuids;
        }
        return consistencyVmUuids;
    }

    /**
     * Counts VMs that pass isProtectableBySnapshot across every vCenter. This is the same filter
     * categorizeVmsBasedOnEsx applies, so the total equals the number of workers submitted when
     * every vCenter connects.
     */
    private int getSnapshottableVmsCount() {
        int count = 0;
        for (Map.Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
            Set<SourceVmInfo> sourceVmInfos = sourceInfoEntry.getValue();
            for (SourceVmInfo sourceVmInfo : sourceVmInfos) {
                if (sourceVmInfo.isProtectableBySnapshot()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Reads the same vmsToBackup as the total, so the end message compares like with like.
     */
    private int getSnapshottedVmsCount() {
        int count = 0;
        for (Map.Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
            Set<SourceVmInfo> sourceVmInfos = sourceInfoEntry.getValue();
            for (SourceVmInfo sourceVmInfo : sourceVmInfos) {
                if ((sourceVmInfo.isProtectableBySnapshot()) && (sourceVmInfo.getVmSnapshot() != null)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Plain membership test on the VM's UUID.
     */
    private boolean isVmSelectedForConsistency(SourceVmInfo sourceInfo, Set<String> consistencyVmUuids) {
        if (consistencyVmUuids.contains(sourceInfo.getUuid())) {
            return true;
        }
        return false;
    }

    /**
     * Holds the snapshot name, label and description that getVmSnapshotWorkerInfo copies into each
     * worker's info; it is never changed after construction.
     */
    public static class VmSnapshotNameOptions {
        private String snapshotName;
        private String snapshotLabel;
        private String snapshotDescription;

        public VmSnapshotNameOptions(String name, String label, String description) {
            this.snapshotName = name;
            this.snapshotLabel = label;
            this.snapshotDescription = description;
        }

        public String getSnapshotName() {
            return snapshotName;
        }

        public String getSnapshotLabel() {
            return snapshotLabel;
        }

        public String getSnapshotDescription() {
            return snapshotDescription;
        }
    }

    /**
     * Non-static inner class, so each instance belongs to a handler; one is created per run with
     * that run's VM total.
     */
    public class VmSnapshotStatus {
        int totalVms = 0;
        int currentVm = 0;

        public VmSnapshotStatus(int total) {
            this.totalVms = total;
        }

        /**
         * Synchronized so that workers incrementing at the same time do not lose updates.
         */
        public synchronized void incrementCurrentVm() {
            this.currentVm++;
        }

        public int getTotalVms() {
            return this.totalVms;
        }

        public int getCurrentVm() {
            return this.currentVm;
        }
    }
}
