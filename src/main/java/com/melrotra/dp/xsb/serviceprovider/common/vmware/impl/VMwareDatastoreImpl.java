/*
 * Wraps one vSphere datastore; the constructor snapshots its name, MOR and kind from a
 * VsphereDatastore, and for VMFS also the volume UUID and the disk names behind its extents. The
 * remaining methods query or change the datastore on the server through the owning vCenter's
 * client. Each opens a provisioning context, makes one call, wraps any XSBException in an
 * operation-specific exception and closes the context in finally. Only rename writes back to the
 * cached state, replacing name after the server call succeeds.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.vmware.vim25.mo.HostSystem;
import java.util.HashSet;
import java.util.Set;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMakeDatastoreDirectoryException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRenameObjectException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.VmfsDatastoreInfo;

import java.util.ArrayList;
import java.util.List;

public class VMwareDatastoreImpl implements VMwareDatastore {
	VMwareVCenterImpl vcenter;
	String name;
	Type type;
	String vmfsUuid;
	String mor;
	/**
	 * Filled only for VMFS datastores; the list stays empty for NFS and for any other kind.
	 */
	List<String> diskNames = new ArrayList<String>();
	private VsphereDatastore datastore;

	public VMwareDatastoreImpl(VMwareVCenterImpl vcenter,
			VsphereDatastore datastore) {
		super();
		this.vcenter = vcenter;
		this.datastore = datastore;
		this.name = datastore.getName();
		this.mor = datastore.getMor();
		DatastoreInfo info = datastore.getInfo();
		// The type is chosen from the runtime class of the info: NasDatastoreInfo gives NFS,
		// VmfsDatastoreInfo gives VMFS, and any other info leaves both type and vmfsUuid null.
		if (info instanceof NasDatastoreInfo)
			this.type = Type.NFS;
		else if (info instanceof VmfsDatastoreInfo) {
			this.type = Type.VMFS;
			VmfsDatastoreInfo vmfsInfo = (VmfsDatastoreInfo) info;
			this.vmfsUuid = vmfsInfo.getVmfs().getUuid();
			// One disk name is added per extent with no deduplication, so a volume spanning two
			// partitions of the same disk lists that disk twice.
			for (HostScsiDiskPartition extent : vmfsInfo.getVmfs().getExtent())
				diskNames.add(extent.getDiskName());
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public String getVmfsUuid() {
		return vmfsUuid;
	}

	@Override
	public String getMor() {
		return mor;
	}

	@Override
	public String[] getDiskNames() {
		// Copies into a newly allocated array, so callers cannot change the cached list through
		// the result.
		return diskNames.toArray(new String[diskNames.size()]);
	}

	@Override
	public VsphereDatastore getVsphereDatastore() {
		return this.datastore;
	}

	@Override
	public Set<String> getMountHostMors() throws VMwareCreateSessionException, VMwareGetDatastoreException {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			Set<String> mors = new HashSet<String>();
			// Hosts are reduced to their MOR values in a HashSet, so duplicates collapse and the
			// order is not kept.
			for (HostSystem host : vcenter.getClient().getDatastoreMountedHosts(ctx, this.mor)) {
				mors.add(host.getMOR().getVal());
			}
			return mors;
		} catch (XSBException e) {
			throw new VMwareGetDatastoreException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public void makeDirectory(VMwareDatacenter datacenter, String dsPath) throws VMwareCreateSessionException,
			VMwareMakeDatastoreDirectoryException {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			// The directory is made in the context of the given datacenter's MOR; this datastore's
			// own MOR is not passed, and dsPath goes through as given.
			vcenter.getClient().makeDirectory(ctx, datacenter.getMor(), dsPath);
		} catch (XSBException e) {
			throw new VMwareMakeDatastoreDirectoryException(vcenter, e, dsPath);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public void rename(String name) throws VMwareCreateSessionException,
			VMwareRenameObjectException {
		VsphereProvCtx ctx = null;

		try {
			ctx = vcenter.createVsphereProvCtx();
			vcenter.getClient().renameDatastore(ctx, this.mor, name);
			// The name is assigned only after renameDatastore returns, so a failed rename leaves
			// the cached name unchanged.
			this.name = name;
		} catch (XSBException e) {
			throw new VMwareRenameObjectException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}

	}

	@Override
	public void updateVirtualMachineFiles(String[] mors, String[] oldPaths)
			throws VMwareCreateSessionException, VMwareReconfigVMException {
		VsphereProvCtx ctx = null;

		try {
			ctx = vcenter.createVsphereProvCtx();
			// Both arrays are passed through unchecked, together with this datastore's MOR.
			vcenter.getClient().updateVirtualMachineFiles(ctx, this.mor, mors,
					oldPaths);
		} catch (XSBException e) {
			throw new VMwareReconfigVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}
}
