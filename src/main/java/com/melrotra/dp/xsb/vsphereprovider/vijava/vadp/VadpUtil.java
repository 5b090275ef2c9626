/*
 * Provides static helpers for the vSphere backup provider. It waits on a vCenter task with a
 * timeout and user cancellation, reads datastore names, types and VMFS volume ids, and extracts
 * disk uuids and paths from device backings. It also finds a VM's nvram and extended config files
 * and offers small string helpers. waitForTaskWithTimeout starts a daemon timer that sets a shared
 * AtomicBoolean; waitForTask polls the task, reads that flag and the updater's cancel state, and
 * turns a cancel into task.cancelTask followed by a VsphereJobCancelledException. The datastore
 * methods share getDataStoreInfo, which retries and returns null so callers skip that datastore.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobCancelledException;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderExceptionHandler;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless: every member is static and the only field is the logger.
 */
public class VadpUtil {
    private static final Logger logger = LoggerFactory.getLogger(VadpUtil.class);

    /**
     * Blocks until the task succeeds, fails or is cancelled. The timeout is in seconds and only
     * arms cancellation; it does not end the wait directly. When the timer fires it sets abort,
     * and waitForTask calls cancelTask on its next poll, then allows up to ten more minutes. The
     * longest wait is therefore roughly the timeout plus ten minutes plus polling and retry
     * sleeps. The logstrs are only joined into log text.
     */
    public static void waitForTaskWithTimeout(Task task, final VsphereBackupVmUpdater updater, final String taskName, final int timeout, final String ...logstrs) throws Exception {
        final String logstr = Arrays.toString(logstrs);
        final AtomicBoolean abort = new AtomicBoolean(false);
        // The identity hash of the flag is logged by both the timer and waitForTask, so their
        // lines for the same wait can be matched.
        final int abortHash = System.identityHashCode(abort);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                logger.info(String.format("Unable to complete task %s in %s seconds, %x, %s",
                        taskName, timeout, abortHash, logstr));
                abort.set(true); // This causes waitForTask to call task.cancelTask().
                logger.info(String.format("%s, %s, %s", "Timeout. Cancelling task " + taskName, abortHash, logstr));
            }
        };
        // A daemon Timer gets its own thread per call and does not keep the JVM alive. Multiplying
        // by 1000L makes the delay a long, so a timeout of 3,000,000 seconds does not overflow
        // int.
        new Timer(true).schedule(timerTask, Long.valueOf(timeout * 1000L));
        try {
            waitForTask(task, updater, abort, taskName, logstrs);
        }
        catch (Exception e) {
            // Exceptions are logged and rethrown unchanged, so the cancelled or converted type
            // chosen in waitForTask reaches the caller.
            logger.info("Exception while while waiting for task: " + taskName, e);
            throw e;
        }
        finally {
            // Cancelling in finally stops the timer from setting abort after the wait has already
            // ended, whatever the outcome.
            timerTask.cancel();
        }
    }


    /**
     * Polls the task in a loop. Each pass may issue a cancel and reads the state with retries. It
     * returns on success; throws on error, an expired deadline or an unreadable state; and
     * otherwise sleeps. The cancelled flag ensures cancelTask is issued at most once per call,
     * whether the timer flag or the updater triggered it.
     */
    private static void waitForTask(Task task, VsphereBackupVmUpdater updater, AtomicBoolean abort, String taskName, String ...logstrs) throws Exception {
        final int maxTries = 3;
        boolean cancelled = false;
        // Zero means no deadline; it is set only for a timeout cancel, never for an updater
        // cancel.
        long abortDeadline = 0;
        int abortHash = System.identityHashCode(abort);
        String logstr = Arrays.toString(logstrs);

        // Log before waitForTask is called.
        logger.info(String.format("waitForTask: %s, %s", taskName, logstr));
        // Time of the last log during waitForTask.
        long startTime = System.currentTimeMillis();

        while (true) {
            long now = System.currentTimeMillis();
            long elapsedTime = now - startTime;

            // startTime is reset after each log, so a progress line appears about every five
            // minutes of waiting.
            if (elapsedTime > 5 * 60 * 1000) {
                // Log every 5 minutes during task.
                logger.info(String.format("waitForTask: %s, %s", taskName, logstr));
                startTime = now;
            }

            // Declared inside the loop so the three-try budget for reading state is fresh on every
            // poll rather than shared across the whole wait.
            int tries = 0;
            TaskInfo taskInfo = null;
            TaskInfoState tState = null;
            Exception getInfoException = null;

            // A task without a managed object reference cannot be queried or cancelled, so this
            // fails at once instead of retrying.
            if (task.getMOR() == null) {
                logger.info(String.format("%s, %s",
                        LogUtil.getMessage(null, LogMessages.INVALID_NULL), logstr));
                throw new XSBException("waitForTask: invalid task, task.getMOR() is null");
            }

            // Acts on the timer's flag once. A failed cancel request is only logged, and cancelled
            // is still set, so the ten-minute deadline starts regardless.
            if (!cancelled && abort.get()) {
                logger.info(String.format("Cancelling task %s, %s, %s", taskName, abortHash, logstr));
                try {
                    task.cancelTask();
                }
                catch (Exception e) {
                    logger.info(String.format("Cancelling task %s failed, %s, %s", taskName, abortHash, logstr), e);
                }
                cancelled = true;
                // Ten minutes from now; compared further down on every later poll.
                abortDeadline = System.currentTimeMillis() + 10 * 60 * 1000L;
                logger.info(String.format("Cancelling task %s initialized, %s, %s", taskName, abortHash, logstr));
            }

            // Get the task state, retrying up to maxTries times.
            while (tState == null) {
                // After three failed reads, the most recent exception recorded from getTaskInfo is
                // rethrown. If every read only returned a null state, a generic exception is
                // thrown instead. Each failed read sleeps ten seconds, so this gives up after
                // about thirty seconds.
                if (++tries > maxTries) {
                    if (getInfoException == null) {
                        Exception e = new Exception("Could not get VMware running task status.");
                        logger.info(String.format("%s", logstr), e);
                        throw e;
                    }
                    Exception e = getInfoException;
                    logger.info(String.format("%s", logstr), e);
                    throw e;
                }
                try {
                    taskInfo = task.getTaskInfo();
                    if (taskInfo == null) {
                        logger.info(String.format("%s, %s",
                                LogUtil.getMessage(null, LogMessages.RETURNS_NULL_TASKINFO), logstr));
                        // Thrown inside the try so it is caught below and counts as a failed read
                        // like any other error.
                        throw new XSBException("waitForTask: task.getTaskInfo returns NULL taskInfo");
                    }
                    tState = taskInfo.getState();
                    if (tState == null) {
                        logger.info(String.format("%s, %s",
                                LogUtil.getMessage(null, LogMessages.RETURNS_NULL_STATE), logstr));
                        sleep(10000);
                    }
                }
                catch (XSBException e) {
                    // Both catch branches record the failure and back off ten seconds before the
                    // next try.
                    getInfoException = e;
                    sleep(10000);
                }
                catch (Exception e) {
                    getInfoException = e;
                    sleep(10000);
                }
            }
            if (tState.equals(TaskInfoState.success)) {
                // Task has completed successfully.
                break;
            }

            if (tState.equals(TaskInfoState.error)) {
                // Error, exit this method.
                if (cancelled) {
                    // If cancelled, override the status with VsphereJobCancelledException.
                    VsphereJobCancelledException e = new VsphereJobCancelledException();
                    logger.info(String.format("%s", logstr), e);
                    throw e;

                }
                // Maps the vSphere fault to the provider's specific XSBException using its
                // localized message and fault object.
                XSBException e = convertFault(taskInfo.getError());
                logger.info(String.format("%s", logstr), e);
                throw e;
            }

            // After a timeout cancel, give the task at most 10 minutes to end before aborting the wait.
            if (abortDeadline != 0 && System.currentTimeMillis() > abortDeadline) {
                VsphereJobCancelledException e = new VsphereJobCancelledException();
                logger.info(String.format("Timeout. Aborting task %s, %s, %s", taskName, abortHash, logstr), e);
                throw e;
            }

            // Check if the task has been cancelled, by checking the update object.
            if (updater != null && !cancelled && updater.isCancelled()) {
                // A failed cancel request is only logged. cancelled still becomes true, so a later
                // error state is reported as a job cancellation. No deadline is set on this path,
                // so the wait continues until the task reaches a final state.
                try {
                    task.cancelTask();
                } catch (Exception e) {
                    // Ignore task cancel exception.
                    logger.info(String.format("%s, %s",
                            LogUtil.getMessage(null, LogMessages.ERROR_CANCELLING_VMWARE, taskName, ""), logstr), e);
                }
                cancelled = true;
            }
            try {
                if (tState.equals(TaskInfoState.running)) {
                    // Choose a shorter static wait.
                    Thread.sleep(500);
                } else {
                    // Choose a longer static wait.
                    Thread.sleep(1000);
                }
            }
            catch (InterruptedException e) {
            }
        }
    }


    /**
     * Reached only from an error state, where the fault comes from taskInfo.getError.
     */
    private static XSBException convertFault(LocalizedMethodFault fault) {
        return VsphereProviderExceptionHandler.createSpecificException(fault.getLocalizedMessage(), fault.getFault());
    }


    /**
     * Walks up the parent chain starting with the entity itself, so a Folder argument is returned
     * as is. Throws XSBException when the root is reached with no Folder on the path. The assert
     * only runs with assertions enabled.
     */
    public static Folder getParentFolder(ManagedEntity _entity) {
        assert(_entity != null);
        ManagedEntity entity = _entity;
        while (entity != null) {
            if (entity instanceof Folder)
                return (Folder) entity;
            entity = entity.getParent();
        }
        throw new XSBException("Could not find parent folder for entity: " + _entity);
    }

    /**
     * Maps each datastore's name to its summary type string. Datastores whose info cannot be read
     * are left out, and a later entry with the same name replaces an earlier one. Null or empty
     * input gives an immutable empty map.
     */
    public static Map<String, String> getDatastoreTypes(Datastore[] datastores) {
        if (datastores == null || datastores.length == 0)
            return Collections.emptyMap();
        final Map<String, String> resp = new HashMap<String, String>();
        for (Datastore ds : datastores) {
            final DatastoreInfo dsInfo = getDataStoreInfo(ds);
            if (dsInfo == null)
                continue;
            final String name = dsInfo.getName();
            final String type = ds.getSummary().getType();
            resp.put(name, type);
        }
        return resp;
    }

    public static Map<String, VsphereBackupVmResult.DatastoreAttr> getDatastoreDetails(Datastore[] datastores) {
        if (datastores == null || datastores.length == 0)
            return Collections.emptyMap();
        final Map<String, VsphereBackupVmResult.DatastoreAttr> resp = new TreeMap<String, VsphereBackupVmResult.DatastoreAttr>();
        final String prefix = "ds:///vmfs/volumes/";
        for (Datastore ds : datastores) {
            final DatastoreInfo dsInfo = getDataStoreInfo(ds);
            if (dsInfo == null)
                continue;

            final String url = dsInfo.getUrl();
            String uuid = null;
            if (url != null && url.length() > prefix.length() + 1 && url.startsWith(prefix)) {
                uuid = url.substring(prefix.length());
                if (uuid.charAt(uuid.length() - 1) == '/') {
                    uuid = uuid.substring(0, uuid.length() - 1);
                }
            }
            final VsphereBackupVmResult.DatastoreAttr attr = new VsphereBackupVmResult.DatastoreAttr();
            attr.setName(dsInfo.getName());
            attr.setUuid(uuid);
            resp.put(attr.getName(), attr);
        }
        return resp;
    }

    /**
     * Return a map with shape { dsName: dsId }
     * @param datastores involved datastores
     * @return map of datastore names to datastore ids
     */
    public static Map<String, String> getDatastoreIdsByNames(Datastore[] datastores) {
        if (datastores == null || datastores.length == 0)
            return Collections.emptyMap();
        final Map<String, String> dsIdsByNames = new HashMap<String, String>();
        final String prefix = "ds:///vmfs/volumes/";
        for (Datastore ds : datastores) {
            final DatastoreInfo dsInfo = getDataStoreInfo(ds);
            if (dsInfo == null)
                continue;

            final String url = dsInfo.getUrl();
            String uuid = null;
            if (url != null && url.length() > prefix.length() + 1 && url.startsWith(prefix)) {
                uuid = url.substring(prefix.length());
                if (uuid.charAt(uuid.length() - 1) == '/') {
                    uuid = uuid.substring(0, uuid.length() - 1);
                }
            }
            // Uses the same id extraction as getDatastoreDetails. A datastore whose URL does not
            // match is still listed, mapped to null, which HashMap allows.
            dsIdsByNames.put(dsInfo.getName(), uuid);
        }
        return dsIdsByNames;
    }

    /**
     * Returns null for a null datastore or after three consecutive RuntimeExceptions from
     * ds.getInfo, sleeping one second between tries. Other exception types propagate, and only the
     * final failure is logged with its stack trace.
     */
    private static DatastoreInfo getDataStoreInfo(Datastore ds) {
        DatastoreInfo result = null;
        final int retryTimes = 3;
        final long waitTimeInSeconds = 1;
        final String FMT_RETRY_MESSAGE = "Failed to get the datastore info: %s. Will retry in %d second(s).";
        final String FMT_FAILED_MESSAGE = "Failed to get the datastore info: %s.";

        if (ds == null)
            return result;

        for (int i = 0; i < retryTimes; ++i) {
            try {
                result = ds.getInfo();
                break;
            } catch (RuntimeException e) {
                final String message = (e.getMessage() != null && !e.getMessage().isEmpty()) ? e.getMessage() : "(empty)";
                if (i != retryTimes - 1) {
                    logger.info(String.format(FMT_RETRY_MESSAGE, message, waitTimeInSeconds));
                    sleep(waitTimeInSeconds * 1000);
                } else {
                    logger.info(String.format(FMT_FAILED_MESSAGE, message), e);
                }
            }
        }
        return result;
    }

    /**
     * Converts a 32-hex-digit UUID, dashes allowed, into lowercase byte pairs separated by spaces,
     * with a dash between the eighth and ninth pair. Example: 01234567-89AB-CDEF-0123-456789abcdef
     * becomes 01 23 45 67 89 ab cd ef-01 23 45 67 89 ab cd ef.
     */
    public static String formatDiskUuidforDDB(String uuid){
        assert(uuid != null);
        uuid = uuid.toLowerCase(Locale.getDefault()).replaceAll("-", "");
        assert(uuid.length() == 32);
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < 32; i +=2) {
            sb.append(uuid.substring(i, i + 2 )+" ");
        }
        // Each pair plus its space takes three characters, so index 23 is the space after the
        // eighth pair; trim then removes the space after the sixteenth.
        sb.replace(23, 24, "-");
        return sb.toString().trim();
    }

    /**
     * Returns the backing's own uuid for flat, SE sparse, sparse and virtual-mode RDM disks. A
     * physicalMode RDM, matched ignoring case, gives the LUN uuid instead. Any other backing type
     * gives null.
     */
    public static String getDiskUuid(VirtualDeviceFileBackingInfo backingInfo) {
        if (backingInfo instanceof VirtualDiskFlatVer2BackingInfo) {
            return ((VirtualDiskFlatVer2BackingInfo) backingInfo).getUuid();
        } else if (backingInfo instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
            VirtualDiskRawDiskMappingVer1BackingInfo cur = ((VirtualDiskRawDiskMappingVer1BackingInfo) backingInfo);
            if (cur.getCompatibilityMode().equalsIgnoreCase("physicalMode")) {
                return cur.getLunUuid();
            } else {
                return cur.getUuid();
            }
        } else if (backingInfo instanceof VirtualDiskSeSparseBackingInfo) {
            return ((VirtualDiskSeSparseBackingInfo) backingInfo).getUuid();
        } else if (backingInfo instanceof VirtualDiskSparseVer2BackingInfo) {
            return ((VirtualDiskSparseVer2BackingInfo) backingInfo).getUuid();
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when the disk's backing is not file-based;
     * otherwise returns the file name reported by the backing.
     */
    public static String getDiskPath(VirtualDisk disk) {
        final VirtualDeviceBackingInfo deviceBackupInfo = disk.getBacking();
        if (!(deviceBackupInfo instanceof VirtualDeviceFileBackingInfo))
            return "";
        final VirtualDeviceFileBackingInfo backingInfo = (VirtualDeviceFileBackingInfo) deviceBackupInfo;
        return backingInfo.getFileName();
    }

    /**
     * Collects the VM's extended config and nvram file names from its extended file layout, keyed
     * as extendedConfig and nvram. If several files share a type, the last one wins; an absent
     * type is simply missing from the map.
     */
    public static Map<String, String> getMiscVMFilePaths(VirtualMachine vm) {
        Map<String, String> filePaths = new HashMap<String, String>();
        VirtualMachineFileLayoutExFileInfo[] layoutFiles = vm.getLayoutEx().getFile();
        if (layoutFiles == null)
            throw new XSBException("Unable to determine vm layout.");

        for (VirtualMachineFileLayoutExFileInfo file: layoutFiles) {
            String type = file.getType();
            if (type.equalsIgnoreCase("extendedConfig")) {
                filePaths.put("extendedConfig", file.getName());
            } else if (type.equalsIgnoreCase("nvram")) {
                filePaths.put("nvram", file.getName());
            }
        }

        return filePaths;
    }

    /**
     * Compares the part of each change id before the first slash, ignoring case and surrounding
     * spaces; a different prefix means tracking was reset. Example: A/5 and a/9 give false, while
     * A/5 and B/1 give true.
     */
    public static boolean isCbtReset(String prevChangeId, String currChangeId) {
        assert (prevChangeId != null && !prevChangeId.isEmpty());
        assert (currChangeId != null && !currChangeId.isEmpty());

        String prevUUID = prevChangeId.split("/")[0].trim();
        String currUUID = currChangeId.split("/")[0].trim();

        return !prevUUID.equalsIgnoreCase(currUUID);
    }

    public static boolean emptyString(String s) {
        if (s == null || s.isEmpty()) return true;
        return false;
    }

    /**
     * Strips a dash-and-digits suffix before the final .vmdk, so vm-000001.vmdk becomes vm.vmdk.
     * Names without that suffix are returned unchanged.
     */
    public static String removeSnapshotRefFromVmdkPath(String vmdkPath) {
        return vmdkPath.replaceAll("-\\d+.vmdk$", ".vmdk");
    }

    /**
     * An interruption ends the sleep early and is swallowed, so callers simply continue.
     */
    public static void sleep(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {}
    }
}
