/*
 * Wraps one vSphere virtual machine for the VMGuest interface. It flattens the snapshot tree,
 * lists virtual disks and looks them up by label, groups the VM's files by kind from its file
 * layout, and lists the datastores it uses. The name is read once, when the object is built.
 * Datastore lookup failures are converted by ViApiUtilities, logged with a message from msgRes,
 * and rethrown.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.val.VMDatastore;
import com.melrotra.dp.xsb.val.VMDisk;
import com.melrotra.dp.xsb.val.VMGuest;
import com.melrotra.dp.xsb.val.VMGuestFileInfo;
import com.melrotra.dp.xsb.val.VMGuestFileInfo.VMGUEST_FILEINFO_TYPE;
import com.melrotra.dp.xsb.val.VMGuestInfo;
import com.melrotra.dp.xsb.val.VMSnapshot;
import com.melrotra.dp.xsb.val.vmware.messages.LogMessages;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualMachineFileLayout;
import com.vmware.vim25.VirtualMachineFileLayoutDiskLayout;
import com.vmware.vim25.VirtualMachineFileLayoutSnapshotLayout;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public class VMGuestImpl implements VMGuest {
	private static final Logger logger = LoggerFactory.getLogger(VMGuestImpl.class);

	private MessageSource msgRes;
	private VirtualMachine vm;
	private String name;

	public VMGuestImpl(VirtualMachine vm, MessageSource msgRes) {
		this.vm = vm;
		this.msgRes = msgRes;
		// The name is cached here, so later renames of the VM are not seen by getName.
		this.name = this.vm.getName();
	}

	public void setMsgRes(MessageSource msgRes) {
		this.msgRes = msgRes;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public VMSnapshot[] getSnapshots() {
		VirtualMachineSnapshotInfo snapInfo = vm.getSnapshot();
		ArrayList<VMSnapshot> snapshots = new ArrayList<VMSnapshot>();
		// A VM with no snapshot info gives an empty array.
		if (snapInfo != null) {
			VirtualMachineSnapshotTree[] snapTree = snapInfo
					.getRootSnapshotList();
			traverseSnapshotNames(snapTree, snapshots);
		}
		return snapshots.toArray(new VMSnapshot[snapshots.size()]);
	}

	private VMSnapshot createVMSnapshotImpl(VirtualMachineSnapshotTree node) {
		VMSnapshotImpl snapshotImpl = new VMSnapshotImpl();
		snapshotImpl.setName(node.getName());
		// The numeric snapshot id is narrowed to an int, and the creation time is stored as epoch
		// milliseconds.
		snapshotImpl.setSnapshotID(node.getId().intValue());
		snapshotImpl.setCreateUTC(node.getCreateTime().getTimeInMillis());
		snapshotImpl.setComment(node.getDescription());
		return snapshotImpl;
	}

	/**
	 * Depth-first walk in which each node is added before its children. For a root A whose
	 * children are B and C, where B has a child D, the list becomes A, B, D, C.
	 */
	private void traverseSnapshotNames(VirtualMachineSnapshotTree[] tree,
			List<VMSnapshot> snapshotList) {

		for (int i = 0; tree != null && i < tree.length; i++) {
			snapshotList.add(createVMSnapshotImpl(tree[i]));
			VirtualMachineSnapshotTree[] childTree = tree[i]
					.getChildSnapshotList();
			if (childTree != null && childTree.length > 0) {
				traverseSnapshotNames(childTree, snapshotList);
			}
		}
	}

	@Override
	public VMDisk[] getDisks() {
		VirtualDevice[] devices = vm.getConfig().getHardware().getDevice();
		// A VM without a device list gives an empty array; non-disk devices such as controllers or
		// NICs are skipped below.
		if(devices == null) {
			return new VMDisk[0];
		}
		ArrayList<VMDisk> disks = new ArrayList<VMDisk>();
		for (VirtualDevice device : devices) {
			if (device instanceof VirtualDisk) {
				VirtualDisk vd = (VirtualDisk) device;
				VMDiskImpl vdiskImpl = new VMDiskImpl(vd);
				vdiskImpl.setName(vd.getDeviceInfo().getLabel());
				vdiskImpl.setType(vd.getDeviceInfo().getDynamicType());
				// Capacity is turned from KB into bytes: 2,097,152 KB gives 2,147,483,648 bytes.
				vdiskImpl.setSize(vd.getCapacityInKB() * 1024);
				disks.add(vdiskImpl);
			}
		}
		return disks.toArray(new VMDisk[disks.size()]);
	}

	@Override
	public VMDisk getDisk(String diskName) {
		VMDisk[] vmDisks = getDisks();
		if(vmDisks != null) {
			for(VMDisk vDisk: vmDisks) {
				if(vDisk.getName().equalsIgnoreCase(diskName)) {
					return vDisk;
				}
			}
		}
		// When nothing matches, an info message naming the disk and the VM is logged and null is
		// returned, not an exception.
		logger.info(msgRes.getMessage(
				LogMessages.VAL_VMWARE_QUERY_FOR_SPECIFIC_DISK_FAILED.name(),
				new Object[] { diskName, getName() }, XSBEnv.getLogLocale()));
		return null;
	}

	@Override
	public VMGuestInfo getGuestInfo() {
		// The guest info is built from the disk files only, with one group per virtual disk.
		return new VMGuestInfoImpl(vm, getFileInfo(VMGuestFileInfo.VMGUEST_FILEINFO_TYPE.DISKFILE));
	}

	public String getUuid() {
        return this.vm.getConfig().getUuid();
    }

	@Override
	public VMGuestFileInfo[] getFileInfo(VMGUEST_FILEINFO_TYPE fileType) {
		// Swap and log files give one group each, disk and snapshot files give one group per disk
		// or snapshot, and any other type gives an empty array.
		VirtualMachineFileLayout layout = this.vm.getLayout();
		List<VMGuestFileInfo> fileList = new ArrayList<VMGuestFileInfo>();
		if (fileType.equals(VMGUEST_FILEINFO_TYPE.SWAPFILE)) {
			VMGuestFileInfoImpl guestFileInfo = new VMGuestFileInfoImpl(fileType);
			guestFileInfo.setFileNames(new String[] { layout.getSwapFile() });
			fileList.add(guestFileInfo);
		} else if (fileType.equals(VMGUEST_FILEINFO_TYPE.DISKFILE)) {
			VirtualMachineFileLayoutDiskLayout[] diskLayout = layout.getDisk();
			if (diskLayout != null) {
				for (VirtualMachineFileLayoutDiskLayout dLayout : diskLayout) {
					VMGuestFileInfoImpl guestFileInfo = new VMGuestFileInfoImpl(fileType);
					guestFileInfo.setFileNames(dLayout.getDiskFile());
					fileList.add(guestFileInfo);
				}
			}
		} else if (fileType.equals(VMGUEST_FILEINFO_TYPE.SNAPSHOTFILE)) {
			VirtualMachineFileLayoutSnapshotLayout[] snapLayout = layout.getSnapshot();
			if (snapLayout != null) {
				for (VirtualMachineFileLayoutSnapshotLayout snap : snapLayout) {
					VMGuestFileInfoImpl guestFileInfo = new VMGuestFileInfoImpl(fileType);
					guestFileInfo.setFileNames(snap.getSnapshotFile());
					fileList.add(guestFileInfo);
				}
			}
		} else if (fileType.equals(VMGUEST_FILEINFO_TYPE.LOGFILE)) {
			VMGuestFileInfoImpl guestFileInfo = new VMGuestFileInfoImpl(fileType);
			guestFileInfo.setFileNames(layout.getLogFile());
			fileList.add(guestFileInfo);
		}
		return fileList.toArray(new VMGuestFileInfo[fileList.size()]);
	}

	@Override
	public VMDatastore[] getVMDatastores() {
		Datastore[] ds = null;
		try {
			ds = this.vm.getDatastores();
        } catch (Exception e) {
			// The exception is converted before logging, so both the log entry and the caller get
			// the same converted exception.
			XSBException exp = ViApiUtilities.getSpecificException(e);
            logger.error(msgRes.getMessage(LogMessages.VAL_VMWARE_QUERY_FOR_DATASTORE_FAILED.name(), 
					new Object[]{getName()}, XSBEnv.getLogLocale()), exp);
			throw exp;
        }

		return ViApiUtilities.getVMDatastoreObjects(ds, this.msgRes);
	}

}
