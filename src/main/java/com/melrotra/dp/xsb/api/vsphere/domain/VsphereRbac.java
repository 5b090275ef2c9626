/*
 * Checks a principal's access to vSphere resources by turning each resource into an RBAC path
 * string and asking the injected authorization library about one or more permissions on that path.
 * Registered instances get paths from the two MessageFormat templates and their site and instance
 * ids. Objects inside an instance get paths from the injected path provider: datacenters, folders,
 * contents, VMs, hosts, datastores and vApps. Clusters and networks are judged by their
 * datacenter, and disks, snapshots and vnics by their VM. The "ById" methods resolve the object
 * through the client's provider and throw a not-found exception on null before any authorization
 * happens; "assert" methods throw an authorization exception where "has" methods return false. The
 * collaborators are set through autowired setters and must be present before any check runs, and
 * the optional maps passed in are caller-owned per-call caches that these methods fill.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereObjectNotFoundException;
import com.melrotra.dp.xsb.api.vsphere.util.Constants;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereObjectsExtendedRbacPathProvider;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereProcessRbacPath;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * USE THIS CLASS TO HANDLE RBAC MATTERS.
 */
@Component
public class VsphereRbac {
	/**
	 * Permission names checked against RBAC paths. Wherever an array of them is passed, the loops
	 * below stop at the first one granted, so holding any single entry is enough.
	 */
	public static final String PERM_REGISTER = "vmware.register";
	public static final String PERM_VIEW = "vmware.view";
	public static final String PERM_EDIT = "vmware.edit";
	public static final String PERM_DEREGISTER = "vmware.deregister";
	public static final String PERM_LIMITED = "system.limitedview";

	/**
	 * {0,number,#} prints the site id without grouping separators, so site id 1234 becomes "1234"
	 * and not "1,234". Both placeholders take the same argument; site id 3 yields
	 * "site:0/site:3/site.all.vmware:3".
	 */
	public static final String VSPHERE_PARENT_PATH_FMT = "site:0/site:{0,number,#}/site.all.vmware:{0,number,#}";
	/**
	 * Extends the parent path with the instance segment; site id 3 and vSphere id 12 give
	 * "site:0/site:3/site.all.vmware:3/vmware:12".
	 */
	public static final String VSPHERE_PATH_FMT = "site:0/site:{0,number,#}/site.all.vmware:{0,number,#}/vmware:{1,number,#}";

	public static final String[] DATACENTER_POST_PERMS = { PERM_EDIT };
	public static final String[] DATACENTER_PUT_PERMS = { PERM_EDIT };
	public static final String[] DATACENTER_DEL_PERMS = { PERM_EDIT };
	/**
	 * Datacenter reads accept either full view or limited view. Clusters and networks are also
	 * checked with this array against their datacenter.
	 */
	public static final String[] DATACENTER_GET_PERMS = { PERM_VIEW, PERM_LIMITED };

	public static final String[] FOLDER_GET_PERMS = { PERM_VIEW, PERM_LIMITED };

	/**
	 * VM reads, and through them disk, snapshot and vnic reads, accept only full view, while
	 * datastores below also require it.
	 */
	public static final String[] VM_GET_PERMS = { PERM_VIEW };

	public static final String[] DATASTORE_GET_PERMS = { PERM_VIEW };

	public static final String[] VAPP_GET_PERMS = { PERM_VIEW, PERM_LIMITED };

	public static final String[] HOST_GET_PERMS = { PERM_VIEW, PERM_LIMITED };

	/*
	 * Generate RBAC path from site and vsphere instance identifiers.
	 */
	public String getRbacPath(long siteId, long vsphereId) {
		// MessageFormat boxes the two longs and applies the number pattern from the template.
		return MessageFormat.format(VSPHERE_PATH_FMT, siteId, vsphereId);
	}

	/*
	 * Generate RBAC path for vsphere instances themselves NOT INDIVIDUAL
	 * VSPHERE OBJECTS
	 */
	public String getParentRbacPath(long siteId) {
		return MessageFormat.format(VSPHERE_PARENT_PATH_FMT, siteId);
	}

	/*
	 * Generate RBAC path from vsphere instance.
	 */
	public String getRbacPath(Vsphere vsphere) {
		// Both ids go through Integer.valueOf and then reach the long overload by unboxing and
		// widening.
		return getRbacPath(Integer.valueOf(vsphere.getSiteId()),
				Integer.valueOf(vsphere.getId()));
	}

	/**
	 * Builds paths for objects inside a vSphere instance; injected by setObjectPathProvider.
	 */
	private VsphereObjectsExtendedRbacPathProvider objectPathProvider;

	public String getRbacPath(String datacenterId, String pathProperty) {
		// Returns null without calling the provider when either argument is null, empty or equal
		// to Constants.UNKNOWN ignoring case. toRbacPath(VsphereDatacenter) relies on this null
		// when a datacenter lacks a usable "path" property.
		if (isNotValue(datacenterId) || isNotValue(pathProperty))
			return null;
		return objectPathProvider.getVsphereDatacenterPath(datacenterId,
				pathProperty);
	}

	public String getRbacPathFolder(String vsphereId,
			VsphereFolder vsphereFolder, VsphereClient vClient) {
		// The two-argument isNotValue is true for any client that has a catalog provider, so
		// catalog clients always get null here whatever the id. vClient must be non-null because
		// that check dereferences it.
		if (isNotValue(vsphereId, vClient) || null == vsphereFolder) {
			return null;
		}
		return objectPathProvider.getVsphereFolderAndContentPath(vsphereId,
				vsphereFolder);
	}

	public String getRbacPathVm(VsphereVm vsphereVm, String vsphereId,
			VsphereClient vClient) {
		// Same guards as the folder variant. The VM path takes the vsphereId passed in, not the
		// one stored on the VM.
		if (isNotValue(vsphereId, vClient) || null == vsphereVm) {
			return null;
		}
		return objectPathProvider.getVsphereVmPath(vsphereId, vsphereVm);
	}

	public String getRbacPathContents(String vsphereId,
			VsphereContent vsphereContent, VsphereClient vClient) {
		// Contents share the folder path builder, so a content object and a folder are given paths
		// by the same provider method.
		if (isNotValue(vsphereId, vClient) || null == vsphereContent)
			return null;

		return objectPathProvider.getVsphereFolderAndContentPath(vsphereId,
				vsphereContent);
	}

