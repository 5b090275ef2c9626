/*
 * Turns the children of a vSphere container (folder, datacenter, vApp, resource pool, VM or
 * cluster), or the VMs on a datastore, into one paged JSON collection. Each public entry point
 * either fetches the list through the client's provider or takes one from the caller, then hands
 * it to buildResource. buildResource maps every item through FolderContentResourceAssembler, adds
 * links from FolderContentsResourceLinks and serializes the CollectionResource with a private
 * ObjectMapper. Folder listings fetched without a caller-supplied list go through a per-instance
 * cache, so later pages of one listing reuse the list fetched earlier.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.folder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmsResourceAssembler;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class FolderContentsResourceAssembler {

	private final static Logger logger = LoggerFactory.getLogger(FolderContentsResourceAssembler.class);

	@Autowired
	private FolderContentResourceAssembler folderContentResourceAssembler;

	@Autowired
	private VmsResourceAssembler vmsResourceAssembler;

	/**
	 * Created only in init, so the container must initialize the assembler before any toResource
	 * call. The mix-in it carries applies to every collection serialized here.
	 */
	private ObjectMapper mapper;

	/**
	 * Maps "vsphereId-folderId" to the full folder listing while a client pages through it.
	 * Entries are added and removed only inside the synchronized getVsphereFolderContents, so this
	 * plain HashMap is touched only under the instance lock.
	 */
	private Map<String, List<VsphereContent>> vsphereContentCache = new HashMap<String, List<VsphereContent>>();

	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();

		mapper.addMixIn(CollectionResource.class, FolderContentsResourceNameMixIn.class);
	}

	/**
	 * Uses the given list as is, with no fetch and no cache, for callers that already hold the
	 * contents.
	 */
	public JsonNode toResource(VsphereClient vClient, String vsphereId,
								  String folderId, BaseQueryOptions queryOptions, List<VsphereContent> vsphereContents) {
		return this.buildResource(vClient, vsphereContents, vsphereId, folderId, queryOptions);

	}

	public JsonNode toResource(VsphereClient vClient, String vsphereId,
								  String folderId, BaseQueryOptions queryOptions) {

		List<VsphereContent> vsphereContents = getVsphereFolderContents(vClient, vsphereId, folderId, queryOptions);
		return this.buildResource(vClient, vsphereContents, vsphereId, folderId, queryOptions);
	}

	/**
	 * Datacenter listings bypass the cache and may be filtered for RBAC. They are also the only
	 * listings built with the rbac view link set.
	 */
	public JsonNode toResourceByDatacenter(VsphereClient vClient, String vsphereId,
										   String datacenterId, BaseQueryOptions queryOptions) {
		List<VsphereContent> vsphereContents = vClient.getVsphereProvider().getDatacenterFoldersById(vClient, datacenterId);
		filterDatacenterContents(vsphereContents, queryOptions);
		return this.buildResource(vClient, vsphereContents, vsphereId, datacenterId, queryOptions, true);
	}

	/**
	 * Returns the whole listing, not one page; the cache only saves refetching between pages. With
	 * 25 items and page size 10: start 0 fetches and stores the list; start 10 reuses it and keeps
	 * it, since 10+10=20 < 25; start 20 reuses it and drops it, since 20+10 >= 25.
	 */
	private synchronized List<VsphereContent> getVsphereFolderContents(VsphereClient vClient,
																	   String vsphereId, String folderId, BaseQueryOptions queryOptions) {

		List<VsphereContent> vsphereContents = null;
		String key = vsphereId + "-" +  folderId;
		// Without query options there is no page position, so the listing is fetched fresh and
		// never cached.
		if(queryOptions == null) {
			return vClient.getVsphereProvider().getFolderContentsById(vClient, folderId);
		}
		// A start index of 0 always refetches, so a new first page replaces any entry left by an
		// earlier walk that never reached its end.
		if(queryOptions.getPageStartIndex() > 0) {
			vsphereContents = vsphereContentCache.get(key);
		}

		// Also covers a later page whose entry was never stored or was already released, such as a
		// request that jumps straight to start 20.
		if (vsphereContents == null) {
			vsphereContents = vClient.getVsphereProvider().getFolderContentsById(vClient, folderId);
			vsphereContentCache.put(key, vsphereContents);
		}

		// Once the requested page reaches the end of the list, the entry is released. A listing
		// that fits in one page is stored and removed in the same call.
		if (queryOptions.getPageStartIndex() + queryOptions.getPageSize() >= vsphereContents.size()) {
			vsphereContentCache.remove(key);
			logger.info("Release folder cache key: " + key + " Content size: " + vsphereContents.size() + " Page size: " + queryOptions.getPageSize() + " Page start index: " + queryOptions.getPageStartIndex());
		}
		return vsphereContents;
	}

	/**
	 * Changes the given list in place through its iterator, so the provider's list must support
	 * removal. Without query options, or without an "rbacfilter" non-pagination parameter, the
	 * list is left untouched.
	 */
	private void filterDatacenterContents(List<VsphereContent> contents, BaseQueryOptions queryOptions) {
		if(queryOptions != null) {
			Map<String, Object> params = queryOptions.getNonPaginationParams();
			if(params != null && params.containsKey("rbacfilter")) {
				Iterator<VsphereContent> it = contents.iterator();
				while (it.hasNext()) {
					String fType = it.next().getName();
					// Keeps only children named exactly host, vm or datastore (the match is
					// case-sensitive) and drops every other child.
					if (!"host".equals(fType) && !"vm".equals(fType) && !"datastore".equals(fType) ) {
						it.remove();
					}
				}
			}
		}
	}

	public JsonNode toResourceByDatastore(VsphereClient vClient, String vsphereId, VsphereDatastoreContainer vsphereDatastoreContainer,
											BaseQueryOptions queryOptions) {
		List<VsphereVm> vms = vClient.getVsphereProvider().getDatastoreVmsByDatastoreContainer(vClient, vsphereDatastoreContainer);
		// The datastore id fills the place where the other builders pass a folder id, both for
		// each VM resource and for the links. As a result, the links point at the
		// folder/<datastoreId>/content path.
		return this.buildDatastoreResource(vClient, vms, vsphereId,  vsphereDatastoreContainer.getVsphereDatastore().getId(), queryOptions);
	}

	/**
	 * Same flow as buildResource, but each item is built by VmsResourceAssembler and the rbac view
	 * link is never set.
	 */
	private JsonNode buildDatastoreResource(VsphereClient vClient, List<VsphereVm> vms,
											  String vsphereId, String datastoreId, BaseQueryOptions queryOptions) {

		List<VmResource> resources = new ArrayList<>();

		for (VsphereVm vm : vms) {
			resources.add(vmsResourceAssembler.buildVmResource(vClient, vm, vsphereId, datastoreId, queryOptions));
		}

		FolderContentsResourceLinks links = new FolderContentsResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, datastoreId, queryOptions, false);

		CollectionResource<VmResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				  VsphereController.class);

		return mapper.valueToTree(resource);
	}

	public JsonNode toResourceByVapp(VsphereClient vClient, String vsphereId,
									   String vappId, BaseQueryOptions queryOptions) {
		List<VsphereContent> vsphereContents = vClient.getVsphereProvider().getVappContentsById(vClient, vappId);

		return this.buildResource(vClient, vsphereContents, vsphereId, vappId, queryOptions);
	}

	/**
	 * Differs from the vApp contents listing only in its links, which come from buildVappLinks and
	 * point under vapp/<vappId>/subentity.
	 */
	public JsonNode toResourceByVappSubEntity(VsphereClient vClient, String vsphereId,
			String vappId, BaseQueryOptions queryOptions) {
		List<VsphereContent> vsphereContents = vClient.getVsphereProvider().getVappSubEntitiesById(vClient, vappId);
		return this.buildVappSubEntitiesResource(vClient, vsphereContents, vsphereId, vappId, queryOptions);
	}

	public JsonNode toResourceByRespool(VsphereClient vClient, String vsphereId,
			  String respoolId, BaseQueryOptions queryOptions, List<VsphereContent> vsphereContents) {
		return this.buildResource(vClient, vsphereContents, vsphereId,	respoolId, queryOptions);
	}

	public JsonNode toResourceByRespool(VsphereClient vClient, String vsphereId,
									   String respoolId, BaseQueryOptions queryOptions) {
		List<VsphereContent> vsphereContents = vClient.getVsphereProvider().getRespoolContentsById(vClient, respoolId);
		return this.buildResource(vClient, vsphereContents, vsphereId, respoolId, queryOptions);
	}

	public JsonNode toResourceByVm(VsphereClient vClient, String vsphereId,
	String vmId, BaseQueryOptions queryOptions) {
		List<VsphereContent> vsphereContents = vClient.getVsphereProvider().getVmContentsById(vClient, vmId);
		return this.buildResource(vClient, vsphereContents, vsphereId, vmId, queryOptions);
	}

	public JsonNode toResourceByCluster(VsphereClient vClient, String vsphereId,
										   String clusterId, BaseQueryOptions queryOptions) {
		List<VsphereContent> vsphereContents = vClient.getVsphereProvider().getClusterContentsById(vClient, clusterId);
		return this.buildResource(vClient, vsphereContents, vsphereId, clusterId, queryOptions);
	}

	private JsonNode buildResource(VsphereClient vClient, List<VsphereContent> vsphereContents,
									  String vsphereId, String folderId, BaseQueryOptions queryOptions) {
		return this.buildResource(vClient, vsphereContents, vsphereId, folderId, queryOptions, false);
	}

	/**
	 * folderId is whichever container id the caller passed, and it is used both for each item and
	 * for the folder-path links. When bRbacView is true, the links also carry the folder link as
	 * the rbac view.
	 */
	private JsonNode buildResource(VsphereClient vClient, List<VsphereContent> vsphereContents,
									  String vsphereId, String folderId, BaseQueryOptions queryOptions, boolean bRbacView) {
		List<FolderContentResource> resources = new ArrayList<>();

		for(VsphereContent vsphereContent : vsphereContents) {
			resources.add(folderContentResourceAssembler.toResource(vsphereContent, vsphereId, folderId, queryOptions, vClient));
		}

		FolderContentsResourceLinks links = new FolderContentsResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, folderId, queryOptions, bRbacView);

		CollectionResource<FolderContentResource> resource = ResourceUtility.buildCollectionResource(resources,
				links, queryOptions, VsphereController.class);

		return mapper.valueToTree(resource);
	}

	private JsonNode buildVappSubEntitiesResource(VsphereClient vClient, List<VsphereContent> vsphereContents,
			String vsphereId, String folderId, BaseQueryOptions queryOptions) {

		List<FolderContentResource> resources = new ArrayList<>();

		for (VsphereContent vsphereContent : vsphereContents) {
			resources.add(folderContentResourceAssembler.toResource(vsphereContent, vsphereId, folderId, queryOptions, vClient));
		}

		FolderContentsResourceLinks links = new FolderContentsResourceLinks(vsphereId, queryOptions);
		links.buildVappLinks(vsphereId, folderId, queryOptions);

		CollectionResource<FolderContentResource> resource = ResourceUtility.buildCollectionResource(resources,
				links, queryOptions, VsphereController.class);
		return mapper.valueToTree(resource);
	}

}
