/*
 * Runs one VM restore through a backup proxy. restore registers a status listener, snapshots the
 * VM and builds a VMDKBackupSpec describing the disks and their NFS or samba shares. It then
 * starts the proxy task, calls common.monitor and finally reverts the VM to its snapshot.
 * VMwareCommon supplies the result object, listener, monitoring, exception conversion and cleanup,
 * while VsphereProviderMicroService reads proxy details from the candidate JSON and starts the
 * task. A failure is mapped to a cancelled, terminated or failed result before it is rethrown, and
 * a finally block cleans up the backup state and unregisters the listener.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.ApplicationUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationCredentials;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.encryption.AESSimple;
import com.melrotra.dp.xsb.commons.utility.VersionUtils;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupListener;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupStatusListener;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobCancelledException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobTerminatedException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRestoreDisk;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VMDKBackupSpec;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderMicroService;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderVm;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.melrotra.dp.xsb.vsphereprovider.vijava.vDiskInfo;
import com.vmware.vim25.ManagedObjectReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 
 * Orchestrates the restore process.
 *
 */
public class VMwareRestore {
    private static final Logger logger = LoggerFactory.getLogger(VMwareRestore.class);
    /**
     * This counter is static, so it is shared by all instances; queue names built in the same
     * millisecond still get different suffixes.
     */
    private static AtomicLong sequenceNumber = new AtomicLong();

    /**
     * This value is parsed in createProxySpec. If it, or the retry count, is not an integer, both
     * the retry interval and the retry count fall back to 0.
     */
    @Value("${vsphere.vmbackup.retryinterval}")
    private String vmbackupRetryInterval;

    @Value("${vsphere.vmbackup.retrytimes}")
    private String vmbackupRetryTimes;

    @Value("${vsphere.vmbackup.vcenter.resolveip}")
    private boolean isResolveVcenterHost = true;

    /**
     * When this is non-zero, it replaces the concurrent argument passed to restore.
     */
    @Value("${vsphere.vmrecovery.concurrent}")
    private int vmrecoveryConcurrent;

    @Value("${vadp.statusupdateprotocol}")
    private String statusUpdateProtocol = "rest";

    @Autowired
    private VMwareCommon common;

    @Autowired
    private VsphereProviderMicroService vadpMicroService;

    @Autowired
    private VsphereProviderVm vmProvider;

    @Autowired
    VMBackupListener restoreListener;

    @Autowired
    private ApplicationUtils applicationHelperUtils;

    private static final String FMT_DISK_STATUS_MSG = "Transferred (%s) for the disk (%s) of VM (%s), source transport mode (%s)";
    private static final String FMT_VM_STATUS_MSG = "Transferred (%s) in (%s) for %d disk(s) of VM (%s), speed: %s/sec";

    private static final String FMT_CANCELING_PROXY = "Sending cancel request for VM (%s) to proxy (%s).";
    private static final String FMT_CANCELLED_PROXY = "Proxy (%s) cancelled request for VM (%s).";
    private static final String FMT_TERMINATED_PROXY = "Proxy (%s) terminated request for VM (%s).";
    private static final String FMT_PROXY_CANCELLATION_DURATION = "Proxy %s is not responding to cancellation request for VM (%s).";
    private static final String FMT_DISK_RESTORE_NOT_COMPLETED = "Restore for disk (%s) was not completed for VM (%s).";

