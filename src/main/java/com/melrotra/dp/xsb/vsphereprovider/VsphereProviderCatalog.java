/*
 * Declares read and search operations over catalogued versions of vSphere objects. It covers
 * recovery points, generic catalog objects, versions of VMs, datastores, virtual disks, NICs,
 * networks, snapshots, folders and vApps, and version copies and copy sites. Most object kinds
 * follow one shape: a filtered list, a lookup by id, and walks from one version to its related
 * versions. These return the same VsphereVm, VsphereDatastore and similar types that
 * VsphereProvider uses. Every method except getCopySitesAssociated takes a VsphereClient first, so
 * a session must already be open.
 */
package com.melrotra.dp.xsb.vsphereprovider;

import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.CatalogObject;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.RecoveryPoint;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopy;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopySite;

import java.util.List;
import java.util.Map;

/**
 * None of the sort, flags, state, type or mode parameters are enums, so the accepted text for each
 * is fixed by the implementation.
 */
public interface VsphereProviderCatalog
{
	/**
	 * A separate key from VsphereProvider.NAME_PROPERTY; neither interface reads its own key.
	 */
	public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.vsphereprovidercatalog.name";

	public List<VsphereVsphere> getVspheres(VsphereClient session, List<String> names);

	public List<RecoveryPoint> getRecoveryPoints(VsphereClient session, String state, String name);

	public RecoveryPoint getRecoveryPoint(VsphereClient session, String name);

	/**
	 * flags is a String here, while VsphereProvider's backup methods take an int, so
	 * BackupVMOptions bits do not carry over.
	 */
	public List<CatalogObject> getVersions(VsphereClient session, String type, String sort, String flags, String state);
	
	public CatalogObject getVersionById(VsphereClient session, String id);

	/**
	 * Parameter order differs by kind: VM and vdisk versions take sort, flags, source, state,
	 * while datastore versions take type, sort, flags, state, so positional arguments need care.
	 */
	public List<VsphereVm> getVmVersions(VsphereClient session, String sort, String flags, String source, String state);

	public VsphereVm getVmVersionById(VsphereClient session, String id);

	public List<VsphereDatastore> getVmVersionDatastoresById(VsphereClient session, String id);

	public List<VsphereDatastore> getDatastoreVersions(VsphereClient session, String type, String sort, String flags, String state);

	public VsphereDatastore getDatastoreVersionById(VsphereClient session, String id);

	public List<VsphereVm> getDatastoreVersionVmsById(VsphereClient session, String id);

	public List<VsphereVdisk> getVdiskVersions(VsphereClient session, String sort, String flags, String source, String state);

	public VsphereVdisk getVdiskVersionById(VsphereClient session, String id);

	public List<VsphereVm> getVdiskVersionVmsById(VsphereClient session, String id);

	public List<VsphereDatastore> getVdiskVersionDatastoresById(VsphereClient session, String id);

	public List<VsphereVdisk> getVmVersionVdisksById(VsphereClient session, String id);

	/**
	 * Vnic, network, snapshot and vApp version lists take only type and sort, with no flags or
	 * state filter.
	 */
	public List<VsphereVnic> getVnicVersions(VsphereClient session, String type, String sort);

	public VsphereVnic getVnicVersionById(VsphereClient session, String id);

	public List<VsphereVnic> getVmVersionVnicsById(VsphereClient session, String id);

	public List<VsphereNetwork> getNetworkVersions(VsphereClient session, String type, String sort);

	public VsphereNetwork getNetworkVersionById(VsphereClient session, String id);

	public List<VsphereNetwork> getVmVersionNetworksById(VsphereClient session, String id);

	public List<VsphereSnapshot> getSnapshotVersions(VsphereClient session, String type, String sort);

	public VsphereSnapshot getSnapshotVersionById(VsphereClient session, String id);

	public List<VsphereSnapshot> getVmVersionSnapshotsById(VsphereClient session, String id);

	/**
	 * Takes flags, type and subtype in that order, unlike every other list here.
	 */
	public List<VsphereFolder> getFolderVersions(VsphereClient session, String flags, String type, String subtype);

	public VsphereFolder getFolderVersionById(VsphereClient session, String id);

	public List<VsphereVm> getFolderVersionVmsById(VsphereClient session, String id);

	public List<VsphereContent> getFolderVersionContentsById(VsphereClient session, String id);

	public List<VsphereVapp> getVappVersions(VsphereClient session, String type, String sort);

	public VsphereVapp getVappVersionById(VsphereClient session, String id);

	public List<VsphereVm> getVappVersionVmsById(VsphereClient session, String id);

	public List<VsphereContent> getVappVersionSubEntitiesById(VsphereClient session, String id);

	/**
	 * time and sort are Strings, so the time format and the sort keys are whatever the
	 * implementation parses.
	 */
	public List<VersionCopy> getVersionCopies(VsphereClient session, String vmid, String time, String sort);

	public VersionCopy getVersionCopy(VsphereClient session, String id);

	public List<VersionCopySite> getVersionCopySites(VsphereClient session, String time, String mode);

	/**
	 * The only method here without a VsphereClient, like the Associated lookups on
	 * VsphereProvider.
	 */
	public List<VersionCopySite> getCopySitesAssociated(String resource, VsphereAssociatedArgs[] objects);

	/**
	 * byref is a boolean switch and params a free-form Map, so the accepted keys are set by the
	 * implementation, not by this interface.
	 */
	public List<VsphereVm> searchVms(VsphereClient session, boolean byref, Map<String, Object> params);

	public List<VsphereDatastore> searchDatastores(VsphereClient session, boolean byref, Map<String, Object> params);
}