	public String getRbacPathHost(String vsphereId, VsphereHost vsphereHost,
			VsphereClient vClient) {
		// Same catalog, id and null guards as the other object path builders before asking the
		// provider for the host path.
		if (isNotValue(vsphereId, vClient) || null == vsphereHost)
			return null;

		return objectPathProvider.getVsphereHostPath(vsphereId, vsphereHost);
	}

	/*
	 * Generate RBAC path from vsphere entity id.
	 */
	public String getRbacPath(String vsphereId) {
		// An invalid id returns null before the store is read, so callers must handle a null path.
		if (isNotValue(vsphereId))
			return null;

		return getRbacPath(vsphereStore.read(vsphereId));
	}

	/*
	 * Query for a specific vsphere from the local cache. If the vsphere
	 * requested is not in the cache it will be added for later usage.
	 */
	public String getRbacPath(String vsphereId, Map<String, Vsphere> localCache) {
		// The caller's map is filled on a miss, so each id is read from the store at most once for
		// as long as the caller keeps the map. A key already present is trusted as-is.
		if (localCache.containsKey(vsphereId)) {
			return getRbacPath(localCache.get(vsphereId));
		}
		// load from the store
		Vsphere vsphere = vsphereStore.read(vsphereId);
		// add to cache for further usages
		localCache.put(vsphereId, vsphere);
		return getRbacPath(vsphere);
	}

	/*
	 * Generate RBAC path from vsphere DTO.
	 */
	private String getRbacPath(VsphereDTO vsphere) {
		// The DTO's id is a boxed number converted with longValue, while the site id goes through
		// Integer.valueOf as in the Vsphere overload.
		return getRbacPath(Integer.valueOf(vsphere.getSiteId()),
				vsphere.getId().longValue());
	}

	/*
	 * Asserts the required permission for vsphere object.
	 */
	public void assertPermission(Vsphere vsphere, String permission) {
		// Any denial surfaces as whatever exception authorizationLib.assertPermission throws.
		authorizationLib.assertPermission(getRbacPath(vsphere), permission);
	}

	public void assertPermission(String vsphereId, String permission) {
		authorizationLib.assertPermission(getRbacPath(vsphereId), permission);
	}