    /**
     * Returns true only on success; on failure it throws the XSBException produced by
     * common.convertException. The keys of disks are source disk UUIDs, and each key is reused for
     * that disk's spec entry and NFS entry. The asserts are checked only when assertions are
     * enabled.
     */
    public boolean restore(String hypervisorSessionId, long jobSessionId, VsphereClient vClient, String vmId, String vmInstanceUuid, Object vadpProxyInfo, Map<String, VsphereRestoreDisk> disks, int concurrent,
            VsphereBackupVmUpdater updater, String policyName, VMwareBackup backup, boolean isVmc, ManagedObjectReference vmMor, int nfsVersion, Storage storage) {
        assert vClient != null;
        assert vmId != null && !vmId.isEmpty();
        assert updater != null;

        if (vmrecoveryConcurrent != 0) {
            concurrent = vmrecoveryConcurrent;
        }
        VMwareCommon.BackupState backupState = null;
        VsphereBackupVmResult backupResult = common.createAndInitializeBackupResult(vClient, vmId, null, null);
        // The random id names the listener in restoreListener and is later set as the spec's VM
        // session id. The finally block removes the listener under the same id.
        String id = UUID.randomUUID().toString();
        JSONObject candidate = JSONObject.fromObject(vadpProxyInfo);
        VMBackupStatusListener listener = common.createListener(statusUpdateProtocol, id, candidate);
        restoreListener.addListener(id, listener);
        try {
            // backupState is created inside the try block; if its construction fails, it stays
            // null and the finally block skips cleanup.
            backupState = new VMwareCommon.BackupState(common.isKeepSnapshotOnErrors());
            VMDKBackupSpec spec = null;
            VirtualMachineObj vmObj = new VirtualMachineObj(vmProvider, vClient, vmId, vmInstanceUuid, null, jobSessionId);
            common.setVirtualMachineObjTimeouts(vmObj);
            backupState.vmObj = vmObj;

            String transportModesToUse = vadpMicroService.getTransportModesToUse(candidate);

            vmObj.setProxyIpAddr(vadpMicroService.getIpAddr(candidate));
            Map<String, Object> proxyInfo = vadpMicroService.proxyInfoToMap(candidate);
            // Proxy info is set on the VM object only when the candidate yields a non-empty map.
            if (proxyInfo != null && !proxyInfo.isEmpty()) {
                vmObj.setProxyInfo(vadpMicroService.proxyInfoToMap(candidate));
            }

            // The snapshot is taken before the spec is built, so a snapshot failure ends the
            // restore before anything is sent to the proxy.
            createSnapshot(vmObj, backupResult, updater, policyName);
            try {
                spec = createProxySpec(jobSessionId, hypervisorSessionId, vmObj, concurrent, disks, vClient, transportModesToUse, isVmc, storage);
                spec.setVmSessionId(id);
            } catch (Exception e) {
                throw new XSBException(String.format("Fail to create spec."));
            }

            spec.setPolicyName(policyName);
            spec.setVsphereId(vmObj.getVsphereId());
            spec.setNfsVersion(nfsVersion);
            spec.setStatusUpdateProtocol(listener.getType());
            // The task is started with the vCenter session id and the DNS servers. The proxy's
            // host name and address are recorded on the updater only after this call returns.
            vadpMicroService.startTask(candidate, spec, vClient.getSessionId(), updater, common.getDnsServers());

            String proxy = vadpMicroService.getHostName(candidate);
            String proxyIpAddress = vadpMicroService.getIpAddr(candidate);
            updater.setProxy(proxy, proxyIpAddress);

            // revertToSnapshot and the final status update run only if monitor returns without
            // throwing.
            common.monitor(backupState, backupResult, updater, spec, candidate, null, proxyIpAddress, listener, VMwareCommon.Type.RESTORE);
            revertToSnapshot(vmObj, updater);
            updater.updateStatus(backupResult);
        } catch (Exception e) {
            logger.info("Problem in restore", e);
            XSBException converted = common.convertException(e);
            // Status mapping: VsphereJobCancelledException gives "cancelled",
            // VsphereJobTerminatedException gives "terminated", and any other exception gives
            // "failed".
            backupResult.setEndTime(System.currentTimeMillis());
            if (converted instanceof VsphereJobCancelledException) {
                backupResult.setStatus("cancelled");
            } else if (converted instanceof VsphereJobTerminatedException) {
                backupResult.setStatus("terminated");
            } else {
                backupResult.setStatus("failed");
            }

            // Disks still "running" take the job's final status, "pending" disks become
            // "cancelled", and disks in any other status keep it. For example, in a terminated
            // job, disks that were running, pending and done end as terminated, cancelled and
            // done.
            for (VsphereBackupDisk disk : backupResult.getDisks()) {
                final String diskStatus = disk.getStatus();
                if ("running".equals(diskStatus)) {
                    disk.setStatus(backupResult.getStatus());
                } else if ("pending".equals(diskStatus)) {
                    disk.setStatus("cancelled");
                }

            }
            // A failed result is not sent here; only cancelled and terminated results go through
            // the updater before the exception is rethrown.
            if (!backupResult.getStatus().equals("failed")) {
                updater.updateStatus(backupResult);
            }
            throw converted;
        } finally {
            // Cleanup is called with true on both the success and the failure path, then the
            // listener is unregistered and closed.
            if (backupState != null) {
                backupState.cleanup(true, updater);
            }
            restoreListener.removeListener(id);
            listener.close();
        }
        return true;
    }

