package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;

/**
 * The Class SnapshotResourceAssembler.
 */
public class SnapshotResourceAssembler {

	/**
	 * Assembles an Snapshot resource representation of the specified vsphere sanpshot.
	 *
	 * @param snap
	 *            the snapshot.
	 * @param vsphereId
	 *            the vsphere id.
	 * @param vmId
	 *            id of the VM to which this snapshot is a part of.
	 * @param queryOptions
	 *            query options.
	 * @param rbacPath
	 *            the rbac path of the snapshot.
	 * @return the snapshot resource.
	 */
	public SnapshotResource toResource(VsphereSnapshot snap, String vsphereId, String vmId,
			BaseQueryOptions queryOptions, String rbacPath) {
		// The detail subtype is built here but returned as a SnapshotResource.
		SnapshotDetailResource resource = ResourceUtility.buildResourceFromDomainObject(snap, SnapshotDetailResource.class);

		// snapshotId is set explicitly from getId, and the links below use this same value.
		String snapId = snap.getId();
		resource.setSnapshotId(snapId);
		resource.setVsphereId(vsphereId);
		// The rbac path is stored as given, including null. No fallback is computed here.
		resource.setRbacPath(rbacPath);

		// build the links
		SnapshotResourceLinks links = new SnapshotResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, vmId, snapId, queryOptions);
		resource.setLinks(links);
		return resource;
	}
}
