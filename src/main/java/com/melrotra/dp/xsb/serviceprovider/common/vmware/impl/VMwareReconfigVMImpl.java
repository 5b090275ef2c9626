/*
 * Collects changes for one virtual machine into a single VirtualMachineConfigSpec and sends them
 * to vCenter only when reconfig is called. Simple setters write spec fields directly. Disk and NIC
 * methods open a provisioning context, read the machine's device list, turn the wanted changes
 * into device change entries and append them after entries queued by earlier calls. The device
 * list is fetched once and cached, so every method works from the machine's state before any
 * queued change, not from the result of earlier calls. The nested Controller type and the static
 * helpers track SCSI controllers and their free unit numbers, so new disks can be placed on an
 * existing controller or a newly added one.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk.ControllerType;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.VirtualBusLogicController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSharing;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualLsiLogicSASController;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualSCSISharing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VMwareReconfigVMImpl implements VMwareReconfigVM {

    public static final String MULTI_WRITER = "multi-writer";
    private VMwareVCenterImpl vcenter;
    private VMwareVMImpl vm;
    /**
     * Accumulates every change made through this object and is never cleared, so calling reconfig
     * twice sends the same spec again.
     */
    private VirtualMachineConfigSpec spec;
    /**
     * Device list as read on the first getDevices call; null until then and never refreshed.
     * enableNics, enableNic and setNic edit these cached objects in place.
     */
    private VirtualDevice[] devices;

    public VMwareReconfigVMImpl(VMwareVCenterImpl vcenter, VMwareVMImpl vm) {

        this.spec = new VirtualMachineConfigSpec();
        this.devices = null;

        this.vcenter = vcenter;
        this.vm = vm;
    }

    /**
     * Sends the accumulated spec for this machine's managed object reference and wraps whatever
     * the client returns in a new VMwareVMImpl. An XSBException is rethrown as
     * VMwareReconfigVMException. The finally block runs even when creating the context threw, in
     * which case closeVsphereProvCtx receives null.
     */
    @Override
    public VMwareVM reconfig() throws VMwareCreateSessionException, VMwareReconfigVMException {

        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            return new VMwareVMImpl(vcenter, vcenter.getClient().reconfigVM(ctx, vm.getMor(), spec));
        }
        catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Fetches the devices with the first context passed in; later calls ignore ctx and return the
     * same array, so devices added or removed by queued specs never show up here.
     */
    private VirtualDevice[] getDevices(VsphereProvCtx ctx) {

        if (devices == null) devices = vcenter.getClient().getVMDevices(ctx, vm.getMor());
        return devices;
    }

    /**
     * Keeps changes in call order by inserting the spec's existing device changes at the front of
     * deviceSpecs. For example, two removes queued earlier plus one add now give [remove, remove,
     * add]. A null or empty list leaves the spec untouched; otherwise the caller's list itself is
     * modified.
     */
    private void setDeviceSpecs(List<VirtualDeviceConfigSpec> deviceSpecs) {

        if ((deviceSpecs == null) || deviceSpecs.isEmpty()) return;

        VirtualDeviceConfigSpec[] oldDeviceChange = spec.getDeviceChange();
        if (oldDeviceChange != null) deviceSpecs.addAll(0, Arrays.asList(oldDeviceChange));

        spec.setDeviceChange(deviceSpecs.toArray(new VirtualDeviceConfigSpec[deviceSpecs.size()]));
    }

    /**
     * Builds one device change entry. Callers pass a null fileOp when no disk file is to be
     * created or destroyed. The local spec shadows the field, so this method never touches the
     * queued configuration.
     */
    private VirtualDeviceConfigSpec createDeviceConfigSpec(
            VirtualDevice device,
            VirtualDeviceConfigSpecOperation op,
            VirtualDeviceConfigSpecFileOperation fileOp) {

        VirtualDeviceConfigSpec spec = new VirtualDeviceConfigSpec();
        spec.setDevice(device);
        spec.setOperation(op);
        spec.setFileOperation(fileOp);
        return spec;
    }

    /**
     * Moves flat VMDK disks whose device key is in keyDatastore by queuing a remove of the old
     * device, then an add of a copy that has the new file name. The copy keeps the old key,
     * controller key, unit number, capacity and disk mode. Neither entry carries a file operation.
     * Disks with other backing types, and keys missing from the map, are ignored.
     */
    @Override
    public void updateVmdkDatastore(Map<Integer, String> keyDatastore)
            throws VMwareCreateSessionException, VMwareReconfigVMException {

        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();

            List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();

            for (VirtualDevice device : getDevices(ctx)) {
                String datastore = keyDatastore.get(device.getKey());

                if ((datastore != null) && (device instanceof VirtualDisk)) {
                    VirtualDisk disk = (VirtualDisk) device;

                    VirtualDeviceBackingInfo backing = disk.getBacking();
                    if (backing instanceof VirtualDiskFlatVer2BackingInfo) {
                        VirtualDiskFlatVer2BackingInfo fileBacking = (VirtualDiskFlatVer2BackingInfo) backing;
                        String oldFileName = fileBacking.getFileName();
                        // newFileName builds the datastore-qualified path. When it equals the
                        // current name, ignoring case, the disk is already in place and nothing is
                        // queued for it.
                        String newFileName = VMwareDiskImpl.newFileName(datastore, oldFileName);

                        if (!oldFileName.equalsIgnoreCase(newFileName)) {
                            VirtualDiskFlatVer2BackingInfo addBacking = new VirtualDiskFlatVer2BackingInfo();
                            addBacking.setFileName(newFileName);
                            addBacking.setDiskMode(fileBacking.getDiskMode());

                            VirtualDisk addDisk = new VirtualDisk();
                            addDisk.setBacking(addBacking);
                            addDisk.setCapacityInKB(disk.getCapacityInKB());
                            addDisk.setControllerKey(disk.getControllerKey());
                            addDisk.setKey(disk.getKey());
                            addDisk.setUnitNumber(disk.getUnitNumber());

                            // The remove is queued before the add, and setDeviceSpecs keeps that
                            // order in the spec.
                            deviceSpecs.add(createDeviceConfigSpec(disk, VirtualDeviceConfigSpecOperation.remove, null));
                            deviceSpecs.add(createDeviceConfigSpec(addDisk, VirtualDeviceConfigSpecOperation.add, null));
                        }
                    }
                }
            }

            setDeviceSpecs(deviceSpecs);
        }
        catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void setLocation(String location) {
        spec.setLocationId(location);
    }

    /**
     * Generates a random type 4 UUID string. setUuid writes the same spec field, so whichever of
     * the two is called last wins.
     */
    @Override
    public void setNewUuid() {
        spec.setUuid(UUID.randomUUID().toString());
    }

    @Override
    public void setUuid(String uuid) {
        spec.setUuid(uuid);
    }

    @Override
    public void setInstanceUuid(String instanceUuid) {
        spec.setInstanceUuid(instanceUuid);
    }

    @Override
    public void setName(String name) {
        spec.setName(name);
    }

    @Override
    public void setCpu(int cpu) {
        spec.setNumCPUs(cpu);
    }

    @Override
    public void setMemory(long memory) {
        spec.setMemoryMB(memory);
    }

    /**
     * Appends a key/value pair, growing the array by one on each call. An existing entry with the
     * same key is not replaced, so two calls with key "a" leave two entries. After
     * setExtraConfig("a","1") and setExtraConfig("b","2"), the array holds both pairs in that
     * order.
     */
    @Override
    public void setExtraConfig(String key, String value) {

        OptionValue[] extraConfig = spec.getExtraConfig();
        if (extraConfig == null) {
            extraConfig = new OptionValue[1];
            extraConfig[0] = new OptionValue();
            extraConfig[0].setKey(key);
            extraConfig[0].setValue(value);
        } else {
            // Arrays.copyOf keeps the existing entries and adds a null slot at the end, which the
            // next lines fill.
            extraConfig = Arrays.copyOf(extraConfig, extraConfig.length + 1);
            extraConfig[extraConfig.length - 1] = new OptionValue();
            extraConfig[extraConfig.length - 1].setKey(key);
            extraConfig[extraConfig.length - 1].setValue(value);
        }

        spec.setExtraConfig(extraConfig);
    }

    /**
     * Only builds a VMwareDiskImpl description; nothing is queued until the disk is passed to
     * addDisks.
     */
    @Override
    public VMwareDisk newDisk(
            String datastore,
            String filename,
            String baseFilename,
            String deviceName,
            long capacityInKB,
            ControllerType controllerType,
            int controllerKey,
            int unitNumber,
            Boolean isShared,
            String mode,
            boolean isLoadBalance) {

        return new VMwareDiskImpl(
                datastore,
                filename,
                baseFilename,
                deviceName,
                capacityInKB,
                controllerType,
                controllerKey,
                unitNumber,
                isShared,
                mode,
                isLoadBalance);
    }

    /**
     * Builds a minimal disk description and queues nothing. removeDisks(VMwareDisk[]) later reads
     * its controller address, unit number and destroy flag.
     */
    @Override
    public VMwareDisk newDisk(int controllerKey, int unitNumber, boolean isDestroy) {

        return new VMwareDiskImpl(controllerKey, unitNumber, isDestroy);
    }

    /*
     * ------------------------------------------------------------------------------
     * Disk / Controller internal helpers
     * ------------------------------------------------------------------------------
     */

    public static class Controller {

        /**
         * Wraps one SCSI controller, either read from the machine or built for adding, together
         * with its type and a table of which of its 16 unit numbers are taken.
         */
        private VirtualSCSIController controller;
        private ControllerType type;
        /**
         * One flag per unit number from 0 to 15, where true means occupied or reserved. It is null
         * when the type is none of the four handled cases, and then no unit numbers are ever
         * offered.
         */
        private boolean[] unitNumbers;

        /**
         * Wraps an existing controller. The type is chosen by testing the classes in the order
         * SAS, LSI parallel, BusLogic and paravirtual. The unit table is filled from every device
         * attached to this controller's key.
         */
        Controller(VirtualSCSIController controller, VirtualDevice[] devices) {
            this.controller = controller;

            if (controller instanceof VirtualLsiLogicSASController)
                type = ControllerType.SAS;
            else if (controller instanceof VirtualLsiLogicController)
                type = ControllerType.LSI_PARALLEL;
            else if (controller instanceof VirtualBusLogicController)
                type = ControllerType.BUSLOGIC_PARALLEL;
            else if (controller instanceof ParaVirtualSCSIController)
                type = ControllerType.PARAVIRTUAL;

            setUnitNumbers(devices);
        }

        /**
         * Builds a controller to be added. Its key is the lowest value from 1000 up that no given
         * controller uses, and its bus is the given one or the lowest free number from 0. Example:
         * existing keys 1000 and 1001 on buses 0 and 2 give key 1002 and bus 1. The caller must
         * register the object and queue its add spec.
         */
        public Controller(
                Collection<Controller> controllers,
                ControllerType type,
                Integer busNumber,
                Boolean isShared) {

            this.type = type;

            switch (type) {
                case BUSLOGIC_PARALLEL:
                    this.controller = new VirtualBusLogicController();
                    break;
                case LSI_PARALLEL:
                    this.controller = new VirtualLsiLogicController();
                    break;
                case PARAVIRTUAL:
                    this.controller = new ParaVirtualSCSIController();
                    break;
                case SAS:
                    this.controller = new VirtualLsiLogicSASController();
                    break;
                default:
                    this.controller = null;
                    break;
            }

            // With no devices only unit 7 is marked, so a new controller offers units 0 to 6 and 8
            // to 15. This runs before the key is set, which works because the key is read only
            // when devices are given.
            setUnitNumbers(null);

            int key;
            Set<Integer> keys = new HashSet<Integer>();
            Set<Integer> busNumbers = new HashSet<Integer>();
            for (Controller controller : controllers) {
                keys.add(new Integer(controller.getKey()));
                busNumbers.add(new Integer(controller.getBusNumber()));
            }

            // The loop has an empty body and stops at the first key not in use.
            for (key = 1000; keys.contains(new Integer(key)); key++);

            // A given bus number is used as it is, without checking it against busNumbers.
            if (busNumber == null) {
                busNumber = 0;
                while (busNumbers.contains(busNumber)) busNumber += 1;
            }

            VirtualSCSISharing sharedBus;
            // Null and false both give a non-shared bus.
            if ((isShared != null) && isShared)
                sharedBus = VirtualSCSISharing.virtualSharing;
            else
                sharedBus = VirtualSCSISharing.noSharing;

            controller.setKey(key);
            controller.setBusNumber(busNumber);
            controller.setSharedBus(sharedBus);
        }

        public VirtualDevice getVirtualDevice() {
            return controller;
        }

        public ControllerType getType() {
            return type;
        }

        public int getKey() {
            return controller.getKey();
        }

        public int getBusNumber() {
            return controller.getBusNumber();
        }

        /**
         * Virtual and physical bus sharing both count as shared; noSharing or a null value count
         * as not shared.
         */
        public boolean isShared() {
            return (VirtualSCSISharing.virtualSharing == controller.getSharedBus()) ||
                    (VirtualSCSISharing.physicalSharing == controller.getSharedBus());
        }

        /**
         * Sizes the table from the type, marks the unit of every device whose controller key
         * equals this controller's, then reserves unit 7.
         */
        private void setUnitNumbers(VirtualDevice[] devices) {

            switch (type) {
                case BUSLOGIC_PARALLEL:
                    unitNumbers = new boolean[16];
                    break;
                case LSI_PARALLEL:
                    unitNumbers = new boolean[16];
                    break;
                case PARAVIRTUAL:
                    unitNumbers = new boolean[16];
                    break;
                case SAS:
                    unitNumbers = new boolean[16];
                    break;
                default:
                    unitNumbers = null;
                    break;
            }

            if (unitNumbers != null) {
                if (devices != null) {
                    for (VirtualDevice device : devices) {
                        Integer controllerKey = device.getControllerKey();
                        if ((controllerKey != null) && (controllerKey.intValue() == controller.getKey()))
                            unitNumbers[device.getUnitNumber().intValue()] = true;
                    }
                }

                unitNumbers[7] = true; // reserved for controller itself
            }
        }

        /**
         * Claims the lowest free unit and marks it, so the next call gets the next one. Returns -1
         * when the table is full or null. Example: with units 0 and 1 taken and 7 reserved,
         * successive calls return 2, 3, 4, 5, 6 and then 8.
         */
        public int getUnitNumber() {

            if (unitNumbers != null) {
                for (int i = 0; i < unitNumbers.length; i++) {
                    if (!unitNumbers[i]) {
                        unitNumbers[i] = true;
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Scans from unit 0 and answers true at the first free slot, but gives up once seven taken
         * slots have been counted. It is therefore true only when one of units 0 to 6 is free, and
         * false when 0 to 6 are all taken even if 8 to 15 are free. In the true case,
         * getUnitNumber then returns that same unit below 7.
         */
        public boolean hasFreeUnitNumber(boolean isLoadBalance) {

            if (unitNumbers != null) {
                int usedCount = 0;
                for (int i = 0; i < unitNumbers.length; i++) {
                    if (!unitNumbers[i])
                        return true;
                    else if (++usedCount >= 7)
                        return false;
                }
            }
            return false;
        }
    }

    /**
     * Indexes every SCSI controller in the array by bus number, each with a unit table built from
     * the same array. A later controller with the same bus number replaces an earlier one in the
     * map.
     */
    public static Map<Integer, Controller> getControllers(VirtualDevice[] devices) {

        Map<Integer, Controller> controllers = new HashMap<Integer, Controller>();

        for (VirtualDevice device : devices) {
            if (device instanceof VirtualSCSIController) {
                VirtualSCSIController vc = (VirtualSCSIController) device;
                controllers.put(vc.getBusNumber(), new Controller(vc, devices));
            }
        }

        return controllers;
    }

    /**
     * Searches linearly by device key and returns null when no controller matches.
     */
    public static Controller getControllerByKey(Collection<Controller> controllers, int key) {

        for (Controller controller : controllers) {
            if (controller.getKey() == key)
                return controller;
        }

        return null;
    }

    /**
     * With a given type, only controllers of that type are considered. With null, it tries SAS
     * first, then each type declared after SAS in ControllerType, stopping at the first match.
     * Types declared before SAS are never tried, and null is returned when nothing fits.
     */
    private static Controller getControllerOptionalType(Map<Integer, Controller> controllers,
            ControllerType controllerType,
            boolean isNeedUnitNumber,
            Boolean isShared,
            boolean isLoadBalance) {

        Controller controller;
        if (controllerType == null) {
            do {
                controllerType = getNextControllerType(controllerType);
                controller = getController(controllers, controllerType, isNeedUnitNumber, isShared, isLoadBalance);
            } while ((controllerType != null) && (controller == null));
        } else
            controller = getController(controllers, controllerType, isNeedUnitNumber, isShared, isLoadBalance);

        return controller;
    }

    /**
     * Returns the first controller, in the map's iteration order, whose type matches. Its sharing
     * must equal isShared unless isShared is null. When a unit number is needed, it must also have
     * a free unit below 7.
     */
    private static Controller getController(Map<Integer, Controller> controllers,
            ControllerType controllerType,
            boolean isNeedUnitNumber,
            Boolean isShared,
            boolean isLoadBalance) {

        for (Controller controller : controllers.values()) {
            // isShared is unboxed for the comparison, so Boolean.TRUE matches only shared
            // controllers and Boolean.FALSE only non-shared ones.
            if (((isShared == null) || (isShared == controller.isShared())) &&
                    (controller.getType() == controllerType) &&
                    (!isNeedUnitNumber || controller.hasFreeUnitNumber(isLoadBalance)))
                return controller;
        }

        return null;
    }

    /**
     * Returns the first device attached at the given controller key and unit number, skipping
     * devices with no controller key or unit; null if there is none.
     */
    public static VirtualDevice getDevice(VirtualDevice[] devices, int controllerKey, int unitNumber) {

        for (VirtualDevice device : devices) {
            Integer deviceControllerKey = device.getControllerKey();
            Integer deviceUnitNumber = device.getUnitNumber();

            if ((deviceControllerKey != null) && (deviceUnitNumber != null) &&
                    (deviceControllerKey.intValue() == controllerKey) &&
                    (deviceUnitNumber.intValue() == unitNumber))
                return device;
        }

        return null;
    }

    /**
     * Steps through ControllerType in declaration order. Null gives SAS, and the last constant
     * gives null, which ends the loop in getControllerOptionalType.
     */
    private static ControllerType getNextControllerType(ControllerType type) {

        if (type == null)
            return ControllerType.SAS;
        else if (type.ordinal() < ControllerType.values().length - 1)
            return ControllerType.values()[type.ordinal() + 1];
        else
            return null;
    }

    /**
     * Adds a non-shared controller for the disk and refuses once four controllers are known. Its
     * type is the disk's, or SAS when the disk has none. Its bus is the disk's controller address
     * when one is set. It goes into the map so later disks in the same call can use it, and its
     * add spec is appended to deviceSpecs before the disk's own entry.
     */
    private Controller createController(
            List<VirtualDeviceConfigSpec> deviceSpecs,
            Map<Integer, Controller> controllers,
            VMwareDiskImpl disk)
            throws VMwareReconfigVMException {

        // The count covers controllers read from the machine plus those created earlier in the
        // same addDisks call.
        if (controllers.size() >= 4) throw new VMwareReconfigVMException(vcenter,
                new RuntimeException("Maximum number of SCSI controllers reached"));

        ControllerType type = disk.getControllerType();
        if (type == null) type = getNextControllerType(null);

        Integer busNumber = null;
        int controllerAddress = disk.getControllerAddress();
        if (controllerAddress != -1) busNumber = new Integer(controllerAddress);

        // Sharing is always false here, so a shared disk placed on this controller goes through
        // the multi-writer check in addDisks.
        Controller controller = new Controller(controllers.values(), type, busNumber, false);
        controllers.put(controller.getBusNumber(), controller);
        deviceSpecs.add(createDeviceConfigSpec(controller.getVirtualDevice(), VirtualDeviceConfigSpecOperation.add, null));

        return controller;
    }

    /**
     * Splits file-backed disks three ways. Disks on any skipped datastore, or whose key maps to
     * null, are queued for removal. Disks whose key maps to a datastore are collected and handed
     * to the single-map updateVmdkDatastore. Disks whose key is absent from the map are left
     * alone.
     */
    @Override
    public void updateVmdkDatastore(Map<Integer, String> keyDatastore, List<String> skippedDatastores)
            throws VMwareCreateSessionException, VMwareReconfigVMException {
        Map<Integer, String> moved = new HashMap<Integer, String>();
        List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            for (VirtualDevice device : getDevices(ctx)) {
                if (!(device instanceof VirtualDisk) || !(device.getBacking() instanceof VirtualDeviceFileBackingInfo)) {
                    continue;
                }
                String fileName = ((VirtualDeviceFileBackingInfo) device.getBacking()).getFileName();
                boolean isSkipped = false;
                if (skippedDatastores != null) {
                    for (String skipped : skippedDatastores) {
                        // A disk path starts with its datastore in brackets, so "[ds1] vm/vm.vmdk"
                        // is skipped when skippedDatastores contains "ds1".
                        isSkipped |= fileName.startsWith("[" + skipped + "]");
                    }
                }
                // Skipping wins over a mapping: a disk on a skipped datastore is removed even if
                // keyDatastore names a new datastore for it.
                if (isSkipped || (keyDatastore.containsKey(device.getKey()) && keyDatastore.get(device.getKey()) == null)) {
                    deviceSpecs.add(createDeviceConfigSpec(device, VirtualDeviceConfigSpecOperation.remove, null));
                } else if (keyDatastore.get(device.getKey()) != null) {
                    moved.put(device.getKey(), keyDatastore.get(device.getKey()));
                }
            }
            setDeviceSpecs(deviceSpecs);
        } catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
        // Runs after this context is closed; the called method opens its own and uses the same
        // cached device list. Its remove/add pairs are queued after the removals above, and only
        // flat VMDK backings are moved there.
        updateVmdkDatastore(moved);
    }

    /**
     * Replaces disks by queuing the removal of every existing disk whose key is in keyDisks, then
     * adding the map's values through addDisks, so all removes come first in the spec. Unit
     * numbers come from the cached device list, where the removed disks' units still count as
     * taken. A new disk therefore reuses such a unit only if it is given one explicitly.
     */
    @Override
    public void updateDisks(Map<Integer, VMwareDisk> keyDisks) throws VMwareCreateSessionException, VMwareReconfigVMException {
        List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();
        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();
            for (VirtualDevice device : getDevices(ctx)) {
                if ((device instanceof VirtualDisk) && keyDisks.containsKey(device.getKey())) {
                    deviceSpecs.add(createDeviceConfigSpec(device, VirtualDeviceConfigSpecOperation.remove, null));
                }
            }
            setDeviceSpecs(deviceSpecs);
        } catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
        addDisks(keyDisks.values().toArray(new VMwareDisk[keyDisks.size()]));
    }

    /**
     * Queues one add entry for each disk that has a file name or a device name; other disks are
     * skipped silently. For each disk it picks a controller, assigns a unit number if none is set,
     * checks sharing and builds an RDM or VMDK backing. The disk's entry follows any controller
     * created for it.
     */
    @Override
    public void addDisks(VMwareDisk[] disks)
            throws VMwareCreateSessionException, VMwareReconfigVMException {

        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();

            List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();

            // Built afresh from the cached device list on each call, so controllers created by an
            // earlier addDisks call on this object are not in this map.
            Map<Integer, Controller> controllers = getControllers(getDevices(ctx));

            for (VMwareDisk idisk : disks) {
                VMwareDiskImpl disk = (VMwareDiskImpl) idisk;

                // check that all required info available in disk
                if ((disk.getFilename() != null) || (disk.getDeviceName() != null)) {

                    // -1 means no unit number was given, so one is taken from the chosen
                    // controller.
                    boolean isNeedUnitNumber = (disk.getUnitNumber() == -1);

                    Boolean isShared = disk.isShared();
                    boolean isSharedMultiWriter = false;
                    boolean isLoadBalance = disk.isLoadBalance();

                    Controller controller = null;

                    // find or create controller for disk (and if necessary unit number)

                    if (disk.getControllerAddress() != -1) {
                        // An explicit controller address is a bus number. If no controller sits on
                        // that bus, a new one is created there with the disk's type.
                        controller = controllers.get(disk.getControllerAddress());
                        if (controller == null) controller = createController(deviceSpecs, controllers, disk);
                    } else {
                        ControllerType type = disk.getControllerType();
                        // Without an address, a matching controller is looked for first. A shared
                        // disk falls back to a non-shared controller, and only after that is a new
                        // controller created. The chosen bus is written back to the disk.
                        controller = getControllerOptionalType(controllers, type, isNeedUnitNumber, isShared, isLoadBalance);
                        if ((controller == null) && (isShared != null) && (isShared == true)) {
                            controller = getControllerOptionalType(controllers, type, isNeedUnitNumber, false, isLoadBalance);
                        }
                        if (controller == null) controller = createController(deviceSpecs, controllers, disk);
                        disk.setControllerAddress(controller.getBusNumber());
                    }

                    // Claims the lowest free unit, which is -1 if the controller is full. Explicit
                    // unit numbers are neither checked against the table nor marked in it.
                    if (isNeedUnitNumber) disk.setUnitNumber(controller.getUnitNumber());

                    // A shared disk on a non-shared controller gets multi-writer sharing on its
                    // backing when vCenter is 6.0 or later. On older versions the call throws
                    // before setDeviceSpecs, so nothing from this call is queued; finally still
                    // closes the context.
                    if ((isShared != null) && isShared && !controller.isShared()) {
                        if (vcenter.isVersionGreaterOrEqual(ctx, 6, 0))
                            isSharedMultiWriter = true;
                        else
                            throw new VMwareReconfigVMException(vcenter,
                                    new RuntimeException("No shared SCSI controller configured"));
                    }

                    // configure disk

                    Object o = null;
                    // Every disk is added. A new file is requested only for a raw mapping that has
                    // no mapping file name.
                    com.vmware.vim25.VirtualDeviceConfigSpecOperation specOp = com.vmware.vim25.VirtualDeviceConfigSpecOperation.add;
                    com.vmware.vim25.VirtualDeviceConfigSpecFileOperation fileOp = null;

                    if (disk.getDeviceName() != null) { // RDM
                        VirtualDiskRawDiskMappingVer1BackingInfo rdm = new VirtualDiskRawDiskMappingVer1BackingInfo();
                        // Raw mappings always use physical compatibility mode.
                        rdm.setCompatibilityMode("physicalMode");
                        rdm.setDeviceName(disk.getDeviceName());
                        rdm.setFileName(disk.getFilename()); // could be blank here - its not a problem
                        if (isSharedMultiWriter) rdm.setSharing(VirtualDiskSharing.sharingMultiWriter.toString());
                        o = rdm;
                        // With a null or empty mapping file name, the create file operation is set
                        // so that the mapping file is made.
                        if ((disk.getFilename() == null) || disk.getFilename().isEmpty()) fileOp = com.vmware.vim25.VirtualDeviceConfigSpecFileOperation.create;
                    } else if (disk.getFilename() != null) { // VMDK
                        VirtualDiskFlatVer2BackingInfo vmdk = new VirtualDiskFlatVer2BackingInfo();
                        // The path is built from datastore and filename as in updateVmdkDatastore.
                        // No file operation is set, so an existing file is attached.
                        vmdk.setFileName(VMwareDiskImpl.newFileName(disk.getDatastore(), disk.getFilename()));
                        String diskMode = disk.getMode();
                        if (diskMode != null)
                            vmdk.setDiskMode(diskMode);
                        else
                            vmdk.setDiskMode("persistent"); // default
                        if (isSharedMultiWriter) vmdk.setSharing(VirtualDiskSharing.sharingMultiWriter.toString());
                        o = vmdk;
                    }

                    VirtualDisk vd = new VirtualDisk();
                    vd.setBacking((VirtualDeviceBackingInfo) o);
                    vd.setCapacityInKB(disk.getCapacityInKB());
                    vd.setControllerKey(controller.getKey());
                    // A negative key marks the disk as new, and the server assigns the real key.
                    vd.setKey(-1);
                    vd.setUnitNumber(disk.getUnitNumber());

                    deviceSpecs.add(createDeviceConfigSpec(vd, specOp, fileOp));
                }
            }

            setDeviceSpecs(deviceSpecs);
        }
        catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Queues removal of each disk found by its controller address (bus number) and unit number
     * among the cached devices. Disks with no controller on that bus, or no device at that unit,
     * are ignored. The destroy flag adds the destroy file operation; otherwise no file operation
     * is set.
     */
    @Override
    public void removeDisks(VMwareDisk[] disks)
            throws VMwareCreateSessionException, VMwareReconfigVMException {

        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();

            List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();

            Map<Integer, Controller> controllers = getControllers(getDevices(ctx));

            for (VMwareDisk disk : disks) {
                Controller controller = controllers.get(disk.getControllerAddress());

                if (controller != null) {
                    VirtualDevice device = getDevice(getDevices(ctx), controller.getKey(), disk.getUnitNumber());
                    if (device != null) {
                        com.vmware.vim25.VirtualDeviceConfigSpecFileOperation fileOp =
                                (disk.isDestroy()) ? com.vmware.vim25.VirtualDeviceConfigSpecFileOperation.destroy : null;
                        deviceSpecs.add(
                                createDeviceConfigSpec(device, com.vmware.vim25.VirtualDeviceConfigSpecOperation.remove, fileOp));
                    }
                }
            }

            setDeviceSpecs(deviceSpecs);
        }
        catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Removes and destroys every flat VMDK whose base backing lies on the given datastore and has
     * a file name matching one of filenames once qualified with the datastore name. Returns the
     * current backing file names of the removed disks, which differ from the matched names when a
     * disk has parent backings. The list is returned before reconfig sends anything.
     */
    @Override
    public List<String> removeDisks(VMwareDatastore datastore, List<String> filenames)
            throws VMwareCreateSessionException, VMwareReconfigVMException {

        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();

            List<String> newFilenames = new ArrayList<String>(filenames.size());
            for (String filename : filenames) {
                String newFileName = VMwareDiskImpl.newFileName(datastore.getName(), filename);
                newFilenames.add(newFileName);
            }

            List<String> toRemove = new ArrayList<String>();

            List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();

            VirtualDevice[] devices = getDevices(ctx);
            for (VirtualDevice device : devices) {
                if (device instanceof VirtualDisk) {
                    VirtualDisk disk = (VirtualDisk) device;
                    VirtualDeviceBackingInfo backing = disk.getBacking();
                    if (backing instanceof VirtualDiskFlatVer2BackingInfo) {
                        VirtualDiskFlatVer2BackingInfo fileBacking = (VirtualDiskFlatVer2BackingInfo) backing;

                        // Follows getParent to the root backing, so disks with child backings are
                        // still matched by their base file.
                        VirtualDiskFlatVer2BackingInfo baseBacking = fileBacking;
                        while (baseBacking.getParent() != null) baseBacking = baseBacking.getParent();

                        // Compares the base backing's datastore reference value with the
                        // datastore's managed object reference.
                        if (baseBacking.getDatastore().getVal().equals(datastore.getMor())) {
                            boolean isMatch = false;

                            for (String filename : newFilenames) {
                                if (baseBacking.getFileName().equalsIgnoreCase(filename)) {
                                    isMatch = true;
                                    break;
                                }
                            }

                            if (isMatch) {
                                deviceSpecs.add(createDeviceConfigSpec(device,
                                        com.vmware.vim25.VirtualDeviceConfigSpecOperation.remove,
                                        com.vmware.vim25.VirtualDeviceConfigSpecFileOperation.destroy));
                                toRemove.add(fileBacking.getFileName());
                            }
                        }
                    }
                }
            }

            setDeviceSpecs(deviceSpecs);

            return toRemove;
        }
        catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /*
     * ------------------------------------------------------------------------------
     * Network / NIC helpers
     * ------------------------------------------------------------------------------
     */

    VirtualDeviceBackingInfo getNicBacking(NetworkInfo network) {

        // Returns a standard network backing named by the network when it is not a cluster
        // network. Otherwise it returns a distributed port backing addressed by port group key and
        // switch UUID.
        if (!network.isCluster()) {

            VirtualEthernetCardNetworkBackingInfo backing = new VirtualEthernetCardNetworkBackingInfo();
            backing.setDeviceName(network.getName());
            return backing;

        }

        DistributedVirtualSwitchPortConnection port = new DistributedVirtualSwitchPortConnection();
        port.setPortgroupKey(network.getPortgroupKey());
        port.setSwitchUuid(network.getSwitchUuid());
        VirtualEthernetCardDistributedVirtualPortBackingInfo backing = new VirtualEthernetCardDistributedVirtualPortBackingInfo();
        backing.setPort(port);
        return backing;
    }

    /**
     * Sets both the current and the power-on connection state of every ethernet card to isEnabled
     * and queues an edit for each. The cached device objects themselves are changed.
     */
    @Override
    public void enableNics(boolean isEnabled) throws VMwareCreateSessionException, VMwareReconfigVMException {

        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();

            List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();

            for (VirtualDevice device : getDevices(ctx)) {

                if (device instanceof VirtualEthernetCard) {
                    VirtualDeviceConnectInfo connectable = device.getConnectable();
                    connectable.setConnected(isEnabled);
                    connectable.setStartConnected(isEnabled);
                    device.setConnectable(connectable);
                    deviceSpecs.add(createDeviceConfigSpec(device, VirtualDeviceConfigSpecOperation.edit, null));
                }

            }

            setDeviceSpecs(deviceSpecs);
        }
        catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Applies the same edit as enableNics, but only to cards whose MAC matches, ignoring case;
     * every matching card is edited. The current and power-on flags are set independently.
     */
    @Override
    public void enableNic(String macAddress, boolean connected, boolean startConnected)
            throws VMwareCreateSessionException, VMwareReconfigVMException {

        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();

            List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();

            for (VirtualDevice device : getDevices(ctx)) {
                if (device instanceof VirtualEthernetCard) {
                    VirtualEthernetCard nic = (VirtualEthernetCard) device;
                    if (nic.getMacAddress().equalsIgnoreCase(macAddress)) {
                        VirtualDeviceConnectInfo connectable = device.getConnectable();
                        connectable.setConnected(connected);
                        connectable.setStartConnected(startConnected);
                        device.setConnectable(connectable);
                        deviceSpecs.add(createDeviceConfigSpec(device, VirtualDeviceConfigSpecOperation.edit, null));
                    }
                }
            }

            setDeviceSpecs(deviceSpecs);
        }
        catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /**
     * Edits the ethernet card with the given device key, where each non-null argument replaces the
     * backing, MAC or address type. Returns false when there is nothing to change, when the card
     * was edited, or when no card has the key. Returns true only when the card's class is exactly
     * VirtualEthernetCard, in which case nothing is queued.
     */
    @Override
    public boolean setNic(int key, NetworkInfo ni, String macAddress, Boolean isAutoMacAddress)
            throws VMwareCreateSessionException, VMwareReconfigVMException {

        if ((ni == null) && (macAddress == null) && (isAutoMacAddress == null)) return false;

        VsphereProvCtx ctx = null;
        try {
            ctx = vcenter.createVsphereProvCtx();

            List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<VirtualDeviceConfigSpec>();

            for (VirtualDevice device : getDevices(ctx)) {
                if (!(device instanceof VirtualEthernetCard) || (device.getKey() != key)) continue;
                if (device.getClass() == VirtualEthernetCard.class) return true; // plain base-type card is left unchanged
                VirtualEthernetCard nic = (VirtualEthernetCard) device;
                if (ni != null) nic.setBacking(getNicBacking(ni));
                if (macAddress != null) nic.setMacAddress(macAddress);
                // Assigned lets the server choose the MAC address; Manual keeps the address set on
                // the card.
                if (isAutoMacAddress != null) nic.setAddressType((isAutoMacAddress) ? "Assigned" : "Manual");
                deviceSpecs.add(createDeviceConfigSpec(nic, VirtualDeviceConfigSpecOperation.edit, null));
                // Only the first card with the key is edited.
                break;
            }

            setDeviceSpecs(deviceSpecs);
            return false;
        }
        catch (XSBException e) {
            throw new VMwareReconfigVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    /*
     * ------------------------------------------------------------------------------
     * Generic helpers
     * ------------------------------------------------------------------------------
     */

    public static String getDiskSharingKey(int busNumber, int unitNumber) {

        // Builds the extra config key for a SCSI disk's sharing setting; for example, bus 1 and
        // unit 3 give "scsi1:3.sharing".
        return "scsi" + busNumber + ":" + unitNumber + ".sharing";
    }
}