    /**
     * Fills the spec with the job session id, an AES-encrypted user session id, local mount, type
     * "restore", transport modes, unique RabbitMQ queue names, concurrency, VM details and retry
     * settings. It then adds one Disk and one NFSInfo for each entry in disks, both keyed by the
     * source UUID. Any exception propagates; restore replaces it with its own XSBException.
     */
    private VMDKBackupSpec createProxySpec(long jobSessionId, String userSessionId, VirtualMachineObj vmObj, int concurrent, Map<String, VsphereRestoreDisk> disks, VsphereClient vClient, String transportModes,
            boolean isVmc, Storage storage) throws Exception {
        VMDKBackupSpec spec = new VMDKBackupSpec();

        spec.setJobSessionId(jobSessionId);
        String cipher = AESSimple.encrypt("<encryption-key>", userSessionId);
        spec.setUserSessionId(cipher);

        spec.setLocalMount(true);

        spec.setType("restore");
        spec.setVmc(isVmc);

        if (transportModes != null) {
            spec.setTransportModes(transportModes);
        }

        /*
         * cTime.toString() doesn't add millisecond, so use dateFormat
         */
        Date cTime = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
        String now = dateFormat.format(cTime);
        // Queue names take the form "vmdkbackup-<yyyyMMdd-HHmmss-SSS>-<n>" with ".up" or ".down"
        // appended. With sequence number 7, both names end in "-7" before the suffix, so they
        // differ only in the suffix.
        String rabbitChannel = "vmdkbackup-" + now + "-" + String.valueOf(sequenceNumber.incrementAndGet());
        spec.setRabbitmqUp(rabbitChannel + ".up");
        spec.setRabbitmqDown(rabbitChannel + ".down");
        spec.setConcurrent(concurrent);

        vmObj.updateProxySpecRestore(spec, isResolveVcenterHost);
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing property
            // falls into the same fallback of 0.
            spec.setRetryInterval(Integer.parseInt(vmbackupRetryInterval));
            spec.setRetryTimes(Integer.parseInt(vmbackupRetryTimes));
        } catch (NumberFormatException e) {
            spec.setRetryInterval(0);
            spec.setRetryTimes(0);
        }

        vmObj.updateProxySpecRestore(spec, isResolveVcenterHost);