	/**
	 * Turns the throwing check into a boolean by catching only XSBAuthorizationException; any
	 * other exception from path building or the library still propagates.
	 */
	public boolean hasPermission(Vsphere vsphere, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(vsphere), permission);
			return true;
		} catch (XSBAuthorizationException e) {
			return false;
		}
	}

	/**
	 * Same catch-to-boolean approach, with the path resolved through the store by id first.
	 */
	public boolean hasPermission(String vsphereId, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(vsphereId),
					permission);
			return true;
		} catch (XSBAuthorizationException e) {
			return false;
		}
	}

	/**
	 * Passes on the first granted permission. An empty array skips the loop and always throws.
	 */
	public void assertPermission(Vsphere vsphere, String[] permissions) {
		for (String p : permissions) {
			if (hasPermission(vsphere, p))
				return;
		}
		throw new XSBAuthorizationException();
	}

	/**
	 * Returns false for an empty array, since no permission can match.
	 */
	public boolean hasPermission(Vsphere vsphere, String[] permissions) {
		for (String p : permissions) {
			if (hasPermission(vsphere, p))
				return true;
		}
		return false;
	}

	/*
	 * Checks whether the user has permission or not for a vsphere datacenter
	 * object
	 */

	public boolean hasPermission(VsphereDatacenter vsphereDatacenter,
			String permission) {
		// Builds the path from the datacenter id and its "path" property cast to String. Unlike
		// toRbacPath, this does not consult a precomputed "rbacPath" property, and it applies no
		// null or UNKNOWN guard.
		return authorizationLib.hasPermission(
				objectPathProvider.getVsphereDatacenterPath(
						vsphereDatacenter.getId(),
						(String) vsphereDatacenter.getProperties().get("path")),
				permission);
	}

	/*
	 * Checks whether the user has permission or not for a vsphere datacenter
	 * object
	 */
	public boolean hasPermission(VsphereDatacenter vsphereDatacenter,
			String[] permissions) {
		for (String p : permissions) {
			if (hasPermission(vsphereDatacenter, p))
				return true;
		}
		return false;
	}

	/*
	 * Checks whether the user has permission or not for a vsphere datacenter
	 * object
	 */
	public void assertPermission(VsphereDatacenter vsphereDatacenter,
			String permission) {
		// Wraps the single permission so both datacenter asserts share one loop.
		assertPermission(vsphereDatacenter, new String[] { permission });
	}

	/*
	 * Checks whether the user has permission or not for a vsphere datacenter
	 * object. Only one permission should be satisfied.
	 */
	public void assertPermission(VsphereDatacenter vsphereDatacenter,
			String[] permissions) {
		// An empty permissions array throws immediately.
		for (String p : permissions) {
			if (hasPermission(vsphereDatacenter, p))
				return;
		}
		throw new XSBAuthorizationException();
	}

	public void assertPermissionByVsphereDatacenterId(
			String vsphereDatacenterId, String[] permissions,
			VsphereClient vClient) {
		// The datacenter is fetched from the provider on every call; use
		// hasPermissionByVsphereDatacenterId with a map when checking many ids.
		VsphereDatacenter vsphereDatacenter = getVsphereDatacenter(
				vsphereDatacenterId, vClient);
		assertPermission(vsphereDatacenter, permissions);
	}

	public boolean hasPermissionByVsphereDatacenterId(String vsphereDatacenterId,
			String[] permissions, VsphereClient vClient,
			Map<String, Boolean> localCache) {
		// The cache key is only the datacenter id, so one map must not be reused with different
		// permission arrays. Otherwise a result computed for one set would be returned for
		// another.
		Boolean result = false;
		if (localCache.containsKey(vsphereDatacenterId)) {
			result = localCache.get(vsphereDatacenterId);
		} else {
			VsphereDatacenter vsphereDatacenter = getVsphereDatacenter(
					vsphereDatacenterId, vClient);
			// Example: ten clusters spread over two datacenters cause at most two provider lookups
			// and two rounds of permission checks; the other eight calls read the map.
			for (String p : permissions) {
				if (hasPermission(vsphereDatacenter, p)) {
					result = true;
					break;
				}
			}
			localCache.put(vsphereDatacenterId, result);
		}
		return result;
	}

	public List<VsphereDatacenter> filterVsphereDatacenters(
			List<VsphereDatacenter> datacenters, VsphereClient vClient,
			String permission) {
		// Builds a new list in input order and leaves the input list unchanged.
		List<VsphereDatacenter> retVal = new ArrayList<VsphereDatacenter>();
		for (VsphereDatacenter datacenter : datacenters) {
			if (hasPermission(datacenter, permission))
				retVal.add(datacenter);
		}
		return retVal;
	}

	public List<VsphereDatacenter> filterVsphereDatacenters(
			List<VsphereDatacenter> datacenters, VsphereClient vClient,
			String[] permissions) {
		// Keeps a datacenter when any permission in the array is granted on it.
		List<VsphereDatacenter> retVal = new ArrayList<VsphereDatacenter>();
		for (VsphereDatacenter datacenter : datacenters) {
			if (hasPermission(datacenter, permissions))
				retVal.add(datacenter);
		}
		return retVal;
	}

	public boolean hasPermission(VsphereFolder vsphereFolder,
			VsphereClient vClient, String permission) {
		// Folder paths use the client's vsphereId, so the folder must belong to the instance the
		// client is connected to.
		return authorizationLib.hasPermission(
				objectPathProvider.getVsphereFolderAndContentPath(
						vClient.getVsphereId(), vsphereFolder), permission);
	}

	public void assertPermission(VsphereFolder vsphereFolder,
			VsphereClient vClient, String permission) {
		assertPermission(vsphereFolder, vClient, new String[] { permission });
	}

	public void assertPermission(VsphereFolder vsphereFolder,
			VsphereClient vClient, String[] permissions) {
		// A hidden folder has no path of its own to check, so access is decided by the view rights
		// on its datacenter, resolved through the provider.
		if (vsphereFolder.getHidden()) {
			// the vsphereFolder is hidden, will use rbac path based on the
			// datacenter
			String vsphereDatacenterId = vsphereFolder.getDatacenterId();
			VsphereDatacenter vsphereDatacenter = getVsphereDatacenter(
					vsphereDatacenterId, vClient);
			assertPermission(vsphereDatacenter, permissions);
		} else {
			// the vsphereFolder is not hidden
			for (String p : permissions) {
				if (hasPermission(vsphereFolder, vClient, p))
					return;
			}
			throw new XSBAuthorizationException();
		}
	}

	public void assertPermissionByVsphereFolderId(String vsphereFolderId,
			VsphereClient vClient, String permission) {
		assertPermissionByVsphereFolderId(vsphereFolderId, vClient,
				new String[] { permission });
	}

	public void assertPermissionByVsphereFolderId(String vsphereFolderId,
			VsphereClient vClient, String[] permissions) {
		VsphereProvider provider = vClient.getVsphereProvider();
		// Resolving first separates a missing folder, reported as not found, from a folder the
		// user may not access, reported as an authorization error.
		VsphereFolder vsphereFolder = provider.getFolderById(vClient,
				vsphereFolderId);
		if (vsphereFolder == null)
			throw new XSBResourceNotFound();
		assertPermission(vsphereFolder, vClient, permissions);
	}

	public boolean hasPermissionByVsphereFolderId(String vsphereFolderId,
			VsphereClient vClient, String permission) {
		VsphereProvider provider = vClient.getVsphereProvider();
		VsphereFolder vsphereFolder = provider.getFolderById(vClient,
				vsphereFolderId);
		// This throws for a missing folder instead of returning false. Unlike the assert path, it
		// checks the folder's own path even when the folder is hidden.
		if (vsphereFolder == null)
			throw new XSBResourceNotFound();
		return hasPermission(vsphereFolder, vClient, permission);
	}

	public boolean hasPermission(VsphereContent vsphereContent,
			VsphereClient vClient, String permission) {
		// Uses the same provider method as folders, with the client's vsphereId.
		return authorizationLib.hasPermission(
				objectPathProvider.getVsphereFolderAndContentPath(
						vClient.getVsphereId(), vsphereContent), permission);
	}

	public boolean hasPermission(VsphereContent vsphereContent,
			VsphereClient vClient, String[] permissions) {
		// True on the first granted permission; false for an empty array.
		for (String p : permissions) {
			if (hasPermission(vsphereContent, vClient, p))
				return true;
		}
		return false;
	}

	public List<VsphereContent> filterVsphereContents(
			List<VsphereContent> vsphereContents, VsphereClient vClient,
			String[] permissions) {
		// The result keeps only contents on which any listed permission is granted, in input
		// order.
		List<VsphereContent> retVal = new ArrayList<VsphereContent>();
		for (VsphereContent c : vsphereContents) {
			if (hasPermission(c, vClient, permissions))
				retVal.add(c);
		}
		return retVal;
	}

	public boolean hasPermission(VsphereVm vsphereVm, String permission) {
		// Unlike most object checks here, the path comes from the VM's own vsphereId and not from
		// the client.
		return authorizationLib.hasPermission(objectPathProvider
				.getVsphereVmPath(vsphereVm.getVsphereId(), vsphereVm),
				permission);
	}

	public boolean hasPermission(VsphereVm vsphereVm, VsphereClient vClient) {
		// Defaults to VM_GET_PERMS, so only full view grants VM access through this overload.
		return hasPermission(vsphereVm, vClient, VM_GET_PERMS);
	}

	public boolean hasPermission(VsphereVm vsphereVm, VsphereClient vClient,
			String[] permissions) {
		for (String p : permissions) {
			if (hasPermission(vsphereVm, p)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Checks whether the user has permission or not for a vsphere VM id
	 */
	private boolean hasPermissionByVsphereVmId(String vmId,
			String[] permissions, VsphereClient vClient, Map<String,Boolean> localCache) {
		// Private cached variant used when filtering snapshots. The key is the VM id alone, so the
		// map must be used with a single permission array.
		Boolean result = false;
		if (localCache.containsKey(vmId)) {
			result = localCache.get(vmId);
		} else {
			// The provider is called only on a cache miss; both true and false results are stored.
			VsphereVm vsphereVm = getVsphereVm(vmId, vClient);			
			for (String p : permissions) {
				if (hasPermission(vsphereVm, p)) {
					result = true;
					break;
				}
			}
			localCache.put(vmId, result);
		}
		return result;
	}

	public void assertPermission(VsphereVm vsphereVm, VsphereClient vClient) {		
		// Uses the default VM permissions; throws when none is granted.
		if (hasPermission(vsphereVm, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	public void assertPermissionByVsphereVmId(String vmId, VsphereClient vClient) {
		VsphereProvider provider = vClient.getVsphereProvider();
		// A null VM is reported as not found before any authorization check.
		VsphereVm vm = provider.getVmById(vClient, vmId);
		if (vm == null) {
			throw new XSBResourceNotFound();
		}
		assertPermission(vm, vClient);
	}

	public void assertPermissionByVsphereVmId(String vmId,
			VsphereClient vClient, String[] permissions) {
		VsphereProvider provider = vClient.getVsphereProvider();
		VsphereVm vm = provider.getVmById(vClient, vmId);
		if (vm == null) {
			throw new XSBResourceNotFound();
		}
		// without requested permissions fall back to the default VM permissions
		if (permissions == null || permissions.length == 0) {
			assertPermission(vm, vClient);
			return;
		}
		// Any one of the requested permissions is enough.
		if (!hasPermission(vm, vClient, permissions))
			throw new XSBAuthorizationException();
	}

	public List<VsphereVm> filterVsphereVMs(List<VsphereVm> vsphereVms,
			VsphereClient vClient) {
		List<VsphereVm> retVal = new ArrayList<VsphereVm>();
		for (VsphereVm vm : vsphereVms) {
			// Every VM is checked against its own path, so a long list causes one authorization
			// query per VM per permission tried.
			if (hasPermission(vm, vClient, VM_GET_PERMS))
				retVal.add(vm);
		}
		return retVal;
	}

	/*
	 * Checks whether the user has permission or not for a vsphere host
	 */
	public boolean hasPermission(VsphereHost vsphereHost, String permission,
			String vsphereId) {
		// The caller supplies the vsphereId, and the host object itself is handed to the provider
		// to build the path.
		return authorizationLib.hasPermission(objectPathProvider
				.getVsphereHostPath(vsphereId, vsphereHost), permission);
	}

	/*
	 * Checks whether the user has any of the permissions for a vsphere host
	 */
	public boolean hasPermission(VsphereHost vsphereHost, String[] permissions,
			VsphereClient vClient) {
		for (String permission : permissions) {
			// Takes the vsphereId from the client for each permission tried.
			if (hasPermission(vsphereHost, permission, vClient.getVsphereId())) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Checks whether the user has permission or not for a vsphere host
	 */
	public void assertPermission(VsphereHost vsphereHost, VsphereClient vClient) {
		// Accepts either view or limited view on the host.
		if (hasPermission(vsphereHost, HOST_GET_PERMS, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	/*
	 * Checks whether the user has permission or not for the host of a
	 * vsphereHostContainer
	 */
	public void assertPermissionByVsphereHostId(
			VsphereHostContainer vsphereHostContainer, VsphereClient vClient) {
		// A container without a host counts as a missing resource and not as a denial.
		if (vsphereHostContainer.getVsphereHost() == null)
			throw new XSBResourceNotFound();
		assertPermission(vsphereHostContainer.getVsphereHost(), vClient);
	}

	/*
	 * Filters the hosts of a datacenter by the host view permissions
	 */
	public List<VsphereHost> filterVsphereHosts(List<VsphereHost> vsphereHosts,
			VsphereClient vClient, String datacenterId) {
		List<VsphereHost> retVal = new ArrayList<VsphereHost>();
		for (VsphereHost vsphereHost : vsphereHosts) {
			// The host's datacenter id must be non-null because contentEquals is called on it.
			// Because of the && short-circuit, hosts of other datacenters are dropped without any
			// authorization query.
			if ((vsphereHost.getDatacenterId().contentEquals(datacenterId))
					&& hasPermission(vsphereHost, HOST_GET_PERMS, vClient))
				retVal.add(vsphereHost);
		}
		return retVal;
	}

	/*
	 * Filters the hosts by the host view permissions
	 */
	public List<VsphereHost> filterVsphereHosts(List<VsphereHost> vsphereHosts,
			VsphereClient vClient) {
		List<VsphereHost> retVal = new ArrayList<VsphereHost>();
		for (VsphereHost vsphereHost : vsphereHosts) {
			// Same host view check as above, with no datacenter restriction.
			if (hasPermission(vsphereHost, HOST_GET_PERMS, vClient))
				retVal.add(vsphereHost);
		}
		return retVal;
	}

	/*
	 * Checks whether the user has permission or not for the datacenter of the
	 * vsphere cluster
	 */
	public boolean hasPermission(VsphereCluster vsphereCluster,
			VsphereClient vClient) {
		// Clusters have no path of their own here; access follows the view or limited view rights
		// on the cluster's datacenter.
		VsphereDatacenter vsphereDatacenter = getVsphereDatacenter(
				vsphereCluster.getDatacenterId(), vClient);
		return hasPermission(vsphereDatacenter, DATACENTER_GET_PERMS);
	}

	/*
	 * Checks the permission user has on the vsphere cluster
	 */
	public void assertPermission(VsphereCluster vsphereCluster,
			VsphereClient vClient) {
		if (hasPermission(vsphereCluster, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	public VsphereCluster assertPermissionByVsphereClusterId(String clusterId,
			VsphereClient vClient) {
		// Returns the resolved cluster so callers can reuse it without a second provider lookup.
		VsphereProvider provider = vClient.getVsphereProvider();
		VsphereCluster vsphereCluster = provider.getClusterById(vClient,
				clusterId);
		if (vsphereCluster == null)
			throw new XSBResourceNotFound();
		assertPermission(vsphereCluster, vClient);
		return vsphereCluster;
	}

	public List<VsphereCluster> filterVsphereClusters(
			List<VsphereCluster> vsphereClusters, VsphereClient vClient) {
		List<VsphereCluster> retVal = new ArrayList<VsphereCluster>();
		// A fresh map per call means clusters sharing a datacenter are checked once, but nothing
		// carries over between calls.
		Map<String,Boolean> localCache = new HashMap<String, Boolean>();
		for (VsphereCluster cluster : vsphereClusters) {
			if (hasPermissionByVsphereDatacenterId(cluster.getDatacenterId(),
					DATACENTER_GET_PERMS, vClient, localCache)) {
				retVal.add(cluster);
			}
		}
		return retVal;
	}

	/*
	 * Checks whether the user has permission or not for the VM on vdisk
	 */
	public boolean hasPermission(VsphereVdisk vsphereVdisk,
			VsphereClient vClient) {
		// Disk access follows the owning VM, fetched through the provider by the disk's VM id, and
		// uses the default VM permissions.
		VsphereVm vsphereVm = vClient.getVsphereProvider().getVmById(vClient,
				vsphereVdisk.getVmId());
		return hasPermission(vsphereVm, vClient);
	}

	/*
	 * Checks the permission user has on the vsphere vdisk
	 */
	public void assertPermission(VsphereVdisk vsphereVdisk,
			VsphereClient vClient) {
		if (hasPermission(vsphereVdisk, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	public VsphereVdisk assertPermissionByVsphereVdiskId(
			String vsphereVdiskId, VsphereClient vClient) {
		VsphereProvider provider = vClient.getVsphereProvider();
		// Missing disk gives not found; a denial on its VM gives an authorization exception;
		// success returns the disk.
		VsphereVdisk vdisk = provider.getVirtualDiskById(vClient,
				vsphereVdiskId);
		if (vdisk == null)
			throw new XSBResourceNotFound();
		assertPermission(vdisk, vClient);
		return vdisk;
	}

	/*
	 * Checks whether the user has permission or not for the VM on snapshot
	 */
	public boolean hasPermission(VsphereSnapshot vsphereSnapshot,
			VsphereClient vClient) {
		// Snapshot access follows the owning VM's permissions, just like disks.
		VsphereVm vsphereVm = vClient.getVsphereProvider().getVmById(vClient,
				vsphereSnapshot.getVmId());
		return hasPermission(vsphereVm, vClient);
	}

	/*
	 * Checks the permission user has on the vsphere snapshot
	 */
	public void assertPermission(VsphereSnapshot vsphereSnapshot,
			VsphereClient vClient) {
		if (hasPermission(vsphereSnapshot, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	public VsphereSnapshot assertPermissionByVsphereSnapshotId(
			String vsphereSnapshotId, VsphereClient vClient) {
		VsphereProvider provider = vClient.getVsphereProvider();
		// Same resolve, not-found, check and return order as the other "ById" methods.
		VsphereSnapshot vsphereSnapshot = provider.getSnapshotById(vClient,
				vsphereSnapshotId);
		if (vsphereSnapshot == null)
			throw new XSBResourceNotFound();
		assertPermission(vsphereSnapshot, vClient);
		return vsphereSnapshot;
	}

	public List<VsphereSnapshot> filterVsphereSnapshots(
			List<VsphereSnapshot> snapshots, VsphereClient vClient) {
		List<VsphereSnapshot> retVal = new ArrayList<VsphereSnapshot>();
		// Snapshots of the same VM share one lookup; for example, five snapshots of one VM cause
		// one getVmById call and one round of permission checks.
		Map<String,Boolean> localCache = new HashMap<String, Boolean>();
		for (VsphereSnapshot snapshot : snapshots) {
			if (hasPermissionByVsphereVmId(snapshot.getVmId(),
					VM_GET_PERMS, vClient,localCache)) {
				retVal.add(snapshot);
			}
		}
		return retVal;
	}

	/*
	 * Checks whether the user has the permission on a datastore
	 */
	public boolean hasPermission(VsphereDatastore vsphereDatastore,
			String permission, VsphereClient vClient) {
		// The datastore path is built with the client's vsphereId.
		return authorizationLib.hasPermission(objectPathProvider
				.getVsphereDatastorePath(vClient.getVsphereId(),
						vsphereDatastore), permission);
	}

	public boolean hasPermission(VsphereDatastore vsphereDatastore,
			VsphereClient vClient) {
		// Only full view is accepted for datastores.
		return hasPermission(vsphereDatastore, DATASTORE_GET_PERMS, vClient);
	}

	/*
	 * Checks the permission user has on the vsphere datastore
	 */
	private boolean hasPermission(VsphereDatastore vsphereDatastore,
			String[] permissions, VsphereClient vClient) {
		// Private array variant shared by the single-datastore check and the filter; an empty
		// array yields false.
		for (String p : permissions) {
			if (hasPermission(vsphereDatastore, p, vClient))
				return true;
		}
		return false;
	}

	/*
	 * Checks the permission user has on the vsphere datastore
	 */
	public void assertPermission(VsphereDatastore vsphereDatastore,
			VsphereClient vClient) {
		if (hasPermission(vsphereDatastore, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	/*
	 * Checks the permission user has on the vsphere datastore
	 */
	public void assertPermissionByVsphereDatastoreId(
			VsphereDatastore vsphereDatastore, VsphereClient vClient) {
		// Takes an already-resolved datastore; a null argument is reported as not found.
		if (vsphereDatastore == null)
			throw new XSBResourceNotFound();
		assertPermission(vsphereDatastore, vClient);
	}

	/*
	 * Filters the datastores by the datastore view permissions
	 */
	public List<VsphereDatastore> filterDatastores(
			List<VsphereDatastore> vsphereDatastores, VsphereClient vClient) {
		List<VsphereDatastore> retVal = new ArrayList<VsphereDatastore>();
		for (VsphereDatastore datastore : vsphereDatastores) {
			// Checks each datastore individually with the datastore view permissions.
			if (hasPermission(datastore, DATASTORE_GET_PERMS, vClient))
				retVal.add(datastore);
		}
		return retVal;
	}

	public boolean hasPermission(VsphereVapp vsphereVapp, String permission,
			VsphereClient vClient) {
		// The vApp path comes from the provider and the client's vsphereId.
		return authorizationLib.hasPermission(objectPathProvider
				.getVsphereVappPath(vClient.getVsphereId(), vsphereVapp),
				permission);
	}

	private boolean hasPermission(VsphereVapp vsphereVapp,
			String[] permissions, VsphereClient vClient) {
		for (String p : permissions) {
			// True on the first granted permission.
			if (hasPermission(vsphereVapp, p, vClient))
				return true;
		}
		return false;
	}

	public boolean hasPermission(VsphereVapp vsphereVapp, VsphereClient vClient) {
		// vApps accept either view or limited view.
		return hasPermission(vsphereVapp, VAPP_GET_PERMS, vClient);
	}

	public void assertPermission(VsphereVapp vsphereVapp, VsphereClient vClient) {
		if (hasPermission(vsphereVapp, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	public void assertPermissionByVsphereVappId(String vsphereVappId,
			VsphereClient vClient) {
		VsphereProvider provider = vClient.getVsphereProvider();
		// A null vApp from the provider means not found.
		VsphereVapp vapp = provider.getVappById(vClient, vsphereVappId);
		if (vapp == null)
			throw new XSBResourceNotFound();
		assertPermission(vapp, vClient);
	}

	public List<VsphereVapp> filterVsphereVapps(List<VsphereVapp> vsphereVapps,
			VsphereClient vClient) {
		List<VsphereVapp> retVal = new ArrayList<VsphereVapp>();
		for (VsphereVapp vapp : vsphereVapps) {
			// Filters with the same view or limited view permissions as the single vApp check.
			if (hasPermission(vapp, VAPP_GET_PERMS, vClient))
				retVal.add(vapp);
		}
		return retVal;
	}

	/*
	 * Checks whether the user has permission or not for a datacenter entity.
	 * (Network entity is a child of the datacenter entity)
	 */
	public boolean hasPermission(VsphereNetwork vsphereNetwork,
			VsphereClient vClient) {
		// Networks are judged by view or limited view rights on their datacenter.
		VsphereDatacenter vsphereDatacenter = getVsphereDatacenter(
				vsphereNetwork.getDatacenterId(), vClient);
		return hasPermission(vsphereDatacenter, DATACENTER_GET_PERMS);
	}

	/*
	 * Checks the permission user has on the vsphere datacenter
	 */
	public void assertPermission(VsphereNetwork vsphereNetwork,
			VsphereClient vClient) {
		if (hasPermission(vsphereNetwork, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	public void assertPermissionByVsphereNetworkId(
			String vsphereNetworkId, VsphereClient vClient) {
		VsphereProvider provider = vClient.getVsphereProvider();
		// The network is resolved first so that a missing network is reported as not found rather
		// than denied.
		VsphereNetwork vsphereNetwork = provider.getNetworkById(vClient,
				vsphereNetworkId);
		if (vsphereNetwork == null)
			throw new XSBResourceNotFound();
		assertPermission(vsphereNetwork, vClient);
	}

	public List<VsphereNetwork> filterVsphereNetworks(
			List<VsphereNetwork> vsphereNetworks, VsphereClient vClient) {
		List<VsphereNetwork> retVal = new ArrayList<VsphereNetwork>();
		// Per-call datacenter result cache, shared across all networks in the list.
		Map<String,Boolean> localCache = new HashMap<String, Boolean>();
		for (VsphereNetwork network : vsphereNetworks) {
			if (hasPermissionByVsphereDatacenterId(network.getDatacenterId(),
					DATACENTER_GET_PERMS, vClient, localCache)) {
				retVal.add(network);
			}
		}
		return retVal;
	}

	/*
	 * Checks whether the user has permission or not for the VM of the vnic
	 */
	public boolean hasPermission(VsphereVnic vsphereVnic, VsphereClient vClient) {
		// Vnic access follows the owning VM, resolved fresh through the provider on each call.
		VsphereVm vsphereVm = vClient.getVsphereProvider().getVmById(vClient,
				vsphereVnic.getVmId());
		return hasPermission(vsphereVm, vClient);
	}

	/*
	 * Checks the permission user has on the vsphere vnic
	 */
	public void assertPermission(VsphereVnic vsphereVnic, VsphereClient vClient) {
		if (hasPermission(vsphereVnic, vClient))
			return;
		throw new XSBAuthorizationException();
	}

	/*
	 * Generate an RBAC path from a datacenter
	 */
	public String toRbacPath(String datacenterId, VsphereClient vClient,
			Map<String, VsphereDatacenter> localCache) {
		// Returns null for a catalog client or for an id that is null, empty or UNKNOWN; otherwise
		// the datacenter comes from the caller's map or the provider.
		if (isNotValue(datacenterId, vClient))
			return null;
		VsphereDatacenter vsphereDatacenter = getDatacenterObject(datacenterId,
				vClient, localCache);
		return toRbacPath(vsphereDatacenter);
	}

	/*
	 * Generate an RBAC path from a datacenter
	 */
	public String toRbacPath(VsphereDatacenter vsphereDatacenter) {
		Map<String, Object> properties = vsphereDatacenter.getProperties();		
		String rbacPath;
		// A datacenter already carrying an "rbacPath" property uses it verbatim.
		if (properties.containsKey("rbacPath")) {
			rbacPath = (String) properties.get("rbacPath");
		} else {
			// Without "rbacPath", the path is built from the id and the "path" property, and that
			// builder returns null if either is null, empty or UNKNOWN. With neither property, the
			// method returns null.
			if (properties.containsKey("path")) {
				rbacPath = getRbacPath(vsphereDatacenter.getId(),
						(String) vsphereDatacenter.getProperties().get("path"));
			} else {
				rbacPath = null;
			}
		}
		return rbacPath;
	}

	/*
	 * Generate an RBAC path from a datacenter id
	 */
	public String toRbacPath(String datacenterId, VsphereClient vClient) {
		if (isNotValue(datacenterId, vClient))
			return null;
		// Uncached variant: fetches the datacenter from the provider every time.
		VsphereDatacenter vsphereDatacenter = getVsphereDatacenter(
				datacenterId, vClient);
		return toRbacPath(vsphereDatacenter);
	}

	/*
	 * Generate an RBAC path from a datastore
	 */
	public String toRbacPath(VsphereDatastore vsphereDatastore, String vsphereId) {
		// Applies no null or catalog guards, unlike the VM, folder, content and host builders.
		return objectPathProvider.getVsphereDatastorePath(vsphereId,
				vsphereDatastore);
	}

	/*
	 * Generate an RBAC path from a vapp
	 */
	public String toRbacPath(VsphereVapp vapp, VsphereClient vClient,
			Map<String, VsphereDatacenter> localCache) {
		// Delegates to the two-argument vApp builder, which fetches nothing and so needs no cache.
		return toRbacPath(vapp, vClient);
	}

	/*
	 * Generate an RBAC path from a vapp
	 */
	public String toRbacPath(VsphereVapp vapp, VsphereClient vClient) {
		return objectPathProvider.getVsphereVappPath(vClient.getVsphereId(),
				vapp);
	}

	/*
	 * Generate an RBAC path from a snapshot
	 */
	public String toRbacPath(VsphereSnapshot vsphereSnapshot,
			VsphereClient vClient,
			Map<String, VsphereDatacenter> localDatacenterCache,
			Map<String, VsphereVm> localVMCache) {
		// A snapshot's path is its VM's path, built with the vsphereId stored on the VM. Only the
		// VM map is consulted here.
		VsphereVm vsphereVm = getVsphereVm(vsphereSnapshot.getVmId(), vClient,
				localVMCache);
		String vsphereId = vsphereVm.getVsphereId();
		if (isNotValue(vsphereId, vClient))
			return null;
		return toRbacPath(vsphereVm, vsphereId, vClient);
	}
	
	/*
	 * Generate an RBAC path for a snapshot using the given vsphereId instead
	 * of the one of the snapshot's VM
	 */
	public String toRbacPath(VsphereSnapshot vsphereSnapshot, String vsphereId,
			String snapshotId, VsphereClient vClient) {
	  // The VM is found through the snapshot, but the vsphereId passed in is used to build the
	  // path.
	  VsphereVm vsphereVm =  getVsphereVm(vsphereSnapshot.getVmId(), vClient);
	  if (isNotValue(vsphereId, vClient))
	    return null;
	  return toRbacPath(vsphereVm, vsphereId, vClient);
	}

	/*
	 * Generate an RBAC path for VSphereVnic
	 */
	public String toRbacPath(VsphereVnic vsphereVnic, VsphereClient vClient) {

		VsphereVm vsphereVm = vClient.getVsphereProvider().getVmById(vClient,
				vsphereVnic.getVmId());
		// A vnic's path is the datacenter path of its VM. A fresh map is passed each time, so no
		// datacenter lookup is reused between calls.
		String datacenterId = vsphereVm.getDatacenterId();
		if (isNotValue(datacenterId, vClient))
			return null;
		return toRbacPath(datacenterId, vClient,
				new HashMap<String, VsphereDatacenter>());
	}

	/*
	 * Generate an RBAC path for a VsphereNetwork
	 */
	public String toRbacPath(VsphereNetwork vsphereNetwork, VsphereClient vClient) {
		// NETWORK OBJECTS BELONG TO DATACENTERS SO RBAC PATH IS BUILT BASED
		// ON DATACENTER ID
		String datacenterId = vsphereNetwork.getDatacenterId();
		// Returns null for catalog clients or an invalid datacenter id before any provider call.
		if (isNotValue(datacenterId, vClient))
			return null;
		VsphereDatacenter vsphereDatacenter = getVsphereDatacenter(vsphereNetwork.getDatacenterId(), vClient);

		return toRbacPath(vsphereDatacenter);
	}

	/*
	 * Generate an RBAC path for vsphereVdisk
	 */
	public String toRbacPath(VsphereVdisk vsphereVdisk, VsphereClient vClient,
			Map<String, String> localCache) {
		// The datastore id is only validated; the path itself comes from the VM, which is why the
		// cache is keyed by VM id.
		String datastoreId = vsphereVdisk.getDatastoreId();
		if (isNotValue(datastoreId, vClient))
			return null;
		// Example: three disks on VM "vm-7" resolve the VM once, and the second and third disks
		// read the map. A null result is also cached because containsKey is used.
		if (localCache.containsKey(vsphereVdisk.getVmId()))
			return localCache.get(vsphereVdisk.getVmId());
		String retVal = toRbacPath(vsphereVdisk, vClient);
		localCache.put(vsphereVdisk.getVmId(), retVal);
		return retVal;
	}

	public String toRbacPath(VsphereVdisk vsphereVdisk, VsphereClient vClient) {
		String vmId = vsphereVdisk.getVmId();
		// Two guards are applied: one on the disk's VM id before the lookup, and one on the VM's
		// vsphereId after it.
		if (isNotValue(vmId, vClient))
			return null;
		VsphereVm vsphereVm = getVsphereVm(vmId, vClient);
		String vsphereId = vsphereVm.getVsphereId();
		if (isNotValue(vsphereId, vClient))
			return null;
		return toRbacPath(vsphereVm, vsphereId, vClient);
	}

	/*
	 * Generate an RBAC path from a vm
	 */
	public String toRbacPath(VsphereVm vsphereVm, String vsphereId,
			VsphereClient vClient) {
		// The toRbacPath overloads for VM, folder, content and host simply forward to the
		// getRbacPath builders, which apply the catalog and null guards.
		return getRbacPathVm(vsphereVm, vsphereId, vClient);
	}

	public String toRbacPath(VsphereFolder vsphereFolder, String vsphereId,
			VsphereClient vClient) {
		return getRbacPathFolder(vsphereId, vsphereFolder, vClient);
	}

	public String toRbacPath(VsphereContent vsphereContent, String vsphereId,
			VsphereClient vClient) {
		return getRbacPathContents(vsphereId, vsphereContent, vClient);
	}

	public String toRbacPath(VsphereHost vsphereHost, String vsphereId,
			VsphereClient vClient) {
		return getRbacPathHost(vsphereId, vsphereHost, vClient);
	}

	/*
	 * Utility method to check if the user has the required permission on the
	 * parent resource of all the vsphere object resources (ie. the 'all'
	 * managerType of the Vsphere resource)
	 */
	public void assertRegisterPermission(String siteId) {
		// The site id string is parsed with Long.valueOf, so a non-numeric value throws
		// NumberFormatException. Registration is checked on the instance-level parent path, not on
		// any single instance.
		authorizationLib.assertPermission(getParentRbacPath(Long.valueOf(siteId)
				.longValue()), PERM_REGISTER);
	}

	/*
	 * Resource owner permissions
	 */
	public void giveOwnershipPermissions(Vsphere vsphere) {
		// Grants the current principal view, edit and deregister on the new instance's path.
		// Register is not included because it is checked on the parent path.
		authorizationLib
				.givePermissionsToCurrentPrincipal(getRbacPath(vsphere),
						new String[] { PERM_VIEW, PERM_EDIT, PERM_DEREGISTER });
	}

	/*
	 * Utility method to get a datastore object based on the id.
	 */
	public VsphereDatastore getVsphereDatastore(String id,
			VsphereClient vClient) {
		// Plain provider lookup with no cache; it returns whatever the provider returns, including
		// null.
		VsphereDatastore vsphereDatastore = vClient.getVsphereProvider()
				.getDatastoreById(vClient, id);
		return vsphereDatastore;
	}

	/*
	 * Utility method to get a datacenter object based on the id.
	 */
	public VsphereDatacenter getVsphereDatacenter(String id,
			VsphereClient vClient) {
		// Plain provider lookup with no cache; many checks above call it once per object.
		VsphereDatacenter vsphereDatacenter = vClient.getVsphereProvider()
				.getDatacenterById(vClient, id);
		return vsphereDatacenter;
	}

	/*
	 * Utility method to get a datacenter object retrieving it either from cache
	 * or vSphere instance.
	 */
	public VsphereDatacenter getDatacenterObject(
			String datacenterIdFromVsphereResource, VsphereClient vClient,
			Map<String, VsphereDatacenter> localCache) {
		VsphereDatacenter vsphereDatacenter = null;
		// Null datacenters are cached as well, so a missing id is looked up only once per map.
		if (localCache.containsKey(datacenterIdFromVsphereResource)) {
			vsphereDatacenter = localCache
					.get(datacenterIdFromVsphereResource);
		} else {
			vsphereDatacenter = getVsphereDatacenter(
					datacenterIdFromVsphereResource, vClient);
			localCache.put(datacenterIdFromVsphereResource, vsphereDatacenter);
		}
		return vsphereDatacenter;
	}

	/*
	 * Utility method to get a vm object based on the id.
	 */
	public VsphereVm getVsphereVm(String vmId, VsphereClient vClient) {

		// Uncached provider lookup used by the VM-based path and permission methods.
		VsphereVm vsphereVm = vClient.getVsphereProvider().getVmById(vClient,
				vmId);
		return vsphereVm;
	}

	public VsphereHost getVsphereHost(String hostId, VsphereClient vClient) {
		// Thin provider lookups with no null handling.
		return vClient.getVsphereProvider().getHostById(vClient, hostId);
	}

	public VsphereHostContainer getVsphereHostContainer(String hostId,
			VsphereClient vClient) {
		return vClient.getVsphereProvider().getHostContainerById(vClient,
				hostId);
	}

	/*
	 * Utility method to get a vm from a local cache or retrieve it from the
	 * vSphere provider.
	 */
	public VsphereVm getVsphereVm(String vmId, VsphereClient vClient,
			Map<String, VsphereVm> localCache) {
		VsphereVm retVal = null;
		// Like getDatacenterObject, it stores null results too, so repeated misses do not reach
		// the provider.
		if (localCache.containsKey(vmId)) {
			retVal = localCache.get(vmId);
		} else {
			retVal = getVsphereVm(vmId, vClient);
			localCache.put(vmId, retVal);
		}
		return retVal;
	}

	/*
	 * Checks whether the client uses a catalog provider.
	 */
	public static boolean isCatalogProvider(VsphereClient vClient) {
		// True whenever the client exposes a catalog provider; the two-argument isNotValue applies
		// the same test.
		if (vClient.getVsphereProviderCatalog() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Determines if the provided folder has a path to root or if its metadata
	 * path contains a datacenter.
	 * 
	 * @param folder
	 *            the VsphereFolder
	 * @return true if the folder has a path to root or lies below a datacenter
	 */
	public static boolean isBelowDatacenter(VsphereFolder folder) {

		// Any pathToRoot that is not null, empty or UNKNOWN counts as below a datacenter. Only
		// otherwise is the metadata path searched for a "datacenter:" segment.
		if (!isNotValue(folder.getPathToRoot())) {
			return true;
		}
		String metadataPath = buildMetadataPath(folder, "");
		if (metadataPath.contains("datacenter:")) {
			return true;
		}

		return false;
	}

	public static String buildMetadataPath(VsphereFolder vsphereFolder,
			String vsphereId) {

		// Example: vsphereId "5" and pathToRoot "datacenter:dc1/folder:f2/" give
		// "vsphere:5/datacenter:dc1/folder:f2/", and the regex "/$" strips the one trailing slash.
		// A null pathToRoot is concatenated as the text "null".
		String metadataString = "vsphere:" + vsphereId + "/"
				+ vsphereFolder.getPathToRoot();
		return metadataString.replaceAll("/$", "");
	}

	public Object buildVsphereObjectFromRbacPath(VsphereClient vClient,
			VsphereRbacQueryParams vsphereRbacQueryParams) {
		// An empty RBAC path is reported as object not found before parsing is attempted.
		if (vsphereRbacQueryParams.getRbacPath().isEmpty()) {
			throw new VsphereObjectNotFoundException();
		}
		return VsphereProcessRbacPath.getVsphereObject(vClient,
				vsphereRbacQueryParams.getRbacPath());
	}

	private static boolean isNotValue(String stringValue, VsphereClient vClient) {

		// The catalog test comes first, so for catalog clients every path builder guarded by this
		// returns null regardless of the string.
		if (vClient.getVsphereProviderCatalog() != null) {
			return true;
		}
		if (stringValue == null || stringValue.isEmpty()
				|| stringValue.equalsIgnoreCase(Constants.UNKNOWN)) {
			return true;
		}
		return false;
	}

	private static boolean isNotValue(String stringValue) {
		// Treats null, empty and Constants.UNKNOWN, compared ignoring case, as having no value.
		if (stringValue == null || stringValue.isEmpty()
				|| stringValue.equalsIgnoreCase(Constants.UNKNOWN)) {
			return true;
		}
		return false;
	}

	public VsphereObjectsExtendedRbacPathProvider getObjectPathProvider() {
		return objectPathProvider;
	}

	@Autowired
	public void setObjectPathProvider(
			VsphereObjectsExtendedRbacPathProvider objectPathProvider) {
		this.objectPathProvider = objectPathProvider;
	}

	/**
	 * Source of registered instances, read only by the getRbacPath overloads that take a vsphere
	 * id string.
	 */
	private VsphereStore vsphereStore;

	public VsphereStore getVsphereStore() {
		return vsphereStore;
	}

	@Autowired
	public void setVsphereStore(VsphereStore vsphereStore) {
		this.vsphereStore = vsphereStore;
	}

	/**
	 * Answers and grants permissions on RBAC paths; every check in this class ends in a call to
	 * it.
	 */
	private AuthorizationLib authorizationLib;

	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	@Autowired
	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

}
