/*
 * Represents one virtual disk of a guest, holding values set through its setters together with the
 * underlying VirtualDisk. getDiskInfo reads that disk's backing to report the backing file, the
 * datastore name and raw device mapping details.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMDisk;
import com.melrotra.dp.xsb.val.VMDiskInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;

public class VMDiskImpl implements VMDisk {
	/**
	 * Each of these holds only what a caller sets and defaults to null or 0; the size set by
	 * VMGuestImpl.getDisks is in bytes.
	 */
	private String name;
	private long size;
	private long provisionedSize;
	private long modifiedTime;
	private String type;
	/**
	 * Read only by getDiskInfo, so the backing is inspected afresh on every call.
	 */
	private VirtualDisk vDisk;

	public VMDiskImpl(VirtualDisk vDisk) {
		this.vDisk = vDisk;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setProvisionedSize(long size) {
		this.provisionedSize = size;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public long getModifiedTime() {
		return modifiedTime;
	}

	@Override
	public long getProvisionedSize() {
		return provisionedSize;
	}

	@Override
	public VMDiskInfo getDiskInfo() {
		VMDiskInfoImpl vmDiskInfo = new VMDiskInfoImpl();
		// The two backing checks are separate, so a backing that is both types fills both sets of
		// fields.
		if (vDisk.getBacking() instanceof VirtualDeviceFileBackingInfo) {
			VirtualDeviceFileBackingInfo vFile = (VirtualDeviceFileBackingInfo) vDisk
					.getBacking();
			String bfn = vFile.getFileName();
			vmDiskInfo.setBackingFileName(bfn);
			// The datastore name is the text between the first '[' and the last ']': "[ds1]
			// vm/vm.vmdk" gives "ds1".
			if(bfn != null && bfn.length() > 2) {
				vmDiskInfo.setDataStoreName(bfn.substring(bfn.indexOf('[')+1, bfn.lastIndexOf(']')));
			}
		}
		// Raw device mapping backings add the compatibility mode, LUN UUID, device name and disk
		// mode.
		if (vDisk.getBacking() instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
			VirtualDiskRawDiskMappingVer1BackingInfo rdmBackingInfo = (VirtualDiskRawDiskMappingVer1BackingInfo) vDisk
					.getBacking();
			vmDiskInfo.setCompatibilityMode(rdmBackingInfo
					.getCompatibilityMode());
			vmDiskInfo.setLunUUID(rdmBackingInfo.getLunUuid());
			vmDiskInfo.setDeviceName(rdmBackingInfo.getDeviceName());
			vmDiskInfo.setDeviceMode(rdmBackingInfo.getDiskMode());
		}
		return vmDiskInfo;
	}
}
