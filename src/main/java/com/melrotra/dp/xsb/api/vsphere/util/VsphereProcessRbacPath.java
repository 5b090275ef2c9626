/*
 * Turns an RBAC path, a slash-separated list of type:id segments, into the vSphere object or RBAC
 * path named by its last segment. Both public methods parse that segment the same way, then switch
 * on its type prefix to the matching provider lookup on the client. The instance method also needs
 * setRbac to be called first. A prefix that matches no enum constant ends in
 * VsphereObjectNotSupportedException.
 */
package com.melrotra.dp.xsb.api.vsphere.util;

import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereObjectNotSupportedException;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;

public class VsphereProcessRbacPath {

	/**
	 * Read only by getVsphereObjectRbacPath, so it must be set before that method is called.
	 */
	private VsphereRbac rbac;
	private static final String FORWARD_SLASH = "/";
	private static final String COLON = ":";

	/**
	 * Constant names are the type prefixes accepted before the colon in a path segment, compared
	 * ignoring case.
	 */
	private enum RbacNotationType {
		VFLD,
		VDC,
		VAPP,
		VCLUSTER,
		VHOST,
		VDS,
		VM,
		VRESPOOL;

		/**
		 * Returns null for a null or unrecognised prefix; the callers turn that null into
		 * VsphereObjectNotSupportedException.
		 */
		private static RbacNotationType fromString(String type) {
			if (type != null) {
				for (RbacNotationType rtype : RbacNotationType.values()) {
					if (type.equalsIgnoreCase(rtype.name())) {
						return rtype;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Keeps the text after the last slash, e.g. "vdc:dc-1/vm:vm-42" gives "vm:vm-42"; split drops
	 * trailing empty strings, so "a/b/" gives "b".
	 */
	private static String getLastVsphereObjectFromRbacPath(String incomingRbacPath) {
		String[] vObjects = incomingRbacPath.split(FORWARD_SLASH);
		return vObjects[vObjects.length - 1];

	}

	private static RbacNotationType getLastVsphereObjectType(String lastObject) {
		String[] vLastObject = lastObject.split(COLON);
		return RbacNotationType.fromString(vLastObject[0]);

	}

	/**
	 * Returns the text between the first and second colon, e.g. "vm:vm-42" gives "vm-42"; a
	 * segment with no colon throws ArrayIndexOutOfBoundsException.
	 */
	private static String getLastVsphereObjectId(String lastObject) {
		String[] vLastObject = lastObject.split(COLON);
		return vLastObject[1];

	}

	/**
	 * Static and needs no rbac; e.g. "vdc:dc-1/vm:vm-42" calls getVmById(vClient, "vm-42").
	 */
	public static Object getVsphereObject(VsphereClient vClient, String incomingRbacPath) {
		String lastVsphereObject = getLastVsphereObjectFromRbacPath(incomingRbacPath);
		// The id is read before the type is checked, so a segment without a colon fails here even
		// if its prefix is unsupported.
		String lastVSphereObjectId = getLastVsphereObjectId(lastVsphereObject);
		RbacNotationType lastVSphereObjectType = getLastVsphereObjectType(lastVsphereObject);
		if (lastVSphereObjectType != null) {
			switch (lastVSphereObjectType) {
			case VFLD:
				return vClient.getVsphereProvider().getFolderById(vClient, lastVSphereObjectId);
			case VDC:
				return vClient.getVsphereProvider().getDatacenterById(vClient, lastVSphereObjectId);
			case VAPP:
				return vClient.getVsphereProvider().getVappById(vClient, lastVSphereObjectId);
			case VCLUSTER:
				return vClient.getVsphereProvider().getClusterById(vClient, lastVSphereObjectId);
			case VHOST:
				return vClient.getVsphereProvider().getHostById(vClient, lastVSphereObjectId);
			case VDS:
				return vClient.getVsphereProvider().getDatastoreById(vClient, lastVSphereObjectId);
			case VM:
				return vClient.getVsphereProvider().getVmById(vClient, lastVSphereObjectId);
			case VRESPOOL:
				return vClient.getVsphereProvider().getRespoolById(vClient, lastVSphereObjectId);
			default:

			}
		}
		// Reached through the empty default or a null type.
		throw new VsphereObjectNotSupportedException();
	}

	/**
	 * Each type passes different arguments to toRbacPath, so the overloads chosen differ per case.
	 */
	public String getVsphereObjectRbacPath(VsphereClient vClient, String vsphereId,
			String incomingRbacPath) {
		String lastVsphereObject = getLastVsphereObjectFromRbacPath(incomingRbacPath);
		String lastVSphereObjectId = getLastVsphereObjectId(lastVsphereObject);
		RbacNotationType lastVSphereObjectType = getLastVsphereObjectType(lastVsphereObject);
		if (lastVSphereObjectType != null) {
			switch (lastVSphereObjectType) {
			case VFLD:
				return rbac.toRbacPath(vClient.getVsphereProvider().getFolderById(vClient,
						lastVSphereObjectId), vsphereId, vClient);
			case VDC:
				return rbac.toRbacPath(vClient.getVsphereProvider().getDatacenterById(vClient,
						lastVSphereObjectId));
			case VAPP:
				return rbac.toRbacPath(vClient.getVsphereProvider().getVappById(vClient,
						lastVSphereObjectId), vClient);
			case VCLUSTER:
				// A cluster is converted through its datacenter id rather than the cluster object
				// itself.
				return rbac.toRbacPath(vClient.getVsphereProvider().getClusterById(vClient,
						lastVSphereObjectId).getDatacenterId(), vClient);
			case VHOST:
				return rbac.toRbacPath(vClient.getVsphereProvider().getHostById(vClient,
						lastVSphereObjectId), vsphereId, vClient);
			case VDS:
				return rbac.toRbacPath(vClient.getVsphereProvider().getDatastoreById(vClient,
						lastVSphereObjectId), vsphereId);
			case VM:
				return rbac.toRbacPath(vClient.getVsphereProvider().getVmById(vClient,
						lastVSphereObjectId), vsphereId, vClient);
			case VRESPOOL:
				// Resource pools ignore the parsed id and build the path from vsphereId alone.
				return rbac.getRbacPath(vsphereId);
			default:

			}
		}
		throw new VsphereObjectNotSupportedException();
	}

	public VsphereRbac getRbac() {
		return rbac;
	}

	public void setRbac(VsphereRbac rbac) {
		this.rbac = rbac;
	}

}
