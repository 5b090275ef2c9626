/*
 * Supports VADP proxy backup and restore of vSphere VMs. It builds the starting per-VM result and
 * fills in disk details. Its core is monitor, which reads JSON messages from a status listener
 * until the proxy reports a status other than running. While it waits, monitor copies progress
 * into the VsphereBackupVmResult and the summary observer, and sends cancel or abort requests
 * through the microservice when heartbeats, transfer or cleanup take too long; it then turns the
 * final status into a normal return or an exception. BackupState is shared with the caller:
 * monitor sets its flags, and cleanup later uses them to detach hotadd disks and remove the
 * snapshot. init must run first, because monitor parses messages with the mapper it creates.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp;

import com.melrotra.dp.xsb.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.melrotra.dp.xsb.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.melrotra.dp.xsb.websocket.client.stomp.StompWebSocketClientFactory;
import com.melrotra.dp.xsb.websocket.client.stomp.session.StompWebSocketSession;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupListener;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupStatusListener;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobCancelledException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobTerminatedException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereNoStatusFromProxy;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVMDKBackupException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VMBackupStatusListenerImpl;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VMDKBackupResult;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VMDKBackupSpec;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderExceptionHandler;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderMicroService;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereSiteRestClient;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.melrotra.dp.xsb.vsphereprovider.vijava.vDiskInfo;
import com.melrotra.dp.xsb.vsphereprovider.vijava.vadp.ws.WebSocketVmBackupStatusListener;
import com.vmware.vim25.MethodFault;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class VMwareCommon {

    /**
     * In monitor the type picks the backup or restore message texts, and RESTORE also seeds the
     * result's disk list from the spec; the lowercased name goes into the timeout messages.
     */
    public enum Type {
        BACKUP,
        RESTORE
    };

    private static final Logger logger = LoggerFactory.getLogger(VMwareCommon.class);

    /**
     * Filled with heartbeatSeconds, which is twice the status interval, so the default of 60
     * seconds prints 120.
     */
    final private static String FMT_HEARTBEAT_MSG =
            "Haven't received status from proxy in %d seconds, checking backup process on proxy ...";
    final private static String FMT_STOP_ON_CANCEL =
            "job is being cancelled, will stop the backup of VM (%s).";
    final private static String FMT_STOP_BACKUP_NO_DATA_TRANSFER =
            "There is no data transfer for long time, will stop the %s of VM (%s).";
    final private static String FMT_TRANSFER_INITIAL_TIMEOUT =
            "The %s process for VM (%s) on proxy (%s) takes too long in initialization.";
    final private static String FMT_DISK_CLOSING_TIMEOUT =
            "Closing disks timeout, will stop the %s of VM (%s).";

    /**
     * Header name under which the proxy API token is sent when the STOMP WebSocket session is
     * opened.
     */
    final private static String VADP_API_TOKEN_HEADER_KEY = "x-vadpproxy-apitoken";

    /**
     * Used only for the evddk-16007 hint in monitor: a disk of 1048577 bytes leaves 1048577 %
     * 1048576 = 1, so it is not a whole number of MB.
     */
    final private static int BYTE_TO_MB = 1024 * 1024;

    @Value("${vmdkbackup.log.folder}")
    private String vmdkbackupLogFolder;

    @Value("${vsphere.vmbackup.fullmode}")
    private String vmbackupFullMode;

    @Value("${vsphere.vmbackup.retryinterval}")
    private String vmbackupRetryInterval;

    @Value("${vsphere.vmbackup.retrytimes}")
    private String vmbackupRetryTimes;

    @Value("${vsphere.vmbackup.concurrent}")
    private String vmbackupConcurrent;

    /**
     * monitor waits twice this long without any message before it checks the proxy task, so the
     * default 60 gives a 120000 ms heartbeat window.
     */
    @Value("${vsphere.vmbackup.status.interval.sec}")
    private int vmbackupStatusIntervalSec = 60;

    @Value("${vsphere.vmbackup.datastore.connection.timeout}")
    private Integer datastore_connection_timed_out;

    @Value("${vsphere.vmbackup.datastore.read.timeout}")
    private Integer datastore_read_timed_out;

    @Value("${vsphere.vmbackup.datastore.file.retry.interval.sec}")
    private int datastore_file_retry_interval_sec = 30;

    @Value("${vsphere.vmbackup.datastore.file.retry.count}")
    private int datastore_file_retry_count = 5;

    @Value("${vadp.keep.snapshot.on.errors}")
    private boolean keepSnapshotOnErrors = false;

    /**
     * monitor raises any positive value below 1800 to 1800 and writes it back to this field; zero
     * or a negative value leaves transferTimeout at 0, which turns off the initialization,
     * transfer and closing checks.
     */
    @Value("${vsphere.vmbackup.transfer.timeout.sec}")
    private int vmbackupTransferTimeout = 1800;

    /**
     * These four snapshot timeouts reach VirtualMachineObj only through
     * setVirtualMachineObjTimeouts.
     */
    @Value("${vsphere.createsnapshot.timeout.sec}")
    private int createSnapshotTimeout = 3600;

    @Value("${vsphere.deletesnapshot.timeout.sec}")
    private int deleteSnapshotTimeout = 3600;

    @Value("${vsphere.revertsnapshot.timeout.sec}")
    private int revertSnapshotTimeout = 3600;

    @Value("${vsphere.consolidatesnapshot.timeout.sec}")
    private int consolidateSnapshotTimeout = 3600;

    @Value("${vsphere.vmbackup.mode.base}")
    private boolean fullBackup = false;

    @Value("${vsphere.vmbackup.storagepath.duplicated.limit}")
    private int storagepathDuplicatedLimit = 20;

    @Value("${vsphere.vmbackup.disk.consolidation.beforesnap}")
    private boolean consolidateBeforeSnap = false;

    @Value("${vsphere.vmbackup.disk.consolidation.aftersnap}")
    private boolean consolidateAfterSnap = false;

    @Autowired
    VsphereSiteRestClient siteRestClient;

    @Autowired
    private VsphereProviderMicroService vadpMicroService;

    @Autowired
    VMBackupListener backupListener;

    @Value("${vsphere.vmbackup.use1016proxyselection}")
    boolean use1016proxyselection = false;

    @Value("${vsphere.vmbackup.vcenter.resolveip}")
    private boolean isResolveVcenterHost = true;

    @Autowired
    private StompWebSocketClientFactory webSocketFactory;

    /**
     * Built in init; monitor reads every proxy message with it, so it is null until the bean's
     * post-construct step has run.
     */
    private ObjectMapper mapper;
    private Charset utf8;

    @PostConstruct
    public void init() {
        mapper = new ObjectMapper();
        // Status JSON can carry fields that VMDKBackupResult lacks; with this off they are ignored
        // instead of making readValue in monitor throw and end the monitoring.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        utf8 = Charset.forName("UTF-8");
    }

    /**
     * Source and destination both name the same vCenter host, vCenter id and VM id; the result
     * starts at 0 percent, running, START. The observer gets the start time in whole seconds, so
     * 5500 ms becomes 5. monitor later overwrites this start time with its own.
     */
    VsphereBackupVmResult createAndInitializeBackupResult(VsphereClient vClient, String vmId,
            ResourceSummaryObserver vmSummaryObserver, String vmKey) {

        VsphereBackupVmResult result = new VsphereBackupVmResult();
        result.setStartTime(System.currentTimeMillis());
        result.setPercentage(0);
        result.setStatus("running");
        result.setState(VsphereBackupVmResult.State.START);
        result.setSource(new VsphereBackupVmResult.Source());
        result.getSource().setServer(vClient.getHostname());
        result.getSource().setServerId(vClient.getVsphereId());
        result.getSource().setVmId(vmId);
        result.setDestination(new VsphereBackupVmResult.Destination());
        result.getDestination().setVmId(vmId);
        result.getDestination().setServer(vClient.getHostname());
        result.getDestination().setServerId(vClient.getVsphereId());
        if (vmSummaryObserver != null) {
            vmSummaryObserver.updateResourceSummaryInfo(vmKey,
                    JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_START_TIME,
                    result.getStartTime() / 1000);
        }
        return result;
    }
    /**
     * Per-VM state that monitor and the caller's cleanup share. vmObj is set outside this file.
     * hotaddInUse turns true once any disk status reports hotadd as its source transport.
     * forceKillOrCrashHappend is set when monitor aborts the task or finds the proxy process gone.
     */
    public static class BackupState {
        VirtualMachineObj vmObj;
        boolean hotaddInUse = false;
        boolean keepSnapshotOnErrors = false;
        boolean forceKillOrCrashHappend = false;

        public BackupState(boolean keepSnapshotOnErrors) {
            this.keepSnapshotOnErrors = keepSnapshotOnErrors;
        }
        /*
         * Detaches proxy hotadd disks after a forced kill or crash, then removes the snapshot
         * unless it is to be kept on errors.
         */
        public void vmCleanup(boolean consolidateBeforeSnap, VsphereBackupVmUpdater updater) {
            if (vmObj != null) {
                if (forceKillOrCrashHappend) {
                    try {
                        // Cleanup after a kill or crash runs before the snapshot step below, and
                        // any failure in it is only logged, so snapshot removal is still tried.
                        boolean hasDiskDetached = false;
                        boolean needsConsolidateDisks = false;
                        // hotaddInUse only changes what is logged; detaching is attempted whether
                        // or not hotadd was seen.
                        if (!hotaddInUse) {
                            logger.info(String.format("hotadd not in use when backing up VM (%s)", vmObj.getName()));
                        }
                        logger.info(String.format("VM (%s) forceKillOrCrashHappend: cleaning up", vmObj.getName()));
                        // The result tells whether any disk came off the proxy; consolidation is
                        // tried only in that case.
                        hasDiskDetached = vmObj.detachProxyHotaddDisks();
                        if (hasDiskDetached) {
                            needsConsolidateDisks = vmObj.consolidateDisks(updater);
                        }
                        if (needsConsolidateDisks) {
                            logger.info(String.format("VM (%s) hasDiskDetached: %s", vmObj.getName(), hasDiskDetached));
                        }
                    } catch (Exception ex) {
                        logger.info(String.format("Failed in detaching disk(s) from proxy for VM (%s)", vmObj.getName()), ex);
                    }
                }

                // When snapshots are kept on errors this whole step is skipped, but vmObj is still
                // cleared below.
                if (!keepSnapshotOnErrors) {
                    try {
                        // A true result means the snapshot removal left disks to tidy, so
                        // detaching and consolidation run again.
                        boolean needCleanup = vmObj.removeSnapshot(consolidateBeforeSnap, updater);
                        if (needCleanup) {
                            boolean hasDiskDetached = false;
                            // Starts as true so the consolidation warning is written to the job
                            // log when no disk was detached and consolidation was therefore never
                            // tried.
                            boolean needsConsolidateDisks = true;
                            if (!hotaddInUse) {
                                logger.info(String.format("hotadd not in use when backing up VM (%s)", vmObj.getName()));
                            }
                            logger.info(String.format("VM (%s): cleaning up after removeSnapshot", vmObj.getName()));
                            hasDiskDetached = vmObj.detachProxyHotaddDisks();
                            if (hasDiskDetached) {
                                needsConsolidateDisks = vmObj.consolidateDisks(updater);
                            }
                            if (needsConsolidateDisks) {
                                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VM_IN_NEED_FOR_CONSOLIDATION,
                                        new Object[]{vmObj.getName()});
                            }
                        }
                    } catch (Exception e) {
                        logger.error(LogUtil.getMessage(null, LogMessages.ERROR_REMOVING_VM), e);
                    }
                }
                // Clearing vmObj makes any later vmCleanup or cleanup call on this state do
                // nothing.
                vmObj = null;
            }
        }
        /**
         * Callers go through this wrapper, which passes straight to vmCleanup.
         */
        public void cleanup(boolean consolidateBeforeSnap, VsphereBackupVmUpdater updater) {
            vmCleanup(consolidateBeforeSnap, updater);
        }
    }

    /*
     * Get the system DNS servers as reported by the JNDI DNS provider.
     */
    String getDnsServers() {
        DirContext ictx = null;
        Hashtable<String, String> env = new Hashtable<String, String>();
        String dnsServers = null;
        // The JNDI DNS provider is created without a provider URL, and the value read back is
        // whatever it put in its environment; the method returns null when creating the context
        // throws NamingException.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
        try {
            ictx = new InitialDirContext(env);
            dnsServers = (String) ictx.getEnvironment().get(Context.PROVIDER_URL);
        } catch (NamingException e) {
            logger.info("Failed to get DNS servers.", e);
        } finally {
            if (ictx != null) {
                try {
                    ictx.close();
                } catch (NamingException e) {
                    // Ignore
                }
            }
        }
        return dnsServers;
    }

    /**
     * Throughput is processed bytes over elapsed seconds since monitor began. For example,
     * 10000000 bytes after 4000 ms gives 4.0 s, 2500000 bytes per second, the string "2500000",
     * and an elapsed time of 4 seconds. Any exception is only logged as a warning, so a failed
     * summary update never stops monitoring.
     */
    private void setCurrentDatatransferThroughput(VsphereBackupVmResult backupResult,
            ResourceSummaryObserver vmSummaryObserver, String vmKey, long backupStartTime) {
        try {
            long updateTime = System.currentTimeMillis();
            long elapsedTime = updateTime - backupStartTime;
            long processedBytes = backupResult.getProcessedBytes();
            /**
             * Note: For type conversion the float values must be used. Order of evaluation is
             * left to right for the same priority.
             * E.g. For long and float type of values, long values are converted to float and
             * returns float. Long loses some of the accuracy.
             */
            float transferDuration = elapsedTime / 1000.0f;
            float bytesPerSec = processedBytes / transferDuration;
            String bytesPerSecTp = String.format ("%.0f", bytesPerSec);
            if (vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(vmKey, JobObserverConstants.SUMMARY_PROPERTY_THROUGHPUT,
                        bytesPerSecTp);
                //Elapsed time.
                vmSummaryObserver.updateResourceSummaryInfo(vmKey,
                        JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_BACKUP_ELASPED_TIME, elapsedTime/1000);
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * Polls listener.getNextMessage in a loop, sleeping 2 seconds whenever nothing is waiting. Log
     * messages go to the job log. Each status message updates backupResult, the disks and the
     * observer, then passes through timeout and cancel checks. The loop ends on the first status
     * that is not running. A complete status returns normally; cancelled, terminated, error or
     * unknown statuses throw. Timeouts lead first to a cancel request and, if the proxy still has
     * not finished, to an abort and an exception.
     */
    void monitor(BackupState backupState, VsphereBackupVmResult backupResult,
            VsphereBackupVmUpdater updater, VMDKBackupSpec spec, JSONObject candidate,
            ResourceSummaryObserver vmSummaryObserver, String vmKey, VMBackupStatusListener listener,
            Type type)
                    throws Exception {

        String vmName = spec.getSource().getVmName();
        int statusCommandSentTimes = 0;
        boolean stopCommandSent = false;
        String typeLower = type.toString().toLowerCase(Locale.ENGLISH);

        VMDKBackupResult lastStatus = null;

        long timeOfLastStatus = Calendar.getInstance().getTimeInMillis();
        // For example, a 60 second status interval gives 120 seconds, or 120000 ms, of silence
        // before the proxy is checked.
        long heartbeatSeconds = 2 * vmbackupStatusIntervalSec;
        long heartbeat_ms = heartbeatSeconds * 1000;

        long timeOfLastBackupPercentageChange = Calendar.getInstance().getTimeInMillis();
        // Starting at Long.MIN_VALUE means the first TRANSFERRING status counts as progress,
        // whatever its byte count.
        long processedBytesOfLastBackup = Long.MIN_VALUE;

        /** The transfer timeout value in millisecond */
        long transferTimeout = 0;
        // For example, a setting of 600 becomes 1800 and so 1800000 ms; a setting of 0 keeps
        // transferTimeout at 0.
        if (vmbackupTransferTimeout > 0) {
            if (vmbackupTransferTimeout < 1800) {
                vmbackupTransferTimeout = 1800;
            }
            transferTimeout = vmbackupTransferTimeout * 1000L;
        }

        // Set when the first running status arrives and whenever proxyStatus changes; the
        // INITIALIZING and cleanup waits are measured from it.
        long timeOfLastState = Long.MIN_VALUE;
        String proxyName = candidate.getString("displayName");
        String proxyStatus = null;
        // Holds, for each disk's source uuid, the time its closing was first seen, so the
        // close-timeout check can measure how long it has been closing.
        Map<String, Long> timeOfDiskClosing = new HashMap<String, Long>();
        // Built from the same setting as transferTimeout, but used only to write a single job log
        // line once the proxy has not finished a user cancel within this time.
        long cancelTimeout = vmbackupTransferTimeout * 1000L;
        long timeOfCancelRequest = 0;
        long timeOfCancelRequestLastLog = 0;
        boolean cancelledTimedOut = false;

        // The number of silent heartbeat windows allowed before a stop is sent: 1800000 / 120000 =
        // 15. A disabled timeout gives 0, which is raised to 3 below.
        long statusCommandSentTotalTimes = transferTimeout / heartbeat_ms;

        long backupStartTime = System.currentTimeMillis();
        // The start time is reset here so throughput and transfer duration count from the start of
        // monitoring, not from when the result was created.
        backupResult.setStartTime(backupStartTime);
        if (statusCommandSentTotalTimes < 3) {
            statusCommandSentTotalTimes = 3;
        }

        logger.info(String.format("Configured vmbackupTransferTimeout is %d seconds", vmbackupTransferTimeout));

        if ((transferTimeout == 0)) {
            logger.info(String.format("Vmdkbackup transfer timeout is disabled"));
        }

        boolean vadpMicroServiceChecked = false;
        // This VM id, together with the job session id, names the proxy task in every
        // isTaskRunning, cancel and abort call.
        String vmId = vadpMicroService.getVmId(spec.getVsphereId(), spec.getSource().getVmMoId());
        long now;
        String statusData;
        VMDKBackupResult status;
        Map<String, VsphereBackupDisk> rDiskMap;
        String statusVal;
        while (true) {
            now = Calendar.getInstance().getTimeInMillis();

            String statusMessage = listener.getNextMessage();
            if (statusMessage == null) {
                // Nothing is done about the silence until a full heartbeat window has passed since
                // the last message or the last check.
                if ((now - timeOfLastStatus) > heartbeat_ms) {
                    // For a job that is cancelled but has had no stop yet: if the proxy task is
                    // already gone, the method throws at once with the crash flag set so cleanup
                    // detaches disks; otherwise a cancel is sent and the cancel timer starts.
                    if (updater.isCancelled() && !stopCommandSent) {
                        if (!vadpMicroService.isTaskRunning(candidate, spec.getJobSessionId(), vmId)) {
                            backupState.forceKillOrCrashHappend = true;
                            String msg = type.equals(Type.BACKUP) ?
                                    LogUtil.getMessage(null, LogMessages.VADP_FMT_STOPPED_BACKUP, proxyName, vmName) :
                                    LogUtil.getMessage(null, LogMessages.VADP_FMT_STOPPED_RESTORE, proxyName, vmName);
                            logger.info(msg);
                            throw new VsphereJobCancelledException(msg);
                        }
                        // Resetting this starts a new heartbeat window, so the next check waits
                        // another full window.
                        timeOfLastStatus = now;
                        cancelVmdkbackup(backupState, spec, candidate);
                        stopCommandSent = true;

                        timeOfCancelRequest = now;
                        timeOfCancelRequestLastLog = timeOfCancelRequest;
                    }

                    // Each silent window uses up one check, and any message resets the count. With
                    // 15 checks of 120 seconds, the proxy can stay silent for about 30 minutes
                    // before a stop is sent.
                    if (statusCommandSentTimes < statusCommandSentTotalTimes) {
                        logger.info(String.format(FMT_HEARTBEAT_MSG, heartbeatSeconds));
                        if (!vadpMicroService.isTaskRunning(candidate, spec.getJobSessionId(), vmId)) {
                            backupState.forceKillOrCrashHappend = true;
                            logger.info(String.format("vmdkbackup process on proxy %s has exited, VM (%s)", proxyName, vmName));
                            String msg = type.equals(Type.BACKUP) ?
                                    LogUtil.getMessage(null, LogMessages.VADP_FMT_STOPPED_BACKUP, proxyName, vmName) :
                                    LogUtil.getMessage(null, LogMessages.VADP_FMT_STOPPED_RESTORE, proxyName, vmName);
                            throw new VsphereNoStatusFromProxy(msg);
                        }
                        timeOfLastStatus = now;
                        ++statusCommandSentTimes;
                    } else {
                        // After the last allowed check, a cancel is sent once, provided the task
                        // is still running; later silent windows only reach the cancel-timeout
                        // check below.
                        if (!stopCommandSent) {
                            String msgStop = type.equals(Type.BACKUP) ?
                                    LogUtil.getMessage(null, LogMessages.VADP_FMT_STOP_BACKUP, proxyName, vmName) :
                                    LogUtil.getMessage(null, LogMessages.VADP_FMT_STOP_RESTORE, proxyName, vmName);
                            logger.info(msgStop);
                            if (!vadpMicroService.isTaskRunning(candidate, spec.getJobSessionId(), vmId)) {
                                backupState.forceKillOrCrashHappend = true;
                                logger.info(String.format("vmdkbackup process on proxy %s has already stopped, VM (%s)", proxyName, vmName));
                                String msg = type.equals(Type.BACKUP) ?
                                        LogUtil.getMessage(null, LogMessages.VADP_FMT_STOPPED_BACKUP, proxyName, vmName) :
                                        LogUtil.getMessage(null, LogMessages.VADP_FMT_STOPPED_RESTORE, proxyName, vmName);
                                throw new VsphereNoStatusFromProxy(msg);
                            }
                            timeOfLastStatus = now;
                            cancelVmdkbackup(backupState, spec, candidate);
                            stopCommandSent = true;

                            timeOfCancelRequest = now;
                            timeOfCancelRequestLastLog = timeOfCancelRequest;
                        }
                    }

                    // timeOfCancelRequest is non-zero only after a cancel has been sent. Once that
                    // cancel is older than transferTimeout, the task is aborted and the method
                    // throws; until then a reminder is written to the job log.
                    if (timeOfCancelRequest > 0) {
                        if ((now - timeOfCancelRequest) > transferTimeout) {
                            abortVmdkbackup(backupState, spec, candidate);
                            backupState.forceKillOrCrashHappend = true;

                            // Gives a disk-closing hint only when a status had been received
                            // earlier and one of its disks was still closing on the destination
                            // side; otherwise the text is empty.
                            String msgExtra = getInterpretedMsgFromStatus(null, lastStatus);
                            String msg = type.equals(Type.BACKUP) ?
                                            LogUtil.getMessage(null, LogMessages.VADP_FMT_STOPPED_BACKUP, proxyName, vmName) :
                                            LogUtil.getMessage(null, LogMessages.VADP_FMT_STOPPED_RESTORE, proxyName, vmName);
                            msg = msg + " " + msgExtra;
                            logger.info(msg);
                            // The storage close-disk error is written to the job log only for
                            // backups, and only when that hint was found.
                            if (!"".equals(msgExtra) && type.equals(Type.BACKUP)) {
                                // Record a potential close disk issue in the job log
                                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VADP_PROXY_BACKUP_CLOSE_DISK_STORAGE,
                                        new Object[]{proxyName, vmName});
                            }
                            throw new VsphereNoStatusFromProxy(msg);
                        } else {
                            // 600000 ms means at most one "cancelling" job log line every 10
                            // minutes while waiting.
                            long elapseLastLog = now - timeOfCancelRequestLastLog;
                            if (elapseLastLog > 600000) {
                                if (type.equals(Type.BACKUP)) {
                                    LogUtil.jobLog(logger, LogMessages.VADP_FMT_CANCELLING_BACKUP, vmName);
                                } else {
                                    LogUtil.jobLog(logger, LogMessages.VADP_FMT_CANCELLING_RESTORE, vmName);
                                }
                                timeOfCancelRequestLastLog = now;
                            }
                        }
                    }
                }
                // Polls every 2 seconds while no message is waiting.
                Thread.sleep(2000);
                continue;
            } else {
                // Any message, even a log line, counts as a sign of life: it resets both the
                // heartbeat window and the check count.
                timeOfLastStatus = now;
                statusCommandSentTimes = 0;
                statusData = statusMessage;
            }

            /*
             * Log messages from the proxy are forwarded to the job log; anything else is a status update.
             */
            JsonNode logJson = mapper.readTree(statusData);
            // first time vadpCheck
            if (!vadpMicroServiceChecked) {
                // Until a message with id CHECK_CONFIG arrives, empty JSON objects are dropped;
                // that test message sets the flag and is dropped too. Other messages are processed
                // normally, and once the flag is set these checks are skipped.
                if (logJson.size() == 0) {
                    // received empty object as status, ignore
                    continue;
                } else {
                    if (!logJson.path("id").isMissingNode()) {
                        String id = logJson.path("id").textValue();
                        if ("CHECK_CONFIG".equals(id)) {
                            logger.info(String.format("received test status update for vm %s", vmName));
                            vadpMicroServiceChecked = true;
                            continue;
                        }
                    }
                }
            }
            // Any message that has a log field is treated only as a log line and never reaches the
            // status handling below.
            if (!logJson.path("log").isMissingNode()) {
                String message = logJson.path("log").textValue();
                // Log lines that contain either of these two substrings are dropped without being
                // written to the job log.
                if (message != null && (message.contains("The new features in 6.7 or later are not supported") ||
                        message.contains("VDDK_PhoneHome"))) {
                    continue;
                }

                if (!logJson.path("level").isMissingNode()) {
                    // Levels above 1 become job log warnings; levels 0 and 1, or a missing level,
                    // are written at debug.
                    int level = logJson.path("level").asInt();
                    if (level > 1) {
                        LogUtil.jobLogWarn(logger, message);
                    } else {
                        LogUtil.jobLogDebug(logger, message);
                    }
                } else {
                    LogUtil.jobLogDebug(logger, message);
                }
                continue;
            }

            // Keeping this as lastStatus lets a later heartbeat abort report which disk was still
            // closing.
            status = mapper.readValue(statusData, VMDKBackupResult.class);
            lastStatus = status;
            backupResult.setPercentage(status.getPercentage());
            backupResult.setProcessedBytes(status.getProcessedBytes());
            if (vmSummaryObserver != null) {
                // Summary observer (percentage completed, data transferred).
                vmSummaryObserver.updateResourceSummaryInfo(vmKey,
                        JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_PERCENTAGE_COMPLTED, status.getPercentage());
                vmSummaryObserver.updateResourceSummaryInfo(vmKey,
                        JobObserverConstants.SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED, String.valueOf(status.getProcessedBytes()));
            }

            //Calculate throughput
            setCurrentDatatransferThroughput(backupResult, vmSummaryObserver, vmKey, backupStartTime);

            // Rebuilt from each status and keyed by source uuid; the final loop after the main
            // loop reads close states from the last map.
            rDiskMap = new HashMap<String, VsphereBackupDisk>();
            for (VsphereBackupDisk rDisk : status.getDisks()) {
                rDiskMap.put(rDisk.getSourceUuid(), rDisk);
            }

            // For a restore the result may have no disks yet, so one is created for each spec
            // disk, holding only its source uuid, so that the matching below has something to
            // match.
            if (type.equals(Type.RESTORE)) {
                List<VsphereBackupDisk> resultDisks = backupResult.getDisks();
                if (resultDisks == null || resultDisks.isEmpty()) {
                    List<VMDKBackupSpec.Disk> specDisks = spec.getDisks();
                    if (specDisks != null && !specDisks.isEmpty()) {
                        List<VsphereBackupDisk> resultDisksFromSpec = new ArrayList<VsphereBackupDisk>(specDisks.size());
                        specDisks.stream()
                                .forEach(specDisk -> resultDisksFromSpec.add(new VsphereBackupDisk(specDisk.getSourceUuid())));
                        backupResult.setDisks(resultDisksFromSpec);
                    }
                }
            }

            // Every disk in the result must appear in the proxy status; a missing uuid logs the
            // raw message and ends monitoring with an XSBException.
            for (VsphereBackupDisk disk : backupResult.getDisks()) {
                VsphereBackupDisk rDisk = rDiskMap.get(disk.getSourceUuid());
                if (rDisk == null) {
                    logger.info("Status message from proxy: " + statusData);
                    throw new XSBException("rDisk should not be null...");
                }
                disk.setProcessedBytes(rDisk.getProcessedBytes());
                disk.setStatus(rDisk.getStatus());

                disk.setSrcTransportMode(rDisk.getSrcTransportMode());
                disk.setDstTransportMode(rDisk.getDstTransportMode());
                disk.setSrcReadTime(rDisk.getSrcReadTime());
                disk.setDstWriteTime(rDisk.getDstWriteTime());
                disk.setTransferDuration(rDisk.getTransferDuration());

                // Once set, hotaddInUse stays true for this BackupState; cleanup logging and the
                // evddk-13 hint depend on it.
                if (!backupState.hotaddInUse && disk.getSrcTransportMode().equals("hotadd")) {
                    backupState.hotaddInUse = true;
                }
            }

            // After a stop or cancel has been sent, progress is still tracked but no longer passed
            // to the updater.
            if (!stopCommandSent) {
                updater.updateStatus(backupResult);
            }

            statusVal = status.getStatus();
            // Any status other than running, including a missing one, ends the loop; the outcome
            // is decided after it.
            if (!"running".equals(statusVal)) {
                break;
            }

            // running
            String currentProxyStatus = status.getProxyStatus();
            boolean proxyStatusChanged = false;

            // The first running status, and every change of proxyStatus, restarts both timers; the
            // timeout checks then skip that one status.
            if (proxyStatus == null || !proxyStatus.equals(currentProxyStatus)) {
                proxyStatus = currentProxyStatus;
                proxyStatusChanged = true;
                timeOfLastState = now;
                timeOfLastBackupPercentageChange = now;
            }

            // cleanup state means vmdkbackup is trying to clean up (usually after normal completion)
            boolean cleanupState = false;

            // hasError is for cancelling, can be true only if transferTimeout is > 0
            if (!proxyStatusChanged && transferTimeout > 0) {
                // hasError either starts a cancel or, while the proxy is in cleanup, leads
                // straight to an abort.
                boolean hasError = false;
                String msg = null;
                // Fails when the proxy has stayed in INITIALIZING longer than transferTimeout
                // since it entered that state.
                if ("INITIALIZING".equals(proxyStatus)) {
                    if ((now - timeOfLastState) > transferTimeout) {
                        hasError = true;
                        msg = String.format(FMT_TRANSFER_INITIAL_TIMEOUT, typeLower, vmName, proxyName);
                    }

                } else if ("TRANSFERRING".equals(proxyStatus)) {
                    // The no-transfer timer restarts whenever the processed byte count grows. With
                    // the default 1800 seconds, 30 minutes with no new bytes leads to a stop.
                    if (processedBytesOfLastBackup < backupResult.getProcessedBytes()) {
                        processedBytesOfLastBackup = backupResult.getProcessedBytes();
                        timeOfLastBackupPercentageChange = now;
                    }

                    if ((now - timeOfLastBackupPercentageChange) > transferTimeout) {
                        hasError = true;
                        msg = String.format(FMT_STOP_BACKUP_NO_DATA_TRANSFER, typeLower, vmName);
                    }

                } else if ("COMPLETED".equals(proxyStatus)) {
                    // if completed, we shall monitor closing
                    cleanupState = true;

                    // A disk seen closing for the first time records its time and clears hasError.
                    // Disks after it in the same pass skip the age check. A disk that has been
                    // closing longer than twice transferTimeout (3600 s at the default) sets
                    // hasError.
                    boolean hasDiskStartClosing = false;
                    int closingDiskCount = 0;
                    for (VsphereBackupDisk disk : backupResult.getDisks()) {
                        String sourceUuid = disk.getSourceUuid();

                        VsphereBackupDisk rDisk = rDiskMap.get(sourceUuid);
                        String closeState = rDisk.getCloseState();

                        if ("closing".equals(closeState)) {
                            ++closingDiskCount;
                            if (disk.getCloseState() == null) {
                                // first status in which this disk is closing
                                hasDiskStartClosing = true;
                                timeOfDiskClosing.put(sourceUuid, now);
                                hasError = false;
                            } else {
                                if (!hasDiskStartClosing) {
                                    Long closingTime = timeOfDiskClosing.get(sourceUuid);
                                    if (closingTime != null) {
                                        if ((now - closingTime) > 2 * transferTimeout) {
                                            hasError = true;
                                        }
                                    } else {
                                        timeOfDiskClosing.put(sourceUuid, now);
                                    }
                                }
                            }
                        }
                        // The close state is copied into the result so the next status sees this
                        // disk as already closing.
                        disk.setCloseState(closeState);
                    }

                    // While any disk is closing, timeOfLastState keeps moving forward, so the wait
                    // below counts only time with no disk closing.
                    if (closingDiskCount > 0) {
                        timeOfLastState = now;
                    }

                    if (hasError) {
                        msg = String.format(FMT_DISK_CLOSING_TIMEOUT, typeLower, vmName);
                    } else if (closingDiskCount == 0) {
                        if ((now - timeOfLastState) > transferTimeout) { //wait too long
                            hasError = true;
                            msg = String.format("It has been a long time to wait cleanup of %s job", typeLower);
                        }
                    }
                } else {
                    // Any proxyStatus other than the three known values is an error as soon as it
                    // repeats.
                    hasError = true;
                    msg = "Value of proxyStatus is invalid: " + proxyStatus;
                }

                // In cleanup the task is aborted at once and the method throws. Otherwise the
                // first error sends a cancel. Later errors abort only once that cancel is older
                // than transferTimeout, and until then add a job log reminder every 10 minutes.
                if (hasError) {
                    if (cleanupState) {
                        abortVmdkbackup(backupState, spec, candidate);
                        backupState.forceKillOrCrashHappend = true;
                        throw new XSBException(msg);
                    } else if (!stopCommandSent) {
                        logger.info(msg);
                        cancelVmdkbackup(backupState, spec, candidate);
                        stopCommandSent = true;
                        timeOfCancelRequest = now;
                        timeOfCancelRequestLastLog = timeOfCancelRequest;
                    } else {
                        if (timeOfCancelRequest > 0) {
                            long elapseLastLog = now - timeOfCancelRequestLastLog;
                            if ((now - timeOfCancelRequest) > transferTimeout) {
                                abortVmdkbackup(backupState, spec, candidate);
                                backupState.forceKillOrCrashHappend = true;

                                msg = msg + ". " + getInterpretedMsgFromStatus(status, lastStatus);
                                throw new XSBException(msg);
                            } else if (elapseLastLog > 600000) {
                                if (type.equals(Type.BACKUP)) {
                                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VADP_FMT_CANCELLING_BACKUP,
                                            new Object[]{vmName});
                                } else {
                                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VADP_FMT_CANCELLING_RESTORE,
                                            new Object[]{vmName});
                                }
                                timeOfCancelRequestLastLog = now;
                            }
                        }
                    }
                }
            }

            // A user cancel seen on a running status sends the cancel request once. When the proxy
            // name is known, the request time is recorded and job-logged, and the rest of this
            // pass is skipped.
            if (updater.isCancelled() && !stopCommandSent) {
                logger.info(String.format(FMT_STOP_ON_CANCEL, vmName));
                cancelVmdkbackup(backupState, spec, candidate, true);
                stopCommandSent = true;

                if (backupResult.getProxy() != null) {
                    timeOfCancelRequest = Calendar.getInstance().getTimeInMillis();
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SENDING_CANCEL_REQUEST_VM_PROXY,
                            new Object[]{vmName, backupResult.getProxy()});
                    continue;
                }
            }

            // Runs only after a user cancel with a known proxy, and only once: it job-logs that
            // the proxy has not answered within cancelTimeout.
            if (updater.isCancelled() && stopCommandSent && !cancelledTimedOut &&
                    backupResult.getProxy() != null) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long timeOutTime = timeOfCancelRequest + (cancelTimeout);
                if (timeOutTime < currentTime) {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PROXY_RESPONDING_CANCELLATION_REQUEST_VM,
                            new Object[]{backupResult.getProxy(), vmName});
                    cancelledTimedOut = true;
                }
            }

        }

        // last status updater
        for (VsphereBackupDisk disk : backupResult.getDisks()) {
            // Close states from the last status are copied onto the result disks before the
            // outcome is decided.
            VsphereBackupDisk rDisk = rDiskMap.get(disk.getSourceUuid());
            disk.setCloseState(rDisk.getCloseState());
        }

        // A complete VM status still fails if any disk's status is not complete; that disk's
        // status becomes the exception code.
        if ("complete".equals(statusVal)) {
            for (VsphereBackupDisk disk : backupResult.getDisks()) {
                if (!disk.getStatus().equals("complete")) {
                    logger.info(String.format("%s for disk %s was not completed for VM %s", typeLower, disk.getSourcePath(), vmName));
                    throw new VsphereVMDKBackupException(disk.getStatus(), String.format("%s status for a disk is not complete", typeLower));
                }
            }

            backupResult.setChangedBytes(status.getChangedBytes());
            // The duration counts from the start of monitoring, for example 900000 ms for a 15
            // minute transfer.
            backupResult.setTransferDuration(now - backupStartTime);
            backupResult.setEndTime(now);

        } else if ("cancelled".equals(statusVal) && updater.isCancelled()) {
            // A cancelled status counts as a cancellation only when the job itself was cancelled;
            // otherwise it falls through to the error branch.
            if (backupResult.getProxy() != null) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PROXY_CANCELLED_REQUEST_VM,
                        new Object[]{backupResult.getProxy(), vmName});
            }
            throw new VsphereJobCancelledException();

        } else if ("terminated".equals(statusVal)) {
            if (backupResult.getProxy() != null) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PROXY_TERMINATED_REQUEST_VM,
                        new Object[]{backupResult.getProxy(), vmName});
            }
            throw new VsphereJobTerminatedException();

        } else {
            // An error status must carry both a code and a description; otherwise it is reported
            // as an unknown status, with the raw message logged.
            if (status.getError() == null || status.getError().getCode() == null
                    || status.getError().getDesc() == null) {
                logger.info("Status message from proxy: " + statusData);
                throw new XSBException(String.format("An unknown status (%s) was received from proxy.",
                            statusVal));
            }

            String statusErrorDesc = status.getError().getDesc();
            // Certain error codes add a hint to the description; for evddk-3 with san as the
            // selected transport mode, the description is replaced instead.
            if (status.getError().getCode().equals("evddk-13")) {
                if (backupState.hotaddInUse) {
                    statusErrorDesc += ". Selected proxy and/or VM might have been moved. Try to run Hypervisor Inventory to update the catalog.";
                }
            } else if (status.getError().getCode().equals("evddk-3")
                    && "san".equalsIgnoreCase(candidate.getString("selectedTransportModes"))) {
                statusErrorDesc = MessageFormat.format(
                        "VM {0} is not protected because an unsupported transport mode was specified ({1}). Error code",
                        vmName, candidate.getString("selectedTransportModes"));
            } else if (status.getError().getCode().equals("evddk-16007")) {
                // The hint is added only if at least one spec disk has a size that is not a whole
                // number of MB.
                if (spec.getDisks().stream().anyMatch(disk -> ((disk.getTotalBytes() % BYTE_TO_MB) > 0))) {
                    statusErrorDesc += ". Increase disk size in MB to integer.";
                }
            } else if (status.getError().getCode().equals("evddk-1")
                    && "hotadd".equalsIgnoreCase(vadpMicroService.getTransportModesToUse(candidate))
                    && candidate.getString("selectedTransportModes") != null
                    && candidate.getString("selectedTransportModes").contains("nbdssl")) {
                statusErrorDesc += ". Disable NBDSSL compression in VADP proxy options and try again.";
            }

            throw new VsphereVMDKBackupException(status.getError().getCode(),statusErrorDesc);
        }
    }

    /**
     * Cancels with the isCancel flag false; it is used for timeout and heartbeat stops.
     */
    private void cancelVmdkbackup(BackupState backupState, VMDKBackupSpec spec, JSONObject candidate) {
        cancelVmdkbackup(backupState, spec, candidate, false);
    }

    private void cancelVmdkbackup(BackupState backupState, VMDKBackupSpec spec, JSONObject candidate,
            boolean isCancel) {
        // Nothing is sent when no proxy candidate is given; otherwise the microservice cancels the
        // task named by job session and VM id.
        if (candidate != null) {
            String vmId = vadpMicroService.getVmId(spec.getVsphereId(), spec.getSource().getVmMoId());
            vadpMicroService.cancelTask(candidate, spec.getJobSessionId(), vmId);
        }
    }

    /**
     * Unlike a cancel, the crash flag is set here even when no candidate is given, so cleanup will
     * still try to detach hotadd disks.
     */
    private void abortVmdkbackup(BackupState backupState, VMDKBackupSpec spec, JSONObject candidate) {
        if (candidate != null) {
            String vmId = vadpMicroService.getVmId(spec.getVsphereId(), spec.getSource().getVmMoId());
            vadpMicroService.abortTask(candidate, spec.getJobSessionId(), vmId);
        }
        backupState.forceKillOrCrashHappend = true;
    }

    /**
     * Replaces the result's disk list with one pending disk for each entry, in the map's iteration
     * order, and sets the total to the sum of capacities: 10 GiB plus 20 GiB gives 30 GiB. Each
     * disk gets the snapshot path and the root path as its source path.
     */
    void setDiskSourceInfo(VsphereBackupVmResult backupResult, Map<String, vDiskInfo> vDisks) {
        long totalBytes = 0;
        List<VsphereBackupDisk> resultDisks = new ArrayList<VsphereBackupDisk>();
        for (Map.Entry<String, vDiskInfo> entry : vDisks.entrySet()) {
            vDiskInfo vDisk = entry.getValue();
            VsphereBackupDisk disk = new VsphereBackupDisk();
            disk.setLabel(vDisk.getLabel());
            disk.setSourceUuid(vDisk.getUuid());
            disk.setChangeId(vDisk.getChangeId());
            disk.setSourceDeviceKey(vDisk.getKey());
            disk.setSourcePath(vDisk.getRootPath());
            disk.setSnapshotPath(vDisk.getPath());
            disk.setTotalBytes(vDisk.getCapacity());
            totalBytes += vDisk.getCapacity();
            disk.setStatus("pending");
            resultDisks.add(disk);
        }

        backupResult.setDisks(resultDisks);
        backupResult.setTotalBytes(totalBytes);
    }

    /**
     * Example: the frame "at com.melrotra.dp.x.Foo.bar(Foo.java:12)" becomes "at ...x.Foo.bar",
     * then "bar". If no frame matches, the message ends after "in ".
     */
    private String getSPPError(Exception e) {
        /*
         * Builds a short message from the first product frame of the stack trace, for exceptions
         * that carry no message of their own.
         */
        try {
            Writer stack = new StringWriter();
            e.printStackTrace(new PrintWriter(stack));
            String[] lines = stack.toString().split("\n");
            String sppLine = "";

            // The first frame that contains either of the two package substrings is used; if none
            // does, sppLine stays empty and the message ends after "in ".
            for (String line : lines) {
                if (line.contains("melrotra")) {
                    sppLine = line;
                    break;
                }
                if (line.contains("catalogic")) {
                    sppLine = line;
                    break;
                }
            }

            logger.info(stack.toString());
            String strippedMessage = "";
            strippedMessage = sppLine.replace("com.melrotra.dp.xsb.", "...");
            strippedMessage = strippedMessage.replace("com.melrotra.dp.", "...");
            // Only frames with "(" after position 0 are trimmed, first to the text before the
            // parenthesis and then to the part after the last dot.
            int lineNbr = strippedMessage.indexOf("(");
            if (lineNbr > 0) {
                strippedMessage = strippedMessage.substring(0, strippedMessage.indexOf("("));
                int lastIndex = strippedMessage.lastIndexOf(".");
                int length = strippedMessage.length();

                if (length > lastIndex) {
                    strippedMessage = strippedMessage.substring(lastIndex + 1);
                }
            }
            return "Backup Error. Unable to determine value in " + strippedMessage;
        } catch (Exception e1) {
            // Any failure while building the message is logged, and a fixed fallback text is
            // returned instead.
            logger.info(LogUtil.getMessage(null, LogMessages.ERROR_RETRIEVEING_EXCEPTION, e1.getMessage()));
            return "Unrecoverable error encountered";
        }
    }

    private String getInterpretedMsgFromStatus(VMDKBackupResult status, VMDKBackupResult lastStatus) {
        // Only the case of a null current status with a known earlier status can yield text: the
        // first disk whose destination close state is closing. Every other case returns an empty
        // string.
        if (status == null) {
            if (lastStatus == null) {
                logger.info("lastStatus is null. Perhaps SPP never received any status update from proxy.");
                return "";
            } else {
                for (VsphereBackupDisk disk : lastStatus.getDisks()) {
                    if ("closing".equals(disk.getDstCloseState())) {
                        return "Timeout on closing disk. Make sure backup storage is not overloaded. disk: " +
                                disk.getDestinationPath();
                    }
                }
            }
        }

        return "";
    }

    XSBException convertException(Exception e) {
        // An XSBException is returned unchanged. A vSphere MethodFault is mapped by the provider's
        // exception handler. A NullPointerException gets a message built from its stack. Anything
        // else is wrapped as the cause of a new XSBException with no message.
        if (e instanceof XSBException) {
            return (XSBException) e;
        } else if (e instanceof MethodFault) {
            return VsphereProviderExceptionHandler.createSpecificException(e);
        } else if (e instanceof NullPointerException) {
            return new XSBException(getSPPError(e));
        }
        return (XSBException) new XSBException().initCause(e);
    }

    void setVirtualMachineObjTimeouts(VirtualMachineObj vmObj) {
        // Passes the four .sec properties in the order create, delete, revert, consolidate.
        vmObj.setTimeouts(createSnapshotTimeout, deleteSnapshotTimeout, revertSnapshotTimeout, consolidateSnapshotTimeout);
    }

    /**
     * Create proper implementation to listen to status from vmdkbackup.
     *
     * @param type listener type (websocket, or anything else for the default listener).
     * @param id identifier to the listener type.
     * @param vadpCandidate - The selected VADP proxy.
     * @return a {@link VMBackupStatusListener} implementation
     */
    public VMBackupStatusListener createListener(String type, String id, JSONObject vadpCandidate) {
        VMBackupStatusListener listener;
        // Only the websocket type opens a connection, and it does so right away; any other type,
        // including null, gets the default listener.
        if ("websocket".equalsIgnoreCase(type)) {
            StompWebSocketSession session =  createWebSocketSession(id, vadpCandidate);
            listener = new WebSocketVmBackupStatusListener(id, session);
        } else {
            listener = new VMBackupStatusListenerImpl();
        }
        return listener;
    }

    /**
     * Create and connect web socket client connection to proxy
     *
     * @param uuid - identifier to the configured status pipe.
     * @param candidate - info of selected vadp proxy.
     * @return an active stomp web socket session to listen status.
     */
    private StompWebSocketSession createWebSocketSession(String uuid, JSONObject candidate) {
        // The URL and API token are looked up for each candidate. The session reconnects
        // automatically, and its connection, exception and transport-error handlers only log.
        String url = vadpMicroService.getWebSocketUrl(candidate);
        String apiToken = vadpMicroService.getApiToken(candidate);

        StompWebSocketSession session = webSocketFactory.client()
            .configuration()
                .enableAutoReconnect()
                .addConnectionHeader(VADP_API_TOKEN_HEADER_KEY, apiToken)
                .done()
            .connectionEventHandlers()
                .onConnection(event -> {
                    logger.info("Established WebSocket connection with VADP.");
                })
                .onException(event -> {
                    logger.error("Exception occurred with WebSocket connection with VADP.",
                            event.getException());
                })
                .onTransportError(event -> {
                    logger.error("Transport error occurred with WebSocket connection with VADP.",
                            event.getException());
                })
                .done()
            .connect(url);
        return session;
    }

    public String getVmdkbackupLogFolder() {
        return vmdkbackupLogFolder;
    }

    public String getVmbackupFullMode() {
        return vmbackupFullMode;
    }

    public String getVmbackupRetryInterval() {
        return vmbackupRetryInterval;
    }

    public String getVmbackupRetryTimes() {
        return vmbackupRetryTimes;
    }

    public String getVmbackupConcurrent() {
        return vmbackupConcurrent;
    }

    public int getVmbackupStatusIntervalSec() {
        return vmbackupStatusIntervalSec;
    }

    /**
     * After monitor has run, this returns the value as monitor raised it, so a configured 600
     * reads back as 1800.
     */
    public int getVmbackupTransferTimeout() {
        return vmbackupTransferTimeout;
    }

    /**
     * Returns null if called before init.
     */
    public ObjectMapper getMapper() {
        return mapper;
    }

    public Charset getUtf8() {
        return utf8;
    }

    public boolean isKeepSnapshotOnErrors() {
        return keepSnapshotOnErrors;
    }
}
