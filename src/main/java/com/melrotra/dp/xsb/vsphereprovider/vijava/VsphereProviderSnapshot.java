/*
 * Reads VM snapshots from vSphere through the vijava API, turns them into VsphereSnapshot objects,
 * and starts and follows snapshot-creation tasks. Listing walks either every datacenter's VMs or
 * one VM found by UUID. For each VM, addSnapshotsToList flattens the snapshot trees, and each
 * result is then stamped with VM, host and datacenter ids. Snapshot ids have the form "<vm
 * uuid>.<snapshot tree id>", and the static parsers at the end split them at the first '.'.
 * Creation takes two calls: createSnapshotA returns a VsphereTask at once, then getSnapshot with
 * that task blocks on it and matches the task's result reference against a fresh listing.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindVmFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereSnapshotCreationException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereTaskInfoNoLongerExistException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereTask;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereProviderSnapshot {

    private static final Logger logger = LoggerFactory.getLogger(VsphereProviderSnapshot.class);

    /**
     * Lists the snapshots of every VM in every datacenter of the client. One hostIds Properties is
     * created per call and passed to every VsphereProviderHost.generateId call across all
     * datacenters and VMs.
     */
    public List<VsphereSnapshot> getSnapshots(VsphereClient vClient) {

        List<VsphereSnapshot> snapshots = new ArrayList<VsphereSnapshot>();

        Properties hostIds = new Properties();

        ManagedEntity[] datacenterMes = VsphereProviderUtils.findDatacenterEntities(vClient);

        String datacenterId = null;

        for (ManagedEntity datacenterMe : datacenterMes) {

            VirtualMachine[] vms = VsphereProviderUtils.findVmEntities(datacenterMe);

            // The datacenter id combines the datacenter's MOR value with the client's system id.
            // It is reassigned on each pass, so each VM's snapshots get the id of the datacenter
            // that VM was found in.
            datacenterId = VsphereProviderDatacenter.generateId(datacenterMe.getMOR().getVal(),
                    vClient.getSystemId());

            snapshots.addAll(listSnapshots(vClient, hostIds, datacenterId, vms));

        }

        return snapshots;

    }

    /**
     * Collects the snapshots of the given VMs for one datacenter. Null entries are skipped. A VM
     * whose config is null is logged and skipped, because its UUID, which starts every snapshot
     * id, comes from the config. Each entry is cast to VirtualMachine, so the array must hold only
     * VMs.
     */
    private List<VsphereSnapshot> listSnapshots(VsphereClient vClient, Properties hostIds, String datacenterId,
            ManagedEntity[] vms) {

        List<VsphereSnapshot> retVal = new ArrayList<VsphereSnapshot>();

        for (ManagedEntity me : vms) {

            VirtualMachine vm = (VirtualMachine) me;
            if (vm != null) {
                if (vm.getConfig() == null) {
                    logger.info(LogUtil.getMessage(null, LogMessages.CONFIG_INFO_AVAILABLE_VM,
                            new Object[] { vm.getName() }));
                    continue;
                }
                String vmUuid = vm.getConfig().getUuid();

                ManagedObjectReference hostMor = vm.getRuntime().getHost();

                // The host id is resolved for every VM that has a config, including VMs with no
                // snapshots.
                String hostId = VsphereProviderHost.generateId(hostIds, vClient, hostMor);

                VirtualMachineSnapshotInfo snapInfo = vm.getSnapshot();

                List<VsphereSnapshot> vmSnaps = new ArrayList<VsphereSnapshot>();

                if (snapInfo != null) {

                    VirtualMachineSnapshotTree[] snapTrees = snapInfo.getRootSnapshotList();

                    // Appends the root snapshots and all their descendants, each parent before its
                    // children.
                    addSnapshotsToList(vmSnaps, snapTrees, vmUuid);

                    if (vmSnaps.size() > 0) {
                        String uuid = vm.getConfig().getUuid();

                        // Both vmId and vmUuid receive the config UUID, and host and datacenter
                        // ids are the same for all snapshots of this VM.
                        for (VsphereSnapshot vmSnap : vmSnaps) {

                            vmSnap.setVmId(uuid);
                            vmSnap.setVmUuid(vmUuid);
                            vmSnap.setHostId(hostId);
                            vmSnap.setDatacenterId(datacenterId);

                        }
                    }
                }

                retVal.addAll(vmSnaps);
            }

        }

        return retVal;
    }

    /**
     * Lists the snapshots of the single VM with the given UUID, found through the service
     * instance's SearchIndex with a null datacenter and VM search enabled. Returns an empty list
     * when no VM matches. Lookup failures are rethrown as translated by
     * VsphereProviderExceptionHandler. Unlike the all-datacenter listing, the VM's config is not
     * checked here, and vmId is set to the passed UUID.
     */
    public List<VsphereSnapshot> getSnapshots(VsphereClient vClient, String vmUuid) {
        List<VsphereSnapshot> snapshots = new ArrayList<VsphereSnapshot>();

        Properties hostIds = new Properties();

        VirtualMachine vm = null;
        ServiceInstance si = VsphereProviderUtils.getServiceInstance(vClient);

        try {
            vm = (VirtualMachine) si.getSearchIndex().findByUuid(null, vmUuid, true);
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        if (vm == null) {
            return snapshots;
        }

        VirtualMachineSnapshotInfo snapInfo = vm.getSnapshot();

        if (snapInfo != null) {
            VirtualMachineSnapshotTree[] snapTrees = snapInfo.getRootSnapshotList();
            addSnapshotsToList(snapshots, snapTrees, vmUuid);
        }

        // Host and datacenter ids are resolved even when the VM has no snapshots.
        ManagedObjectReference hostMor = vm.getRuntime().getHost();

        String hostId = VsphereProviderHost.generateId(hostIds, vClient, hostMor);

        String datacenterId = VsphereProviderUtils.getDatacenterId(vClient, vm);

        for (VsphereSnapshot snapshot : snapshots) {
            snapshot.setVmId(vmUuid);
            snapshot.setVmUuid(vmUuid);
            snapshot.setHostId(hostId);
            snapshot.setDatacenterId(datacenterId);
        }

        return snapshots;

    }

    /**
     * Returns the first snapshot of the VM whose creation time equals createTime to the
     * millisecond, or null if none matches or the VM is not found. Because epoch milliseconds are
     * compared, time zones don't matter: a Calendar at 1000 ms matches only a snapshot whose
     * create time also gives 1000.
     */
    public VsphereSnapshot getSnapshot(VsphereClient vClient, String vmUuid, Calendar createTime) {

        List<VsphereSnapshot> snapshots = getSnapshots(vClient, vmUuid);

        for (VsphereSnapshot snapshot : snapshots) {
            Long snapshotCreateTime = snapshot.getCreateTime().getTimeInMillis();

            if (createTime.getTimeInMillis() == snapshotCreateTime.longValue()) {
                return snapshot;
            }

        }

        return null;
    }

    /**
     * Resolves an id of the form "<vm id>.<snapshot id>". The prefix goes through
     * VsphereProviderVm.getVmUuidFromId to find the VM, and the suffix is compared as text with
     * each snapshot's tree id, so suffix "5" matches a snapshot whose vmSnapshotId prints as "5".
     * Snapshots without a tree id are logged and skipped, and null is returned if nothing matches.
     */
    public VsphereSnapshot getSnapshotById(VsphereClient vClient, String snapshotId) {

        String vmUuid = getVmUuidFromId(snapshotId);
        String vmSnapshotId = getVmSnapshotIdFromId(snapshotId);

        List<VsphereSnapshot> snapshots = getSnapshots(vClient, vmUuid);

        for (VsphereSnapshot snapshot : snapshots) {
            if (snapshot.getVmSnapshotId() == null) {
                logger.info(LogUtil.getMessage(null, LogMessages.VM_SNAPSHOT_ID_AVAILABLE_SNAPSHOT,
                        new Object[] { snapshot.getName() }));
                continue;
            }
            if (snapshot.getVmSnapshotId().toString().equals(vmSnapshotId)) {
                return snapshot;
            }

        }

        return null;
    }

    /**
     * Converts snapshot trees into list entries in pre-order, adding each node before recursing
     * into its children and keeping sibling order. For vmId "u1" and tree id 3 the id becomes
     * "u1.3". The snapshot's MOR value is kept so that a created snapshot can later be matched to
     * its task result.
     */
    private void addSnapshotsToList(List<VsphereSnapshot> snapshots, VirtualMachineSnapshotTree[] snapTrees,
            String vmId) {

        for (VirtualMachineSnapshotTree snapTree : snapTrees) {

            VsphereSnapshot vsphereSnapshot = new VsphereSnapshot();
            vsphereSnapshot.setId(generateId(snapTree, vmId));
            vsphereSnapshot.setName(snapTree.getName());
            vsphereSnapshot.setDescription(snapTree.getDescription());
            vsphereSnapshot.setCreateTime(snapTree.getCreateTime());
            vsphereSnapshot.setState(snapTree.getState().name());
            vsphereSnapshot.setQuiesced(snapTree.quiesced);
            vsphereSnapshot.setReplaySupported(snapTree.getReplaySupported());
            vsphereSnapshot.setVmSnapshotId(snapTree.getId());
            vsphereSnapshot.setMorVal(snapTree.getSnapshot().getVal());

            snapshots.add(vsphereSnapshot);

            VirtualMachineSnapshotTree[] childTree = snapTree.getChildSnapshotList();
            if (childTree != null) {
                addSnapshotsToList(snapshots, childTree, vmId);
            }
        }
    }

    /**
     * Starts an asynchronous snapshot of the VM with the given UUID and returns without waiting.
     * The two false arguments ask vSphere not to include memory and not to quiesce the guest. A
     * missing VM raises VsphereFindVmFromIdException, and failures while creating the task or
     * reading its first info are translated. The returned VsphereTask carries the live Task, which
     * getAsyncTaskResult needs later.
     */
    public VsphereTask createSnapshotA(VsphereClient vClient, String vmUuid, String snapshotName, String description) {

        Task task = null;
        TaskInfo taskInfo = null;

        VirtualMachine vm = null;
        ServiceInstance si = VsphereProviderUtils.getServiceInstance(vClient);

        try {
            vm = (VirtualMachine) si.getSearchIndex().findByUuid(null, vmUuid, true);
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        if (vm == null) {
            throw new VsphereFindVmFromIdException(vmUuid);
        }

        try {
            task = vm.createSnapshot_Task(snapshotName, description, false, false);
            taskInfo = task.getTaskInfo();
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        VsphereTask vsphereTask = new VsphereTask();

        vsphereTask.setName(taskInfo.getName());
        vsphereTask.setStatus(taskInfo.getState().name());
        vsphereTask.setTask(task);
        vsphereTask.setTaskId(task.getMOR().getVal());
        vsphereTask.setVmUuid(vmUuid);

        return vsphereTask;
    }

    /**
     * Blocks until the wrapped task finishes. If the wait's outcome passes the success check, the
     * task's result and final state are copied into the same VsphereTask; otherwise it is returned
     * without a result. A runtime failure whose message mentions ManagedObjectNotFound, meaning
     * the server no longer knows the task, becomes VsphereTaskInfoNoLongerExistException. Other
     * runtime exceptions pass through unchanged, and checked ones are translated.
     */
    public VsphereTask getAsyncTaskResult(VsphereTask vsphereTask) {

        Task task = (Task) vsphereTask.getTask();

        try {

            if (task.waitForTask() == "success") {
                TaskInfo taskInfo = task.getTaskInfo();
                Object result = taskInfo.getResult();
                vsphereTask.setResult(result);
                vsphereTask.setStatus(taskInfo.getState().toString());
            }
            return vsphereTask;
        } catch (RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().contains("com.vmware.vim25.ManagedObjectNotFound")) {
                throw new VsphereTaskInfoNoLongerExistException(task.getMOR().getVal(), e);
            } else {
                throw e;
            }
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

    }

    /**
     * Waits on a task from createSnapshotA and returns the snapshot it made. The result is treated
     * as the new snapshot's ManagedObjectReference, and its value is matched against the morVal of
     * each snapshot in a fresh listing of the VM. A null result or a missing match raises
     * VsphereSnapshotCreationException.
     */
    public VsphereSnapshot getSnapshot(VsphereClient vClient, String vmUuid, VsphereTask vTask) {

        getAsyncTaskResult(vTask);
        Object result = vTask.getResult();

        // If the result could not be determined, throw an exception
        if (result == null) {
            throw new VsphereSnapshotCreationException(vmUuid);
        }

        // cast the result so we can grab the snap morVal and see if we can
        // match in this
        // new list of snaps for a matching so we can construct the snapshot
        // object
        ManagedObjectReference mor = (ManagedObjectReference) result;
        String snapMorVal = mor.getVal();

        // update the list of snaps for this vm
        List<VsphereSnapshot> snapshots = getSnapshots(vClient, vmUuid);
        for (VsphereSnapshot snapshot : snapshots) {

            // if the mor values match on a snap, then return it
            if (snapMorVal.equals(snapshot.getMorVal())) {
                return snapshot;
            }
        }

        // we didn't find a matching snapshot so throw exception
        throw new VsphereSnapshotCreationException(vmUuid);
    }

    /**
     * Joins the VM UUID and the snapshot tree id with '.', the format the two parsers below split.
     */
    private static String generateId(VirtualMachineSnapshotTree snapshotTree, String vmId) {
        return vmId + "." + snapshotTree.getId();
    }

    /**
     * Takes the text before the first '.', so the id must contain a '.' and the VM part must not.
     * That part is then handed to VsphereProviderVm.getVmUuidFromId.
     */
    public static String getVmUuidFromId(String snapshotId) {
        int delimiterIndex = snapshotId.indexOf('.');
        String vmId = snapshotId.substring(0, delimiterIndex);
        return VsphereProviderVm.getVmUuidFromId(vmId);
    }

    /**
     * Returns the text after the first '.', so "u1.3" gives "3". With no '.', indexOf gives -1 and
     * the whole string is returned.
     */
    public static String getVmSnapshotIdFromId(String snapshotId) {
        int delimiterIndex = snapshotId.indexOf('.');
        return snapshotId.substring(delimiterIndex + 1);
    }
}
