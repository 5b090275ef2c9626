/*
 * Wraps one vSphere datacenter, keeping its name and managed object reference, and runs folder
 * creation, disk UUID reset and file moves against it through the owning vCenter's client. Each
 * operation opens a provisioning context from the vCenter and makes one client call. It turns any
 * XSBException into an operation-specific exception that carries the affected path, and closes the
 * context in a finally block so it is released on success and failure alike.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateFolderException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMoveFileException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareSetVmdkUuidException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;

public class VMwareDatacenterImpl implements VMwareDatacenter {

	private VMwareVCenterImpl vcenter;
	private String name;
	/**
	 * The name and mor values are copied once from the VsphereDatacenter at construction and are
	 * never refreshed afterwards.
	 */
	private String mor;

	public VMwareDatacenterImpl(VMwareVCenterImpl vcenter,
			VsphereDatacenter datacenter) {
		super();
		this.vcenter = vcenter;
		this.name = datacenter.getName();
		this.mor = datacenter.getMor();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getMor() {
		return mor;
	}

	@Override
	public VMwareFolder createVMFolder(String path)
			throws VMwareCreateSessionException, VMwareCreateFolderException {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			// The folder is created by datacenter name rather than MOR, and the client's result is
			// wrapped with the same vcenter instance.
			return new VMwareFolderImpl(vcenter, vcenter.getClient()
					.createVMFolder(ctx, this.getName(), path));
		} catch (XSBException e) {
			throw new VMwareCreateFolderException(vcenter, e,  path);
		} finally {
			// The ctx variable stays null if createVsphereProvCtx throws, and that null is still
			// handed to closeVsphereProvCtx.
			vcenter.closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public String setNewUuidForVmdk(VMwareDisk vd)
			throws VMwareCreateSessionException, VMwareSetVmdkUuidException {
		// Without a datastore or base filename no path can be built, so null is returned and no
		// session is opened.
		if (vd.getDatastore() == null || vd.getBaseFilename() == null)
			return null;
		VsphereProvCtx ctx = null;
		// The full path is built before the try block so that the wrapped exception can report it.
		final String fullpath = VMwareDiskImpl.newFileName(vd.getDatastore(),
				vd.getBaseFilename());

		try {
			ctx = vcenter.createVsphereProvCtx();
			// Unlike createVMFolder, this call identifies the datacenter by its MOR, and the
			// client's string result is returned as is.
			return vcenter.getClient().setNewUuidForVmdk(ctx, getMor(),
					fullpath);
		} catch (final XSBException e) {
			throw new VMwareSetVmdkUuidException(vcenter, e, fullpath);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}

	@Override
	public void moveFile(VMwareDatastore datastore, String sourcePath,
			String destPath, Boolean force) throws VMwareCreateSessionException, VMwareMoveFileException {
		VsphereProvCtx ctx = null;
		try {
			// With a datastore, both paths are qualified by its name through
			// VMwareDiskImpl.newFileName; with null they are passed on exactly as given.
			if (datastore != null) {
				sourcePath = VMwareDiskImpl.newFileName(datastore.getName(), sourcePath);
				destPath = VMwareDiskImpl.newFileName(datastore.getName(), destPath);
			}
			ctx = vcenter.createVsphereProvCtx();
			vcenter.getClient().moveFile(ctx, getMor(), sourcePath, destPath, force);
		} catch (XSBException e) {
			// The exception reports the qualified paths, because the parameters were reassigned
			// above.
			throw new VMwareMoveFileException(vcenter, e, sourcePath, destPath);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}
}