        // prepare NFSInfo
        AppServer appServer = new AppServer(vmObj.getProxyIpAddr(), "linux", "vmware");
        // specNfsInfo uses the same source UUID key as each Disk in diskList, giving one share
        // entry per restored disk.
        Map<String, VMDKBackupSpec.NFSInfo> specNfsInfo = new HashMap<String, VMDKBackupSpec.NFSInfo>();
        List<VMDKBackupSpec.Disk> diskList = new ArrayList<VMDKBackupSpec.Disk>();
        for (Map.Entry<String, VsphereRestoreDisk> entry : disks.entrySet()) {
            String sourceUuid = entry.getKey();
            VsphereRestoreDisk value = entry.getValue();
            String nfsHost = value.getHost();
            String nfsSharePath = value.getSharePath();
            List<String> nfsHosts = new ArrayList<String>();
            nfsHosts.add(nfsHost);
            String sourcePath = value.getSourcePath();
            String storagePath = value.getStoragePath();
            long totalBytes = value.getTotalBytes();
            String dsType = value.getDsType();

            VMDKBackupSpec.Disk disk = new VMDKBackupSpec.Disk();
            disk.setSourceUuid(sourceUuid);
            disk.setSourcePath(sourcePath);
            disk.setStoragePath(storagePath);
            disk.setDsType(dsType);
            disk.setTotalBytes(totalBytes);
            diskList.add(disk);

            // A samba share with credentials is used only when storage is given, its storage
            // server is found, the application type is "vmware" and that server has transport
            // encryption enabled. Otherwise the disk is mounted over plain NFS without
            // credentials.
            if (storage != null && storage.getStorageServer(storage.getStorageServerId()) != null && appServer.getApplicationType().equalsIgnoreCase("vmware")
                    && storage.getStorageServer(storage.getStorageServerId()).isTransportEncryptionEnabled()) {
                logger.info("Mount: using samba share for restore purpose ...");
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DATA_TRANSPORT_USE_ENCRYPTION, new Object[] { nfsHosts.get(0) });
                ApplicationCredentials.Credentials credentials = null;
                String userId = null;
                // The user is chosen as follows. Storage of type "vsnap" at the compared version
                // or later with an SSH user uses that SSH user. Other "vsnap" storage logs a
                // warning and uses the default user. Any other storage type uses the default user.
                if (storage.getStorageType() != null && storage.getStorageType().equalsIgnoreCase("vsnap")) {
                    if (VersionUtils.vsnapVerCmpr(storage.getVersion(), "10.1.14") >= 0 && storage.hasSshUser()) {
                        // 10.1.14 supported ssh user.
                        logger.info("createProxySpec(): Use the ssh user");
                        userId = storage.getSshUserId();
                    } else {
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "WARNING_CIFS_VSNAP10114_REQUIRED");
                        userId = storage.getUserId();
                    }
                } else {
                    logger.info("createProxySpec(): Storage is not VSnap, use the storage default user");
                    userId = storage.getUserId();
                }

                String userIdHref = "http://localhost:8082/api/identity/user/" + userId;
                int accessCount = 100;
                // Credentials are fetched separately for each disk from the chosen user's identity
                // record, using the caller's user session id and an access count of 100.
                credentials = applicationHelperUtils.getCredentialsFromHref(userIdHref, appServer, userSessionId, accessCount);
                specNfsInfo.put(sourceUuid, new VMDKBackupSpec.NFSInfo(nfsHost, nfsSharePath, nfsHosts, credentials));
            } else {
                logger.info("Mount: using NFS share for restore purpose");
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DATA_TRANSPORT_USE_NORMAL, new Object[] { nfsHosts.get(0) });
                specNfsInfo.put(sourceUuid, new VMDKBackupSpec.NFSInfo(nfsHost, nfsSharePath, nfsHosts));
            }

        }
        spec.setDisks(diskList);
        spec.setNfsInfo(specNfsInfo);

        return spec;
    }

    /**
     * Templates are not snapshotted; their disks are read directly. For a regular VM, one snapshot
     * is taken with up to 3 retries, no quiescing, no fallback and no consolidation, and the
     * result is marked SNAPSHOT_CREATED with the snapshot time. In both cases the disks' source
     * info is copied into the result and pushed through the updater.
     */
    private void createSnapshot(VirtualMachineObj vmObj, VsphereBackupVmResult backupResult, VsphereBackupVmUpdater updater, String policyName) throws Exception {
        final int snapshotRetries = 3;
        final boolean isQuiesce = false;
        final boolean fallbackToUnquiescedSnapshot = false;
        final Map<String, vDiskInfo> vDisks;
        if (vmObj.isTemplate()) {
            vDisks = vmObj.getDisks(true);
        } else {
            final boolean consolidateBeforeSnap = false;
            vmObj.createSnapshot(snapshotRetries, isQuiesce, fallbackToUnquiescedSnapshot, policyName, updater, consolidateBeforeSnap);
            backupResult.setState(VsphereBackupVmResult.State.SNAPSHOT_CREATED);
            backupResult.setSnapshotTime(System.currentTimeMillis());
            vDisks = vmObj.getDisks(true);
        }
        common.setDiskSourceInfo(backupResult, vDisks);
        updater.updateStatus(backupResult);
    }

    /**
     * restore calls this only after monitor has returned normally and before it sends the final
     * status.
     */
    private void revertToSnapshot(VirtualMachineObj vmObj, VsphereBackupVmUpdater updater) {
        vmObj.revertToSnapshot(updater);
    }
}
