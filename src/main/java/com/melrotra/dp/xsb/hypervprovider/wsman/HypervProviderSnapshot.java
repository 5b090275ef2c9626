/*
 * Lists, looks up, creates, deletes and applies Hyper-V virtual machine snapshots over
 * WS-Management. Reads enumerate CIM_VirtualSystemSettingData instances, sometimes narrowed by a
 * selector filter. They keep only instances whose VirtualSystemType is one of three snapshot
 * types, copy their WMI properties into MsvmVirtualSystemSettingData, and then copy that into
 * HypervSnapshot. Writes build a reference to the snapshot service and a method input that points
 * at a VM or snapshot, invoke the method, and return the HypervTask that handleHypervJob makes
 * from the output. Every public method takes its connection from the given HypervClient, and no
 * state is kept between calls besides the constants and the logger.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.createHypervException;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervBooleanProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervDateProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervIntArrayProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervIntProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervStringArrayProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervStringProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.handleHypervJob;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanAddProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanAddSelector;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanCreateMethodInput;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanEnumerate;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanGetNextInstance;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanInvoke;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanNewReference;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanSetProperty;

import com.melrotra.dp.xsb.hypervprovider.exception.HypervApplySnapshotException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervCreateSnapshotException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDeleteSnapshotException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDeleteSnapshotTreeException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervSnapshotNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervSnapshot;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.MsvmVirtualSystemSettingData;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervProviderSnapshot {
    private static final Logger logger = LoggerFactory.getLogger(HypervProviderSnapshot.class);

    /**
     * Namespace prefix for the virtualization v2 classes; each resource URI in this class is built
     * by appending a class name to it.
     */
    private static final String SCHEMA =
            "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/v2/";
    /**
     * Used for enumeration in getSnapshots and getSnapshot and for the snapshot references passed
     * to the write methods, so the same class backs reads and writes.
     */
    private static final String VIRTUAL_SYSTEM_SETTING_DATA_URI =
            SCHEMA + "CIM_VirtualSystemSettingData";

    /**
     * Lists snapshots of every VM on the host: with no vmId the whole class is enumerated, and
     * all=true turns off parent filtering.
     */
    public List<HypervSnapshot> getSnapshots(HypervClient vClient) {
        return getSnapshots(vClient, null, null, true, null);
    }

    /**
     * Lists every snapshot of one VM; vmId becomes the VirtualSystemIdentifier selector filter,
     * and all=true keeps snapshots at any depth of the tree.
     */
    public List<HypervSnapshot> getSnapshots(final HypervClient vClient, final String vmId) {
        return getSnapshots(vClient, null, vmId, true, null);
    }

    /**
     * When snapshotSettingDatas is non-null it is converted as given and vmId, all and parent are
     * ignored, so no host query is made. Otherwise those three arguments drive
     * retrieveSnapshotSettingDatas. The result keeps the array or enumeration order, and an empty
     * array gives an empty list.
     */
    public List<HypervSnapshot> getSnapshots(
            final HypervClient vClient,
            MsvmVirtualSystemSettingData[] snapshotSettingDatas,
            final String vmId,
            final boolean all,
            final String parent) {
        List<HypervSnapshot> hypervSnapshots = new ArrayList<>();
        if (snapshotSettingDatas == null) {
            snapshotSettingDatas = retrieveSnapshotSettingDatas(vClient, vmId, all, parent);
        }
        for (int i = 0; i < snapshotSettingDatas.length; i++) {
            MsvmVirtualSystemSettingData data = snapshotSettingDatas[i];
            HypervSnapshot hypervSnapshot = buildHypervSnapshot(data);
            hypervSnapshots.add(hypervSnapshot);
        }
        return hypervSnapshots;
    }

    private MsvmVirtualSystemSettingData[] retrieveSnapshotSettingDatas(
            final HypervClient vClient,
            final String vmId,
            final boolean all,
            final String parent) {
        List<MsvmVirtualSystemSettingData> snapshots = new ArrayList<>();
        WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        ManagedReference ref = wsmanNewReference(connection, VIRTUAL_SYSTEM_SETTING_DATA_URI);
        WsmanEnumeration wsEnum = null;
        // With a vmId the server filters on VirtualSystemIdentifier. Without one, every
        // setting-data instance on the host comes back, including ones that are not snapshots, and
        // isQulifiedSnapshot drops those below.
        if (vmId != null) {
            ManagedInstance filter =
                    connection.newInstance(
                            "http://schemas.dmtf.org/wbem/wsman/1/wsman/SelectorFilter");
            wsmanSetProperty(filter, "VirtualSystemIdentifier", vmId);
            wsEnum = wsmanEnumerate(ref, filter, null);
        } else {
            wsEnum = wsmanEnumerate(ref);
        }
        // The enumeration is read to the end; only instances that pass isQulifiedSnapshot are
        // converted, so non-snapshot instances never reach buildSnapshot.
        while (wsEnum.hasNext()) {
            ManagedInstance inst = wsmanGetNextInstance(wsEnum);
            if (isQulifiedSnapshot(inst, all, parent)) {
                MsvmVirtualSystemSettingData snapshot = buildSnapshot(inst);
                snapshots.add(snapshot);
            }
        }
        return snapshots.toArray(new MsvmVirtualSystemSettingData[snapshots.size()]);
    }

    /**
     * Decides in order: a null instance is rejected, then a non-snapshot type is rejected, then
     * all=true accepts everything left. Otherwise parent picks the mode. A non-null parent accepts
     * children whose Parent contains it, and a null parent accepts only root snapshots with no
     * Parent.
     */
    private boolean isQulifiedSnapshot(
            final ManagedInstance inst, final boolean all, final String parent) {
        if (inst == null) {
            return false;
        }

        String virtualSystemType = getHypervStringProperty(inst, "VirtualSystemType");

        if (!isSnapshotType(virtualSystemType)) {
            return false;
        }

        if (all) {
            return true;
        }

        String parent1 = getHypervStringProperty(inst, "Parent");
        if (parent != null) {
            // This is a substring test, not equality: parent "A1" accepts a Parent of "X-A1-Y" and
            // also one of "A12", so a short id can match more snapshots than intended.
            if (parent1 != null && parent1.indexOf(parent) >= 0) {
                return true;
            }
        } else {
            // Both a missing and an empty Parent count as a root snapshot, so the null-parent mode
            // returns only the top of each snapshot tree.
            if (parent1 == null || parent1.equals("")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exact, case-sensitive comparison against three type strings; null or any other value, such
     * as a VM's own settings, is not a snapshot.
     */
    private boolean isSnapshotType(final String virtualSystemType) {
        return (virtualSystemType != null
                && (virtualSystemType.equals("Microsoft:Hyper-V:Snapshot:Realized")
                        || virtualSystemType.equals("Microsoft:Hyper-V:Snapshot:Recovery")
                        || virtualSystemType.equals("Microsoft:Hyper-V:Snapshot:Planned")));
    }

    /**
     * Reads each WMI property of the instance by name through the HypervProviderUtils getters and
     * stores it in a new MsvmVirtualSystemSettingData. String, string-array, int, int-array,
     * boolean and date properties each use their own typed getter. How an absent property is
     * represented depends on those getters.
     */
    private MsvmVirtualSystemSettingData buildSnapshot(final ManagedInstance inst) {
        MsvmVirtualSystemSettingData snapshot = new MsvmVirtualSystemSettingData();

        snapshot.setElementName(getHypervStringProperty(inst, "ElementName"));
        snapshot.setInstanceId(getHypervStringProperty(inst, "InstanceID"));
        snapshot.setParent(getHypervStringProperty(inst, "Parent"));
        snapshot.setDescription(getHypervStringProperty(inst, "Description"));
        snapshot.setCaption(getHypervStringProperty(inst, "Caption"));
        snapshot.setVirtualSystemType(getHypervStringProperty(inst, "VirtualSystemType"));
        snapshot.setNotes(getHypervStringArrayProperty(inst, "Notes"));
        snapshot.setCreationTime(getHypervDateProperty(inst, "CreationTime"));

        snapshot.setBiosGuid(getHypervStringProperty(inst, "BIOSGUID"));
        snapshot.setBiosSerialNumber(getHypervStringProperty(inst, "BIOSSerialNumber"));
        snapshot.setBaseBoardSerialNumber(getHypervStringProperty(inst, "BaseBoardSerialNumber"));
        snapshot.setChassisSerialNumber(getHypervStringProperty(inst, "ChassisSerialNumber"));
        snapshot.setChassisAssetTag(getHypervStringProperty(inst, "ChassisAssetTag"));
        snapshot.setBiosNumLock(getHypervBooleanProperty(inst, "BIOSNumLock"));
        snapshot.setBootOrder(getHypervIntArrayProperty(inst, "BootOrder"));

        snapshot.setConfigurationID(getHypervStringProperty(inst, "ConfigurationID"));
        snapshot.setConfigurationDataRoot(getHypervStringProperty(inst, "ConfigurationDataRoot"));
        snapshot.setConfigurationFile(getHypervStringProperty(inst, "ConfigurationFile"));
        snapshot.setSnapshotDataRoot(getHypervStringProperty(inst, "SnapshotDataRoot"));
        snapshot.setSuspendDataRoot(getHypervStringProperty(inst, "SuspendDataRoot"));
        snapshot.setSwapFileDataRoot(getHypervStringProperty(inst, "SwapFileDataRoot"));
        snapshot.setLogDataRoot(getHypervStringProperty(inst, "LogDataRoot"));

        snapshot.setAutomaticStartupAction(getHypervIntProperty(inst, "AutomaticStartupAction"));
        snapshot.setAutomaticStartupActionDelay(
                getHypervDateProperty(inst, "AutomaticStartupActionDelay"));
        snapshot.setAutomaticStartupActionSequenceNumber(
                getHypervIntProperty(inst, "AutomaticStartupActionSequenceNumber"));
        snapshot.setAutomaticShutdownAction(getHypervIntProperty(inst, "AutomaticShutdownAction"));
        snapshot.setAutomaticRecoveryAction(getHypervIntProperty(inst, "AutomaticRecoveryAction"));

        snapshot.setRecoveryFile(getHypervStringProperty(inst, "RecoveryFile"));
        snapshot.setVirtualSystemIdentifier(
                getHypervStringProperty(inst, "VirtualSystemIdentifier"));
        // The property name here is written "isSaved", while most other names in this method start
        // with a capital letter; the getter looks it up exactly as spelled.
        snapshot.setIsSaved(getHypervBooleanProperty(inst, "isSaved"));
        snapshot.setAdditionalRecoveryInformation(
                getHypervStringProperty(inst, "AdditionalRecoveryInformation"));
        snapshot.setAllowFullSCSICommandSet(
                getHypervBooleanProperty(inst, "AllowFullSCSICommandSet"));
        snapshot.setDebugChannelId(getHypervIntProperty(inst, "DebugChannelId"));
        snapshot.setDebugPortEnabled(getHypervIntProperty(inst, "DebugPortEnabled"));

        snapshot.setDebugPort(getHypervIntProperty(inst, "DebugPort"));
        snapshot.setVersion(getHypervStringProperty(inst, "Version"));

        snapshot.setIncrementalBackupEnabled(
                getHypervBooleanProperty(inst, "IncrementalBackupEnabled"));
        snapshot.setVirtualNumaEnabled(getHypervBooleanProperty(inst, "VirtualNumaEnabled"));
        snapshot.setAllowReducedFcRedundancy(
                getHypervBooleanProperty(inst, "AllowReducedFcRedundancy"));
        snapshot.setVirtualSystemSubType(getHypervStringProperty(inst, "VirtualSystemSubType"));
        snapshot.setBootSourceOrder(getHypervStringArrayProperty(inst, "BootSourceOrder"));

        return snapshot;
    }

    /**
     * Copies the setting data field by field into the HypervSnapshot model. InstanceID fills both
     * id and instanceId, so the id a caller gets back is the value getSnapshot, deleteSnapshot,
     * deleteSnapshotTree and applySnapshot expect.
     */
    private HypervSnapshot buildHypervSnapshot(MsvmVirtualSystemSettingData snapshot) {
        HypervSnapshot hypervSnapshot = new HypervSnapshot();

        hypervSnapshot.setId(snapshot.getInstanceId());
        hypervSnapshot.setInstanceId(snapshot.getInstanceId());
        hypervSnapshot.setElementName(snapshot.getElementName());
        hypervSnapshot.setParent(snapshot.getParent());
        hypervSnapshot.setDescription(snapshot.getDescription());
        hypervSnapshot.setVirtualSystemType(snapshot.getVirtualSystemType());
        hypervSnapshot.setNotes(snapshot.getNotes());
        hypervSnapshot.setCreationTime(snapshot.getCreationTime());
        hypervSnapshot.setBiosGuid(snapshot.getBiosGuid());
        hypervSnapshot.setBiosSerialNumber(snapshot.getBiosSerialNumber());
        hypervSnapshot.setBaseBoardSerialNumber(snapshot.getBaseBoardSerialNumber());
        hypervSnapshot.setChassisAssetTag(snapshot.getChassisAssetTag());
        hypervSnapshot.setBiosNumLock(snapshot.isBiosNumLock());
        hypervSnapshot.setBootOrder(snapshot.getBootOrder());
        hypervSnapshot.setConfigurationID(snapshot.getConfigurationID());
        hypervSnapshot.setConfigurationDataRoot(snapshot.getConfigurationDataRoot());
        hypervSnapshot.setConfigurationFile(snapshot.getConfigurationFile());
        hypervSnapshot.setSnapshotDataRoot(snapshot.getSnapshotDataRoot());
        hypervSnapshot.setSuspendDataRoot(snapshot.getSuspendDataRoot());
        hypervSnapshot.setSwapFileDataRoot(snapshot.getSwapFileDataRoot());
        hypervSnapshot.setLogDataRoot(snapshot.getLogDataRoot());
        hypervSnapshot.setAutomaticStartupAction(snapshot.getAutomaticStartupAction());
        hypervSnapshot.setAutomaticStartupActionDelay(snapshot.getAutomaticStartupActionDelay());
        hypervSnapshot.setAutomaticStartupActionSequenceNumber(
                snapshot.getAutomaticStartupActionSequenceNumber());
        hypervSnapshot.setAutomaticShutdownAction(snapshot.getAutomaticShutdownAction());
        hypervSnapshot.setAutomaticRecoveryAction(snapshot.getAutomaticRecoveryAction());
        hypervSnapshot.setRecoveryFile(snapshot.getRecoveryFile());
        hypervSnapshot.setVirtualSystemIdentifier(snapshot.getVirtualSystemIdentifier());
        hypervSnapshot.setIsSaved(snapshot.isSaved());
        hypervSnapshot.setAdditionalRecoveryInformation(
                snapshot.getAdditionalRecoveryInformation());
        hypervSnapshot.setAllowFullSCSICommandSet(snapshot.isAllowFullSCSICommandSet());
        hypervSnapshot.setDebugChannelId(snapshot.getDebugChannelId());
        hypervSnapshot.setDebugPortEnabled(snapshot.getDebugPortEnabled());
        hypervSnapshot.setDebugPort(snapshot.getDebugPort());
        hypervSnapshot.setVersion(snapshot.getVersion());
        hypervSnapshot.setIncrementalBackupEnabled(snapshot.isIncrementalBackupEnabled());
        hypervSnapshot.setVirtualNumaEnabled(snapshot.isVirtualNumaEnabled());
        hypervSnapshot.setAllowReducedFcRedundancy(snapshot.isAllowReducedFcRedundancy());
        hypervSnapshot.setVirtualSystemSubType(snapshot.getVirtualSystemSubType());
        hypervSnapshot.setBootSourceOrder(snapshot.getBootSourceOrder());
        return hypervSnapshot;
    }

    /**
     * Filters the enumeration on InstanceId and returns the first non-null instance of a snapshot
     * type, converted through the same two builders used for listing. An id that names a VM's
     * non-snapshot setting data is skipped and ends in the not-found exception.
     */
    public HypervSnapshot getSnapshot(final HypervClient vClient, final String snapshotId) {
        WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        ManagedReference ref = wsmanNewReference(connection, VIRTUAL_SYSTEM_SETTING_DATA_URI);
        ManagedInstance filter =
                connection.newInstance("http://schemas.dmtf.org/wbem/wsman/1/wsman/SelectorFilter");
        wsmanSetProperty(filter, "InstanceId", snapshotId);
        WsmanEnumeration wsEnum = wsmanEnumerate(ref, filter, null);

        while (wsEnum.hasNext()) {
            ManagedInstance inst = wsmanGetNextInstance(wsEnum);
            if (inst == null) {
                continue;
            }

            String virtualSystemType = getHypervStringProperty(inst, "VirtualSystemType");

            if (isSnapshotType(virtualSystemType)) {
                MsvmVirtualSystemSettingData data = buildSnapshot(inst);
                return buildHypervSnapshot(data);
            }
        }
        // Reached only when the enumeration is empty or holds nothing of a snapshot type; the
        // error is logged before the exception is thrown.
        logger.error("Failed to find snapshot with InstanceId " + snapshotId);
        // The exception is built by createHypervException from the exception class and the id and
        // then thrown, so the method never returns null.
        throw createHypervException(HypervSnapshotNotFoundException.class, snapshotId);
    }

    /**
     * Builds a reference to the VM by its Name selector and passes it as AffectedSystem to the
     * service's CreateSnapshot method, with SnapshotType set as the string "2". The returned
     * HypervTask comes from handleHypervJob, which receives vmId with the create exception class.
     */
    public HypervTask createSnapshot(final HypervClient vClient, final String vmId) {
        WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        ManagedReference ref = newSnapshotServiceRef(connection);
        ManagedReference sourceSystem = newVmRef(connection, vmId);

        ManagedInstance input = wsmanCreateMethodInput(ref, "CreateSnapshot");
        wsmanAddProperty(input, "AffectedSystem", sourceSystem);
        wsmanAddProperty(input, "SnapshotType", "2");

        // The invoke output goes straight to handleHypervJob, which gets no other state from this
        // method besides the exception class and the id.
        ManagedInstance output = wsmanInvoke(ref, input);

        return handleHypervJob(output, HypervCreateSnapshotException.class, vmId);
    }

    /**
     * Addresses one VM by the selectors CreationClassName=Msvm_ComputerSystem and Name=vmId; the
     * same vmId string is what getSnapshots(vClient, vmId) matches against
     * VirtualSystemIdentifier.
     */
    private ManagedReference newVmRef(final WsmanConnection connection, final String vmId) {
        ManagedReference sourceSystem =
                wsmanNewReference(
                        connection, SCHEMA + "CIM_ComputerSystem");
        sourceSystem.addSelector("CreationClassName", "Msvm_ComputerSystem");
        sourceSystem.addSelector("Name", vmId);
        return sourceSystem;
    }

    /**
     * Calls DestroySnapshot with the snapshot reference under the parameter name AffectedSnapshot;
     * snapshotId is the InstanceID that HypervSnapshot.getId returns.
     */
    public HypervTask deleteSnapshot(final HypervClient vClient, final String snapshotId) {
        WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        ManagedReference ref = newSnapshotServiceRef(connection);
        ManagedReference snapshotRef = newSnapshotRef(connection, snapshotId);

        ManagedInstance input = wsmanCreateMethodInput(ref, "DestroySnapshot");
        wsmanAddProperty(input, "AffectedSnapshot", snapshotRef);
        ManagedInstance output = wsmanInvoke(ref, input);

        return handleHypervJob(output, HypervDeleteSnapshotException.class, snapshotId);
    }

    /**
     * Calls DestroySnapshotTree; unlike the other write methods, the reference is passed under the
     * parameter name SnapshotSettingData. Each parameter name must match the service method's own,
     * so these names cannot be made uniform.
     */
    public HypervTask deleteSnapshotTree(final HypervClient vClient, final String snapshotId) {
        WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        ManagedReference ref = newSnapshotServiceRef(connection);
        ManagedReference snapshotRef = newSnapshotRef(connection, snapshotId);

        ManagedInstance input = wsmanCreateMethodInput(ref, "DestroySnapshotTree");
        wsmanAddProperty(input, "SnapshotSettingData", snapshotRef);
        ManagedInstance output = wsmanInvoke(ref, input);

        return handleHypervJob(output, HypervDeleteSnapshotTreeException.class, snapshotId);
    }

    /**
     * Calls ApplySnapshot with the reference under the parameter name Snapshot. As with the other
     * write methods, the HypervTask comes from handleHypervJob, which gets the snapshot id and the
     * apply exception class.
     */
    public HypervTask applySnapshot(final HypervClient vClient, final String snapshotId) {
        WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        ManagedReference ref = newSnapshotServiceRef(connection);
        ManagedReference snapshotRef = newSnapshotRef(connection, snapshotId);

        ManagedInstance input = wsmanCreateMethodInput(ref, "ApplySnapshot");
        wsmanAddProperty(input, "Snapshot", snapshotRef);
        ManagedInstance output = wsmanInvoke(ref, input);

        return handleHypervJob(output, HypervApplySnapshotException.class, snapshotId);
    }

    /**
     * Both selectors are fixed values, CreationClassName and Name "vssnapsvc", so create, delete,
     * delete-tree and apply all address the same service instance on whichever host the connection
     * reaches.
     */
    private ManagedReference newSnapshotServiceRef(final WsmanConnection connection) {
        String resourceURI =
                SCHEMA + "Msvm_VirtualSystemSnapshotService";
        ManagedReference ref = wsmanNewReference(connection, resourceURI);
        wsmanAddSelector(ref, "CreationClassName", "Msvm_VirtualSystemSnapshotService");
        wsmanAddSelector(ref, "Name", "vssnapsvc");

        return ref;
    }

    /**
     * Identifies a snapshot only by its InstanceID selector on the setting-data class; no type
     * check is made here, so a non-snapshot id is sent to the server as given.
     */
    private ManagedReference newSnapshotRef(final WsmanConnection connection, final String snapshotId) {
        ManagedReference snapshotRef =
                wsmanNewReference(connection, VIRTUAL_SYSTEM_SETTING_DATA_URI);
        wsmanAddSelector(snapshotRef, "InstanceID", snapshotId);

        return snapshotRef;
    }
}
