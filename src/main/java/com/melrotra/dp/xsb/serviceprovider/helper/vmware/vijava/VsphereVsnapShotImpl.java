/*
 * Turns VM snapshot tree nodes into VsphereVsnapShot values. The constructor only stores the
 * session and message source from the context; conversion is static and takes the session as an
 * argument.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.vmware.vim25.VirtualMachineSnapshotTree;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of VsphereVsnapShotImpl
 *
 */
public class VsphereVsnapShotImpl {

	private static final Logger logger = LoggerFactory.getLogger(VsphereVsnapShotImpl.class);	
	private EnumMessageSource msgRes;
		
	/*** Instance of Vsphere provCtx */
	VsphereProvCtx ctx = null;	
	
	/*** Instance of Vsphere session */
	private VsphereSessionImpl session = null;		
	
	public VsphereVsnapShotImpl(VsphereProvCtx ctx) {
		this.ctx = ctx;
		session = (VsphereSessionImpl)ctx.getSession();
		msgRes = ctx.getMessageSource();
	}		
	
	
		
	/**
	 * Converts a snapshot tree node into a VsphereVsnapShot; primary key is <uuid>.<snapshot id>.
	 */
	static VsphereVsnapShot convertVirtualMachineSnapshotTreetoVsphereVsphereVsnapShot(VsphereSessionImpl session, VirtualMachineSnapshotTree node, Integer parentId, String uuid, Long rbacId) {
		VsphereVsnapShot snapshot = new VsphereVsnapShot();
		snapshot.setName(node.getName());
		snapshot.setInfo(node);
		snapshot.setParentId(parentId);
		snapshot.setHost(session.getHostName());	
		// node.getCreateTime() must be non-null; its time is kept in milliseconds before the
		// create time, VM and snapshot references are cleared on the stored info.
		snapshot.setSnapCreationTime(node.getCreateTime().getTimeInMillis());
		snapshot.getInfo().setCreateTime(null);
		snapshot.getInfo().setVm(null);		
		snapshot.getInfo().setSnapshot(null);
		String parentIdString =  "##GUID##";
		if (null != parentId) {
			parentIdString += parentId;
		}
		// Example: uuid u1 and node id 3 give primary key u1.3.
		String pk = uuid + "." + node.getId();
		snapshot.setPrimaryKey(pk);	
		snapshot.setRbacPathId(rbacId);
		return snapshot;		
	}	
}
