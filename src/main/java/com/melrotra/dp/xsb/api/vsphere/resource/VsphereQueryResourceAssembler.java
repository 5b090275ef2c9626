/*
 * Converts vSphere domain objects (VMs, datastores, networks, virtual disks and catalog copy
 * sites) into API resources for query and version views. Each builder starts from
 * ResourceUtility.buildResourceFromDomainObject and then sets extra fields and links. VM,
 * datastore, network and vdisk builders derive a versioned ID "<kind>.<id>.<sessionId>" from the
 * sessionId entry of the object's properties. The VM and datastore builders also replace the
 * resource ID with it. The second copy-site builder lists expected associated resources the site
 * lacks and fetches each one's name over REST. The only injected state is the datastore assembler
 * used for access modes.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionCopySiteResource;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionCopySiteResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskResourceLinks;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopySite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VsphereQueryResourceAssembler {
	private static final Logger logger = LoggerFactory.getLogger(VsphereQueryResourceAssembler.class);

	@Autowired
	DatastoreDetailResourceAssembler datastoreDetailResourceAssembler;

	//build vm resource from domain object
	public VmDetailResource buildVmResource(VsphereVm vm){

		VmDetailResource resource = ResourceUtility.buildResourceFromDomainObject(vm, VmDetailResource.class);
		// The properties must hold a sessionId entry; if it is absent, get returns null and
		// toString throws a NullPointerException.
		String sessionId = vm.getProperties().get("sessionId").toString();
		// set config version on resource from config
		if (vm.getConfig() != null && vm.getConfig().get("version") != null) {
			// The version value is cast, so it must be a String when present.
			resource.setConfigVersion((String) vm.getConfig().get("version"));
		}
		// get vsphereId from resource
		String vsphereId = resource.getVsphereId();

		// build metadata
		Map<String, Object> metadata = new HashMap<String, Object>();
		String metadataPath = (String) vm.getProperties().get("metadataPath");
		// Only one trailing slash is stripped: "vsphere:v1/dc/vm/" becomes "vsphere:v1/dc/vm". A
		// missing metadataPath property makes this line throw.
		metadata.put("path", metadataPath.replaceAll("/$", ""));
		metadata.put("parentVmFolderId", vm.getParentVmFolderId());
		resource.setMetadata(metadata);

		// id for query/version resource vm id + sessionId
		String id = resource.getId();
		// The original ID is read before being overwritten; for example, ID "vm-42" with session
		// "s7" gives "vm.vm-42.s7".
		String vmVersionId = "vm" + "." + id + "." + sessionId;
		resource.setId(vmVersionId);
		// The parent folder reference is versioned the same way, so links point to the folder as
		// seen in the same session.
		String parentVmFolderVersionId = "folder" + "." + vm.getParentVmFolderId() + "." + sessionId;
		String recoveryPoint = null;
		// protectionInfo is optional; without it recoveryPoint stays null when the links are
		// built.
		Map<String, Object> protectInfo = (Map<String, Object>)vm.getProperties().get("protectionInfo");
		if (protectInfo != null) {
			recoveryPoint = (String) protectInfo.get("recoveryPoint");
		}
		// The links are built from the versioned VM and folder IDs plus the recovery point, not
		// from the plain VM ID.
		VmResourceLinks links = new VmResourceLinks(vsphereId, null);
		// build version links
		links.buildVersionLinks(vsphereId, vmVersionId, parentVmFolderVersionId, recoveryPoint);
		resource.setLinks(links);
		return resource;
	}

	// returns a DatastoreDetailResource
	public DatastoreDetailResource buildDatastoreResource(VsphereDatastore ds, boolean isLatest)
	{
		DatastoreDetailResource resource = ResourceUtility.buildResourceFromDomainObject(ds, DatastoreDetailResource.class);
		resource.setDatastoreUrl(ds.getUrl());
		resource.setAccessMode(datastoreDetailResourceAssembler.generateAccessMode(ds));
		String vsphereId = ds.getVsphereId();
		resource.setVsphereId(vsphereId);
		// metadata path
		Map<String, Object> metadata = new HashMap<String, Object>();
		// For example, vsphereId "v1" and pathToRoot "dc/ds/" give "vsphere:v1/dc/ds" after the
		// trailing slash is removed.
		String metadataPath = "vsphere:" + vsphereId + "/" + ds.getPathToRoot();
		metadata.put("path", metadataPath.replaceAll("/$", ""));
		resource.setMetadata(metadata);
		String dsVersionId = "datastore" + "." + ds.getId() + "." + ds.getProperties().get("sessionId").toString();
		resource.setId(dsVersionId);
		DatastoreResourceLinks links = new DatastoreResourceLinks(vsphereId,null);
		// When isLatest is true the links use the plain datastore ID; otherwise they use the
		// versioned ID, which is also the resource ID.
		links.buildVersionLinks(vsphereId, isLatest ? ds.getId() : dsVersionId, isLatest);
		resource.setLinks(links);
		return resource;
	}

	//builds a networkDetailResource from VsphereNetwork domain object
	public NetworkDetailResource buildNetworkResoure(VsphereNetwork network, boolean isLatest){
		NetworkDetailResource resource = ResourceUtility.buildResourceFromDomainObject(network, NetworkDetailResource.class);
		String vsphereId = network.getVsphereId();
		resource.setVsphereId(vsphereId);
		resource.setProperties(network.getProperties());
		// Unlike the datastore builder, the resource keeps its plain ID; the versioned ID is used
		// only in links when isLatest is false.
		String networkVersionId = "network" + "." +  resource.getId() + "." +  network.getProperties().get("sessionId").toString();
		NetworkResourceLinks links = new NetworkResourceLinks(vsphereId,null);
		links.buildVersionLinks(vsphereId, isLatest ? resource.getId() : networkVersionId, isLatest);
		resource.setLinks(links);

		return resource;
	}

	// build Vm Vdisk resource from VsphereVdisk domain object
	public VmVdiskDetailResource buildVdiskResoure(VsphereVdisk vdisk){
		// build generic resource for all the basic fields
		VmVdiskDetailResource resource = ResourceUtility.buildResourceFromDomainObject(vdisk, VmVdiskDetailResource.class);
		String vsphereId = vdisk.getVsphereId();
		resource.setVsphereId(vsphereId);
		resource.setProperties(vdisk.getProperties());

		// id for query/version resource - vdisk id + sessionId
		String vdiskVersionId = "vdisk" + "." + resource.getId() + "." +  vdisk.getProperties().get("sessionId").toString();
		// The vdisk builder has no isLatest option, so its links always carry the versioned ID,
		// while the resource ID stays plain.
		VmVdiskResourceLinks links = new VmVdiskResourceLinks(vsphereId, null);
		// build version links
		links.buildVersionLinks(vsphereId, vdiskVersionId);
		resource.setLinks(links);

		return resource;
	}

	//builds a VersionCopySiteResource from VersionCopySite domain object
	public VersionCopySiteResource buildCopySiteResource(VersionCopySite versionCopySite){
		VersionCopySiteResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopySite, VersionCopySiteResource.class);
		// The score is taken directly from the site's percentObjs value.
		resource.setScore(versionCopySite.getPercentObjs());
		String siteId = resource.getId();
		String siteName = resource.getName();
		//copy site id, name, score set from domain object
		VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks(null, null);
		// The links depend only on the site ID and name taken from the resource.
		links.buildLinks(siteId, siteName, null);
		resource.setLinks(links);
		return resource;
	}

	public VersionCopySiteResource buildCopySiteResource(VersionCopySite versionCopySite, Map<VsphereAssociatedArgs, String> associateLinks, RestClient restClient, String sessionID) {
		VersionCopySiteResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopySite, VersionCopySiteResource.class);
		resource.setScore(versionCopySite.getPercentObjs());
		List<VersionCopySiteResource.MissingResource> missingResources = new ArrayList<>();
		VersionCopySiteResource.AdditionalInfo additionalInfo = new VersionCopySiteResource.AdditionalInfo();
		// Each expected association is reported as missing unless the site holds a non-empty list
		// for it. For example, with two expected keys where the site has a non-empty list for only
		// one, a single MissingResource is produced. Values are cast to List, so they must be
		// lists.
		for (final VsphereAssociatedArgs associatedArg : associateLinks.keySet()) {
			if (versionCopySite.getAssociateResources().containsKey(associatedArg) && !((List) versionCopySite.getAssociateResources().get(associatedArg)).isEmpty()) {
				continue;
			}
			final VersionCopySiteResource.MissingResource missingResource = new VersionCopySiteResource.MissingResource();
			missingResource.setResourceType(associatedArg.getType().toString());
			missingResource.setUrl(associateLinks.get(associatedArg));
			// Each missing entry costs one synchronous REST call; an empty string is the fallback
			// name when the lookup fails.
			missingResource.setName(findResourceName(missingResource.getUrl(), "", restClient, sessionID));
			missingResources.add(missingResource);
		}
		additionalInfo.setMissingResources(missingResources);
		resource.setAdditionalInfo(additionalInfo);
		String siteId = resource.getId();
		String siteName = resource.getName();
		//copy site id, name, score set from domain object
		VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks(null, null);
		links.buildLinks(siteId, siteName, null);
		resource.setLinks(links);
		return resource;
	}

	/**
	 * Fetches the resource at selfUrl and returns its "name" text field. The fallback is returned
	 * when the field is missing, non-text, empty, or when the request or parsing throws;
	 * exceptions are logged rather than rethrown. Jackson's path returns a missing node instead of
	 * null, so textValue yields null in those cases.
	 */
	private static String findResourceName(final String selfUrl, final String _name, final RestClient restClient, final String sessionID) {

		try {
			// The URL's https scheme is swapped for http by HttpUtil before the request is sent.
			final JsonNode node = restClient.getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(selfUrl), JsonNode.class, sessionID);
			final String name = node.path("name").textValue();
			if (null == name || name.isEmpty()) {
				return _name;
			} else {
				return name;
			}
		}catch (Exception e) {
			logger.error("Problem in finding name, url: " + selfUrl, e);
		}
		return _name;
	}
}
