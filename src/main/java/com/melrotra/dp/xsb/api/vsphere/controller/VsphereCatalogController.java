/*
 * Serves REST endpoints that read vSphere inventory and protection data: vSphere entries, hosts,
 * clusters, datacenters, datastores and datastore clusters, folders, vApps, VMs with their disks,
 * NICs and snapshots, recovery points, versions and version copies. Each per-vSphere handler first
 * checks read or write permission on the vsphereId, then builds BaseQueryOptions from the request.
 * It gets a VsphereClient from one of four factory methods and hands that client to an injected
 * assembler, which produces the JSON or resource body. Clients for the caller's own session are
 * cached per vsphereId in a shared concurrent map; the version endpoints instead log in as the
 * native admin and delete that session in a finally block. Many list and detail responses are then
 * rebuilt with recoverypoints, versions, latestversion and live links, all derived from each
 * item's self href.
 */
package com.melrotra.dp.xsb.api.vsphere.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereCatalogVersionNotFoundException;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereObjectNotFoundException;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredential;
import com.melrotra.dp.xsb.api.vsphere.domain.VmRegistar;
import com.melrotra.dp.xsb.api.vsphere.domain.Vsphere;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereBulkVmCredentialCreateParams;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRegistar;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereStore;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmSearchParams;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereQueryParams;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereResourceQuery;
import com.melrotra.dp.xsb.api.vsphere.resource.VspheresResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.RecoverypointResource;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.RecoverypointResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.RecoverypointsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionCopyResource;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionCopyResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionCopySitesResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionCopysResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datacenter.DatacenterDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datacenter.DatacenterDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datacenter.DatacenterResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datacenter.DatacentersResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreClusterDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreClusterResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreClustersResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreClustersResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoresResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.VmdksResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.folder.FolderContentResource;
import com.melrotra.dp.xsb.api.vsphere.resource.folder.FolderContentsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.folder.FolderDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.folder.FolderDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.host.ClusterDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.host.ClusterDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.host.ClustersResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.host.HostDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.host.HostDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.host.HostsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkResource;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworksResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.resourcepool.RespoolsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vapp.VappDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vapp.VappDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vapp.VappsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmCredentialsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdisksResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereProviderHelper;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProviderCatalog;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class VsphereCatalogController  {
	
	/**
	 * Client cache keyed by vsphereId alone, so it holds at most one client per vSphere whichever
	 * user built it. An entry is reused only while its session id matches the current caller's,
	 * and a request from a different session overwrites it. Only getVsphereClient reads or writes
	 * this map. Being a ConcurrentHashMap, it can be shared by request threads without a lock, but
	 * two simultaneous misses each build a client and the later put wins.
	 */
	private Map<String,VsphereClient> sessions;
	
	@Autowired
	private VsphereStore vsphereStore;
	/**
	 * Every client factory below looks this up under the name "CATALOG". The provider it returns
	 * is what the handlers call for vSphere, host and datacenter data.
	 */
	@Autowired
	private ServiceInstances<VsphereProvider> vsphereProviderInstances;
	// The catalog provider comes from the catalog part; without it only the live API serves.
	@Autowired(required = false)
	private VsphereProviderCatalog vsphereProviderCatalog;
	@Autowired
	private VspheresResourceAssembler vspheresResourceAssembler;
	@Autowired
	private VsphereDetailResourceAssembler vsphereDetailResourceAssembler;
	@Autowired
	private HostsResourceAssembler hostsResourceAssembler;
	@Autowired
	private HostDetailResourceAssembler hostDetailResourceAssembler;
	@Autowired
	private ClustersResourceAssembler clustersResourceAssembler;
	@Autowired
	private ClusterDetailResourceAssembler clusterDetailResourceAssembler;
	@Autowired
	private VmsResourceAssembler vmsResourceAssembler;
	@Autowired
	private VmDetailResourceAssembler vmDetailResourceAssembler;
	@Autowired
	private VappsResourceAssembler vappsResourceAssembler;
	@Autowired
	private VappDetailResourceAssembler vappDetailResourceAssembler;
	@Autowired
	private RespoolsResourceAssembler respoolsResourceAssembler;
	@Autowired
	private SnapshotsResourceAssembler snapshotsResourceAssembler;
	@Autowired
	private SnapshotDetailResourceAssembler snapshotDetailResourceAssembler;
	@Autowired
	private DatacentersResourceAssembler datacentersResourceAssembler;
	@Autowired
	private DatacenterDetailResourceAssembler datacenterDetailResourceAssembler;
	@Autowired
	private DatastoresResourceAssembler datastoresResourceAssembler;
	@Autowired
	private DatastoreDetailResourceAssembler datastoreDetailResourceAssembler;
	@Autowired
	private	DatastoreClusterResourceAssembler datastoreClusterResourceAssembler;
	@Autowired
	private DatastoreClustersResourceAssembler datastoreClustersResourceAssembler;
	@Autowired
	private FolderDetailResourceAssembler folderDetailResourceAssembler;
	@Autowired
	private FolderContentsResourceAssembler folderContentsResourceAssembler;
	@Autowired
	private VmVdisksResourceAssembler vmVdisksResourceAssembler;
	@Autowired
	private VmVdiskDetailResourceAssembler vmVdiskDetailResourceAssembler;
	@Autowired
	private VmVnicsResourceAssembler vmVnicsResourceAssembler;
	@Autowired
	private VmVnicDetailResourceAssembler vmVnicDetailResourceAssembler;
	@Autowired
	private NetworksResourceAssembler networksResourceAssembler;
	@Autowired
	private NetworkDetailResourceAssembler networkDetailResourceAssembler;
	@Autowired
	private VmdksResourceAssembler vmdksResourceAssembler;
	@Autowired
	private VmCredentialsResourceAssembler vmCredentialsResourceAssembler;
	
	@Autowired
	private RecoverypointsResourceAssembler recoverypointsResourceAssembler;
	@Autowired
	private RecoverypointResourceAssembler recoverypointResourceAssembler;
	@Autowired
	private VersionsResourceAssembler versionsResourceAssembler;
	@Autowired
	private VersionResourceAssembler versionResourceAssembler;
	@Autowired
	private VersionCopysResourceAssembler versionCopysResourceAssembler;
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;
	@Autowired
	private VersionCopySitesResourceAssembler versionCopySitesResourceAssembler;
	
	/**
	 * Backs the POST /query endpoint, which builds no VsphereClient at all.
	 */
	@Autowired
	private VsphereResourceQuery vsphereResourceQuery;
	
	@Autowired
    private RestClient vsphereRestClient;
	/**
	 * Holds the permission checks. Every per-vSphere handler runs verifyReadPermission, or
	 * verifyWritePermission for credential changes, before it builds any client. If the check
	 * rejects the call by throwing, no provider lookup or session login happens.
	 */
	@Autowired
	private VsphereRegistar vsphereRegistar;
	@Autowired
	private VmRegistar vmRegistar;
	/**
	 * Supplies the caller's session id. That id is stamped on each client, and comparing it
	 * decides whether a cached client can be reused.
	 */
	@Autowired
	private SecurityHelper securityHelper;
	/**
	 * Opens a native-admin session for the version endpoints, and deletes it again when each of
	 * those handlers finishes.
	 */
	@Autowired
	private AuthService authService;
	/**
	 * Resolves a hostId into the host container that the host-scoped handlers pass to their
	 * assemblers.
	 */
	@Autowired
	private VsphereRbac rbac;
	
	/**
	 * Jackson mapper with default configuration, created in initialize. The link helpers use it to
	 * turn resources and links into trees and back.
	 */
	private ObjectMapper mapper;
	
	/**
	 * Creates the session cache eagerly, so it exists before field injection and initialize run.
	 */
	public VsphereCatalogController() {
		sessions = new ConcurrentHashMap<>();
	}

	@PostConstruct
	public void initialize() {
		mapper = new ObjectMapper();
		vsphereRestClient.setUrls(VsphereCatalogController.class);
	}
	
	/**
	 * Builds an uncached client for the caller's session whose systemId comes from the provider's
	 * getVsphereFromCatalog lookup, not from getVsphere. It is used by the single-vSphere VM
	 * search, by getVm with catalog=true and by bulk credential management. Each call builds a
	 * fresh client and makes a fresh provider lookup, and nothing is stored in the sessions map.
	 */
	private VsphereClient getVsphereClientFromCatalog(String vsphereId) {
		VsphereClient vClient = new VsphereClient();
		if (vClient != null){
			vClient.setVsphereId(vsphereId);
			vClient.setVsphereProvider(this.vsphereProviderInstances.getSvcInstance("CATALOG"));
			vClient.setVsphereProviderCatalog(this.vsphereProviderCatalog);
			vClient.setSessionId(this.securityHelper.getSessionId());
			// The lookup receives the partly filled client, so the provider, catalog reference and
			// session id are all set first. The unique id it returns becomes the client's
			// systemId.
			VsphereVsphere vsphere = vClient.getVsphereProvider().getVsphereFromCatalog(vClient,vsphereId);
			vClient.setSystemId(vsphere.getUniqueId());
		}
		return vClient;
	}
	
	/**
	 * Returns the cached client for this vsphereId when it was built for the current session.
	 * Otherwise it builds a new one, resolves its systemId through getVsphere and caches it.
	 * Example: user A's request caches a client for vSphere X. User B then asks for X; the session
	 * ids differ, so a new client replaces A's entry, and A's next request has to rebuild.
	 */
	private VsphereClient getVsphereClient(String vsphereId) {
		VsphereClient vClient = this.sessions.get(vsphereId);
		// The session comparison keeps a client built for one session from being handed to
		// another, because the map key holds only the vsphereId.
		if (vClient != null && vClient.getSessionId().equals(this.securityHelper.getSessionId()))
			return vClient;
		vClient = new VsphereClient();
		if (vClient != null){
			vClient.setVsphereId(vsphereId);
			vClient.setVsphereProvider(this.vsphereProviderInstances.getSvcInstance("CATALOG"));
			vClient.setVsphereProviderCatalog(this.vsphereProviderCatalog);
			vClient.setSessionId(this.securityHelper.getSessionId());
			VsphereVsphere vsphere = vClient.getVsphereProvider().getVsphere(vClient,vsphereId);
			vClient.setSystemId(vsphere.getUniqueId());
			// The client is cached only after systemId is set, so a getVsphere call that throws
			// leaves any earlier entry for this id untouched.
			this.sessions.put(vsphereId, vClient);
		}
		return vClient;
	}
	
	/**
	 * Builds a client with no vsphereId and no systemId, for requests that span every vSphere: the
	 * vSphere listing and the cross-vSphere search. It does no provider lookup and is not cached.
	 */
	private VsphereClient getVsphereClientCatalog() {
		VsphereClient vClient = new VsphereClient();
		vClient.setVsphereProvider(this.vsphereProviderInstances.getSvcInstance("CATALOG"));
		vClient.setVsphereProviderCatalog(this.vsphereProviderCatalog);
		vClient.setSessionId(this.securityHelper.getSessionId());
		return vClient;
	}
	/**
	 * Works like getVsphereClient, but it authenticates through a new session opened by
	 * loginAsNativeAdminUser and is never cached. Whoever obtains this client owns that session
	 * and must pass its id to authService.deleteSession. Every version handler does so in a
	 * finally block around its assembler call.
	 */
	private VsphereClient getVsphereClientNativeAdmin(String vsphereId) {
		VsphereClient vClient = new VsphereClient();
		vClient.setVsphereId(vsphereId);
		vClient.setVsphereProvider(this.vsphereProviderInstances.getSvcInstance("CATALOG"));
		vClient.setVsphereProviderCatalog(this.vsphereProviderCatalog);
		vClient.setSessionId(this.authService.loginAsNativeAdminUser().getID());
		VsphereVsphere vsphere = vClient.getVsphereProvider().getVsphere(vClient,vsphereId);
		vClient.setSystemId(vsphere.getUniqueId());
		return vClient;
	}
	
	/**
	 * Rewrites a collection response. The response is turned into a tree, and each element of the
	 * named array is rebuilt as an instance of the sample object's runtime class. The
	 * single-resource overload then adds the derived links to each element, and the array is
	 * replaced with the rebuilt items. The sample object is used only for its class. If the field
	 * name does not match the assembler's output, path yields a missing node, the loop does
	 * nothing, and the response gains an empty array under that name. So each caller must pass the
	 * exact collection field name.
	 */
	private <T extends BaseResourceSupport> JsonNode addRecoverypointAndVersionLinks(JsonNode resources, T clazz, String collectionFieldName) {
		// The tree is changed in place further down, and the ObjectNode cast requires the top
		// level of the response to be a JSON object.
		JsonNode jsonNode = mapper.valueToTree(resources);
		List<T> contents = new ArrayList<T>();
		for (JsonNode node : jsonNode.path(collectionFieldName)) {
			// The cast is unchecked. It relies on buildResourceFromDomainObject returning an
			// instance of the class it is given, here the sample's class.
			T resource = (T) ResourceUtility.buildResourceFromDomainObject(node, clazz.getClass());
			resource = addRecoverypointAndVersionLinks(resource);
			contents.add(resource);
	    }
		((ObjectNode) jsonNode).put(collectionFieldName, mapper.valueToTree(contents));
		return jsonNode;
	}
	
	/**
	 * Adds four links to a single resource, all derived from its self href: recoverypoints,
	 * versions, latestversion and live. The resource is serialised to a tree and the links are
	 * written under its links object. The tree is then rebuilt into a new object of the resource's
	 * own class, and that object is returned in place of the argument.
	 */
	private <T extends BaseResourceSupport> T addRecoverypointAndVersionLinks(T resource) {
		JsonNode jsonNode = mapper.valueToTree(resource);
		// The self link is read from links.self.href. If href is absent, get returns null and the
		// asText call throws a NullPointerException.
		String selfLinkHref = jsonNode.path("links").path("self").get("href").asText();
		String recoverypointLinkHref;
		String versionsLinkHref;
		String latestversionLinkHref;
		String liveLinkHref;
		// With a query string, each sub-path is inserted just before the '?', so the query carries
		// over; the live link drops the query altogether. Example: self "/abc/vm/42?time=5" gives
		// "/abc/vm/42/recoverypoint?time=5", "/abc/vm/42/version?time=5",
		// "/abc/vm/42/version/latest?time=5" and live "/abc/vm/42". String.replace swaps every
		// '?', so this layout holds only when the href has exactly one.
		if (selfLinkHref.contains("?")) {
			recoverypointLinkHref = selfLinkHref.replace("?", "/recoverypoint?");
			versionsLinkHref = selfLinkHref.replace("?", "/version?");
			latestversionLinkHref = selfLinkHref.replace("?", "/version/latest?");
			liveLinkHref = selfLinkHref.substring(0, selfLinkHref.indexOf("?"));
		}
		else {
			// Without a query string, the sub-paths are simply appended and live equals the self
			// href. Example: "/abc/vm/42" gives "/abc/vm/42/recoverypoint", "/abc/vm/42/version",
			// "/abc/vm/42/version/latest" and live "/abc/vm/42".
			recoverypointLinkHref = selfLinkHref + "/recoverypoint";
			versionsLinkHref = selfLinkHref + "/version";
			latestversionLinkHref = selfLinkHref + "/version/latest";
			liveLinkHref = selfLinkHref;
		}
		
		// All four links carry the rel "related". They are told apart only by the key each is
		// stored under inside links.
		Link recoverypointsLink = Link.of(recoverypointLinkHref, "related");
		Link versionsLink = Link.of(versionsLinkHref, "related");
		Link latestversionLink = Link.of(latestversionLinkHref, "related");
		Link liveLink = Link.of(liveLinkHref, "related");
		
		((ObjectNode) jsonNode).with("links").put("recoverypoints", mapper.valueToTree(recoverypointsLink));
		((ObjectNode) jsonNode).with("links").put("versions", mapper.valueToTree(versionsLink));
		((ObjectNode) jsonNode).with("links").put("latestversion", mapper.valueToTree(latestversionLink));
		((ObjectNode) jsonNode).with("links").put("live", mapper.valueToTree(liveLink));
		// Rebuilding from the changed tree is what makes the added links part of the returned
		// object. Callers must use the return value, because the argument is left without them.
		return (T) ResourceUtility.buildResourceFromDomainObject(jsonNode, resource.getClass());
	}
	
    /**
     * Returns the first element of the named array, or null when the field is missing or has no
     * elements. The loop returns on its first pass.
     */
    private JsonNode getFirstElement(JsonNode jsonNode, String collectionName) {
		for (JsonNode node : jsonNode.path(collectionName)) {
			return node;
	    }
		return null;
	}
    
	/**
	 * Lists the stored vSphere entries, optionally narrowed by a siteId filter, and fetches their
	 * details from the catalog provider in one call. It uses the client with no vsphereId because
	 * the request covers many vSpheres.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVspheres(@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClientCatalog();
		// If the filter sets no siteId and this returns null, getProviderVsphereIds selects every
		// stored id.
		String siteId = VsphereProviderHelper.getFilterPropertyFromQueryOptions(queryOptions, "siteId");

		// Only "siteId" is used to select the vSphere ids fetched from the catalog
		List<String> providerNodeIds = null;
		providerNodeIds = getProviderVsphereIds(siteId);
		List<VsphereVsphere> vspheres = new ArrayList<>();
		// getProviderVsphereIds returns a list, never null, so in practice the check only catches
		// the empty case. There the catalog call is skipped and the assembler receives an empty
		// list.
		if (providerNodeIds != null && !providerNodeIds.isEmpty())
			vspheres = vClient.getVsphereProviderCatalog().getVspheres(vClient, providerNodeIds);
		
		JsonNode resource = vspheresResourceAssembler.toResource(vspheres, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Returns one vSphere's detail. On a cache miss, getVsphereClient has already called
	 * getVsphere once to set systemId; the call below fetches the vSphere again to build the
	 * response body.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<VsphereDetailResource> getVsphere(@PathVariable String vsphereId, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		VsphereVsphere vsphere = vClient.getVsphereProvider().getVsphere(vClient,vsphereId);
		VsphereDetailResource resource = vsphereDetailResourceAssembler.toResource(vsphere, queryOptions);
		return new ResponseEntity<VsphereDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * No host is fetched here. The assembler is given the client and both ids and does its own
	 * lookup, with null passed as its last argument.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/host/{hostId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<HostDetailResource> getHost(@PathVariable String vsphereId, @PathVariable String hostId, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		HostDetailResource resource = hostDetailResourceAssembler.toResource(vClient, hostId, vsphereId, queryOptions, null);
		return new ResponseEntity<HostDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * rbac resolves hostId into a host container before the VMs are listed, so the assembler
	 * receives the container rather than the raw id. The false flag is passed through to the
	 * assembler unchanged. This list gets no derived links, unlike the vSphere-wide VM list.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/host/{hostId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerHost(@PathVariable String vsphereId, @PathVariable String hostId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		VsphereClient vClient = getVsphereClient(vsphereId);
		VsphereHostContainer vsphereHostContainer =  this.rbac.getVsphereHostContainer(hostId, vClient);
		JsonNode resource = vmsResourceAssembler.toResource(vClient, vsphereId, vsphereHostContainer, queryOptions, false);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Follows the same path as the host's VM list: the host container from rbac goes to the
	 * datastore assembler's by-host call, with false passed through.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/host/{hostId}/datastore", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoresPerHost(@PathVariable String vsphereId, @PathVariable String hostId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		VsphereHostContainer vsphereHostContainer =  this.rbac.getVsphereHostContainer(hostId, vClient);
		JsonNode resource = datastoresResourceAssembler.toResourceByHost(vClient, vsphereId, vsphereHostContainer, false, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Network counterpart of the two host-scoped handlers above. It uses the same rbac host
	 * container and the same false flag.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/host/{hostId}/network", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getNetworksPerHost(@PathVariable String vsphereId, @PathVariable String hostId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		VsphereHostContainer vsphereHostContainer =  this.rbac.getVsphereHostContainer(hostId, vClient);
		JsonNode resource = networksResourceAssembler.toResourceByHost(vClient, vsphereId, vsphereHostContainer, false, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists clusters through the cached session client, without derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/cluster", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getClusters(@PathVariable String vsphereId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = clustersResourceAssembler.toResource(vClient, vsphereId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Declares no request parameters, so no query options are built. The assembler receives null
	 * for its third argument and for its last one.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/cluster/{clusterId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<ClusterDetailResource> getCluster(@PathVariable String vsphereId, @PathVariable String clusterId) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		VsphereClient vClient = getVsphereClient(vsphereId);
		ClusterDetailResource resource = clusterDetailResourceAssembler.toResource(vClient, vsphereId, null, clusterId, null);
		return new ResponseEntity<ClusterDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * The hosts assembler lists the cluster's hosts itself; unlike the datacenter variant, this
	 * handler fetches no host list up front.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/cluster/{clusterId}/host", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getClusterHosts(@PathVariable String vsphereId, @PathVariable String clusterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = hostsResourceAssembler.toResourceByCluster(vClient, vsphereId, clusterId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The VM list scoped to a cluster is returned as the assembler builds it, with no derived
	 * links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/cluster/{clusterId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerCluster(@PathVariable String vsphereId, @PathVariable String clusterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmsResourceAssembler.toResourceByCluster(vClient, vsphereId, clusterId, queryOptions, false);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Calls the same datastore by-cluster method that the datastore-cluster route further down
	 * also calls.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/cluster/{clusterId}/datastore", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoresPerCluster(@PathVariable String vsphereId, @PathVariable String clusterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = datastoresResourceAssembler.toResourceByCluster(vClient, vsphereId, clusterId, false, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Cluster-scoped network list, with false passed through and no derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/cluster/{clusterId}/network", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getNetworksPerCluster(@PathVariable String vsphereId, @PathVariable String clusterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = networksResourceAssembler.toResourceByCluster(vClient, vsphereId, clusterId, false, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Cluster contents come from the folder-contents assembler's by-cluster call. The
	 * datastore-cluster content route shares that call.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/cluster/{clusterId}/content", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getClusterContents(@PathVariable String vsphereId, @PathVariable String clusterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = folderContentsResourceAssembler.toResourceByCluster(vClient, vsphereId, clusterId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Searches across vSpheres using a free-form body, with resourceType chosen
	 * case-insensitively. "vm" and "datastore" pick their assembler; any other value raises
	 * VsphereObjectNotFoundException. When caseSensitive is absent, Spring binds the optional
	 * primitive boolean as false.
	 */
	@RequestMapping(method=RequestMethod.POST, value="/search", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> search(@RequestParam String resourceType, @RequestParam(required=false) boolean caseSensitive, @RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams, 
			@RequestBody Map<String,Object> searchParams) {
		// This route is not matched on time, so a time of 0 is added when the caller gave none,
		// and BaseQueryOptions always sees the key. A time supplied by the caller is left as it
		// is. The null branch creates a fresh map for the case where no parameter map is bound.
		if (requestParams == null ) {
			requestParams = new HashMap<String, Object>();
			requestParams.put("time", 0);
		}
		else if (!requestParams.containsKey("time")) {
			requestParams.put("time", 0);
		}
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		JsonNode resource = null;
		// Uses the client with no vsphereId, because results may come from any vSphere.
		VsphereClient vClient = getVsphereClientCatalog();
		// Example: resourceType "VM" matches here and links are added under "vms". "Datastore"
		// takes the next branch and links are added under "datastores".
		if (resourceType.equalsIgnoreCase("vm")) {
			resource = vmsResourceAssembler.toResource(vClient, caseSensitive, searchParams, queryOptions);
			resource = addRecoverypointAndVersionLinks(resource, new VmResource(), "vms");
		}
		else if (resourceType.equalsIgnoreCase("datastore")) {
			resource = datastoresResourceAssembler.toResource(vClient, caseSensitive, searchParams, queryOptions);
			resource = addRecoverypointAndVersionLinks(resource, new DatastoreResource(), "datastores");
		}
		else {
			throw new VsphereObjectNotFoundException();
		}

		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Searches VMs in one vSphere using a typed body. The client comes from the catalog lookup,
	 * not from the session cache, and every VM found gains the derived links. The catalog
	 * parameter is declared required, so Spring rejects a request without it before this method
	 * runs.
	 */
	@RequestMapping(method=RequestMethod.POST, value="/{vsphereId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> searchVmsInVsphere(@PathVariable String vsphereId,
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(value="catalog", required=true) boolean catalog,
			@RequestParam(required=false) Map<String,Object> requestParams, 
			@RequestBody VsphereVmSearchParams params) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		VsphereClient vClient = getVsphereClientFromCatalog(vsphereId);
		JsonNode resource = vmsResourceAssembler.toResource(vClient, vsphereId, params, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new VmResource(), "vms");

		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists a vSphere's VMs through the cached session client and adds the four derived links to
	 * every item under "vms".
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVms(@PathVariable String vsphereId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmsResourceAssembler.toResource(vClient, vsphereId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new VmResource(), "vms");

		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * catalog picks the client. true gives the uncached catalog-lookup client; false or absent,
	 * which Spring binds as false, gives the cached session client. The same flag goes to the
	 * assembler, and the detail it returns is rebuilt with the derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vm/{vmId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<VmDetailResource> getVm(@PathVariable String vsphereId, @PathVariable String vmId, @RequestParam(value="catalog", required=false) boolean catalog, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		
		VsphereClient vClient = catalog? getVsphereClientFromCatalog(vsphereId): getVsphereClient(vsphereId);
		VmDetailResource resource = vmDetailResourceAssembler.toResource(vClient, vmId, vsphereId, catalog, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource);
	
		return new ResponseEntity<VmDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Snapshot lists for a VM are returned without derived links, unlike the VM's disk, NIC,
	 * datastore and network lists.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vm/{vmId}/snapshot", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getSnapshotsPerVm(@PathVariable String vsphereId, @PathVariable String vmId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = snapshotsResourceAssembler.toResource(vClient, vmId, vsphereId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Datastores used by the VM, each given the derived links under "datastores".
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vm/{vmId}/datastore", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoresPerVm(@PathVariable String vsphereId, @PathVariable String vmId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = datastoresResourceAssembler.toResourceByVm(vClient, vsphereId, vmId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new DatastoreResource(), "datastores");

		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The collection field name must be "vdisks" to match the assembler's output. Any other name
	 * would leave the response with an empty array under that name.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vm/{vmId}/vdisk", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVdisksPerVm(@PathVariable String vsphereId, @PathVariable String vmId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmVdisksResourceAssembler.toResource(vClient, vsphereId, vmId, queryOptions);
				
		resource = addRecoverypointAndVersionLinks(resource, new VmVdiskResource(), "vdisks");
		
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The VM's NICs are rebuilt as VmVnicResource under "vnics" and each is given the derived
	 * links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vm/{vmId}/vnic", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVnicsPerVm(@PathVariable String vsphereId, @PathVariable String vmId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmVnicsResourceAssembler.toResource(vClient, vsphereId, vmId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new VmVnicResource(), "vnics");

		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The VM's networks are rebuilt as NetworkResource under "networks" and each is given the
	 * derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vm/{vmId}/network", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getNetworksPerVm(@PathVariable String vsphereId, @PathVariable String vmId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = networksResourceAssembler.toResourceByVm(vClient, vsphereId, vmId, queryOptions);
		resource = addRecoverypointAndVersionLinks(resource, new NetworkResource(), "networks");
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Items under "contents" are rebuilt as FolderContentResource before the links are added. The
	 * same pattern serves folder contents and vApp sub-entities.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vm/{vmId}/content", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVmContents(@PathVariable String vsphereId, @PathVariable String vmId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = folderContentsResourceAssembler.toResourceByVm(vClient, vsphereId, vmId, queryOptions);
		resource = addRecoverypointAndVersionLinks(resource, new FolderContentResource(), "contents");
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The assembler takes null as its last argument. The detail it returns is then rebuilt with
	 * the derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vdisk/{vdiskId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<VmVdiskDetailResource> getVdisk(@PathVariable String vsphereId, @PathVariable String vdiskId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		VmVdiskDetailResource resource = vmVdiskDetailResourceAssembler.toResource(vClient, vsphereId, vdiskId, queryOptions, null);
		
		resource = addRecoverypointAndVersionLinks(resource);
		
		return new ResponseEntity<VmVdiskDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists the VMs that use a virtual disk. The false flag is passed through, and links are added
	 * under "vms".
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vdisk/{vdiskId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVdiskVms(@PathVariable String vsphereId, @PathVariable String vdiskId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmsResourceAssembler.toResourceByVdisk(vClient, vsphereId, vdiskId, queryOptions, false);
		resource = addRecoverypointAndVersionLinks(resource, new VmResource(), "vms");
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The NIC detail is rebuilt with the derived links, like the disk detail above it.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vnic/{vnicId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<VmVnicDetailResource> getVnic(@PathVariable String vsphereId, @PathVariable String vnicId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		VmVnicDetailResource resource = vmVnicDetailResourceAssembler.toResource(vClient, vsphereId, vnicId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource);
		
		return new ResponseEntity<VmVnicDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * vSphere-wide snapshot list. It uses the assembler overload without a vmId, and no links are
	 * added.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/snapshot", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getSnapshots(@PathVariable String vsphereId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = snapshotsResourceAssembler.toResource(vClient, vsphereId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Snapshot detail, with null passed as the assembler's last argument and no derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/snapshot/{snapshotId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<SnapshotDetailResource> getSnapshot(@PathVariable String vsphereId, @PathVariable String snapshotId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		SnapshotDetailResource resource = snapshotDetailResourceAssembler.toResource(vClient, vsphereId, snapshotId, queryOptions, null);
		return new ResponseEntity<SnapshotDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Applies bulk VM credential changes under write permission, using the catalog-lookup client,
	 * and returns the credentials the registrar reports as managed. The status is 200, and a
	 * Location header points at this vSphere under VsphereController's mapping.
	 */
	@RequestMapping(method=RequestMethod.POST, value="/{vsphereId}/credential",produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> manageBulkVmsCredential(@PathVariable String vsphereId, @RequestBody VsphereBulkVmCredentialCreateParams credentialParams) {
		this.vsphereRegistar.verifyWritePermission(vsphereId);
		VsphereClient vClient = getVsphereClientFromCatalog(vsphereId);
		List<VmCredential> managed = this.vmRegistar.bulkVmsCredentialManage(vClient, credentialParams);
		
        JsonNode resource = vmCredentialsResourceAssembler.toResource(vsphereId, null, managed);
        HttpHeaders headers = new HttpHeaders();
        // linkTo resolves VsphereController's base mapping and slash appends the vsphereId.
        // Example: base path B and id "abc" give B followed by "/abc".
        headers.setLocation(WebMvcLinkBuilder.linkTo(VsphereController.class).slash(vsphereId).toUri());
        return new ResponseEntity<>(resource, headers, HttpStatus.OK);
	}
	
	/**
	 * Datacenter list; each entry is rebuilt as DatacenterResource under "datacenters" and given
	 * the derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datacenter", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatacenters(@PathVariable String vsphereId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = datacentersResourceAssembler.toResource(vClient, vsphereId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new DatacenterResource(), "datacenters");

		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Datacenter detail is returned as the assembler builds it, without derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datacenter/{datacenterId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<DatacenterDetailResource> getDatacenter(@PathVariable String vsphereId, @PathVariable String datacenterId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		DatacenterDetailResource resource = datacenterDetailResourceAssembler.toResource(vClient, datacenterId, vsphereId, queryOptions);
		return new ResponseEntity<DatacenterDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Overloads getDatastores by signature. Spring tells the two apart by path, and this one is
	 * scoped to a datacenter, with false passed through and no derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datacenter/{datacenterId}/datastore", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastores(@PathVariable String vsphereId, @PathVariable String datacenterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = datastoresResourceAssembler.toResource(vClient, vsphereId, datacenterId, false, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Overloads getDatastoreClusters with a datacenter scope; the vSphere-wide version is the
	 * overload further down.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datacenter/{datacenterId}/datastorecluster", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<DatastoreClustersResource> getDatastoreClusters(@PathVariable String vsphereId, @PathVariable String datacenterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		DatastoreClustersResource resource = datastoreClustersResourceAssembler.toResource(vClient, vsphereId, datacenterId, queryOptions);
		return new ResponseEntity<DatastoreClustersResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * This assembler takes datacenterId before vsphereId, the reverse of most neighbouring calls,
	 * so keep that order when editing the call.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datacenter/{datacenterId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerDatacenter(@PathVariable String vsphereId, @PathVariable String datacenterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmsResourceAssembler.toResourceByDatacenter(vClient, datacenterId, vsphereId, queryOptions, false);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Here the hosts are fetched from the provider by datacenter id before the assembler is
	 * called, and are passed in together with datacenterId. The other host listings let the
	 * assembler fetch.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datacenter/{datacenterId}/host", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getHostsPerDatacenter(@PathVariable String vsphereId, @PathVariable String datacenterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = hostsResourceAssembler.toResource(vClient, vsphereId, queryOptions,
				vClient.getVsphereProvider().getDatacenterHostsById(vClient, datacenterId), datacenterId);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Datacenter-scoped networks, with false passed through and no derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datacenter/{datacenterId}/network", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getNetworksPerDatacenter(@PathVariable String vsphereId, @PathVariable String datacenterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = networksResourceAssembler.toResourceByDatacenter(vClient, vsphereId, datacenterId, false, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Despite its method name, this returns the datacenter's contents through the folder-contents
	 * assembler, without derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datacenter/{datacenterId}/content", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreFolders(@PathVariable String vsphereId, @PathVariable String datacenterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		System.out.println(" Query  Option path : "+queryOptions.getNonPaginationParamsStr());
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = folderContentsResourceAssembler.toResourceByDatacenter(vClient, vsphereId, datacenterId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * vSphere-wide datastore list, with the derived links added under "datastores".
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastore", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastores(@PathVariable String vsphereId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = datastoresResourceAssembler.toResource(vClient, vsphereId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new DatastoreResource(), "datastores");
		
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The datastore detail is rebuilt with the derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastore/{datastoreId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<DatastoreDetailResource> getDatastore(@PathVariable String vsphereId, @PathVariable String datastoreId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		DatastoreDetailResource resource = datastoreDetailResourceAssembler.toResource(vClient, datastoreId, vsphereId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource);
		
		return new ResponseEntity<DatastoreDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists the hosts that mount the datastore; the assembler does the lookup from datastoreId.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastore/{datastoreId}/host", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreHosts(@PathVariable String vsphereId, @PathVariable String datastoreId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = hostsResourceAssembler.toResourceByDatastore(vClient, vsphereId, datastoreId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Like the datacenter VM call, this assembler takes the scoping id, datastoreId, before
	 * vsphereId.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastore/{datastoreId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreVms(@PathVariable String vsphereId, @PathVariable String datastoreId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmsResourceAssembler.toResourceByDatastore(vClient, datastoreId, vsphereId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Goes to the vmdks assembler's by-datastore call; the result is returned without derived
	 * links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastore/{datastoreId}/vmdk", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreVdisks(@PathVariable String vsphereId, @PathVariable String datastoreId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmdksResourceAssembler.toResourceByDatastore(vClient, vsphereId, null, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * vSphere-wide datastore cluster list, returned as a typed DatastoreClustersResource.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastorecluster", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<DatastoreClustersResource> getDatastoreClusters(@PathVariable String vsphereId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		DatastoreClustersResource resource = datastoreClustersResourceAssembler.toResource(vClient, vsphereId, queryOptions);
		return new ResponseEntity<DatastoreClustersResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Declares no request parameters, so no query options are built; the assembler gets only the
	 * client and the two ids.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastorecluster/{datastoreclusterId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<DatastoreClusterDetailResource> getDatastoreCluster(@PathVariable String vsphereId, @PathVariable String datastoreclusterId) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		VsphereClient vClient = getVsphereClient(vsphereId);
		DatastoreClusterDetailResource resource = datastoreClusterResourceAssembler.toResource(vClient, vsphereId, datastoreclusterId);
		return new ResponseEntity<DatastoreClusterDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Reuses the datastore assembler's by-cluster call, passing the datastore cluster id as the
	 * cluster id, with false passed through.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastorecluster/{datastoreclusterId}/datastore", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoresOfDRS(@PathVariable String vsphereId, @PathVariable String datastoreclusterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = datastoresResourceAssembler.toResourceByCluster(vClient, vsphereId, datastoreclusterId, false, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The path variable is named explicitly because the parameter is called clusterId. The handler
	 * shares the folder-contents by-cluster call with the compute-cluster content route.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/datastorecluster/{datastoreclusterId}/content", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreClusterContents(@PathVariable String vsphereId, @PathVariable("datastoreclusterId") String clusterId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = folderContentsResourceAssembler.toResourceByCluster(vClient, vsphereId, clusterId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Folder detail, rebuilt with the derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/folder/{folderId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<FolderDetailResource> getFolder(@PathVariable String vsphereId, @PathVariable String folderId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		FolderDetailResource resource = folderDetailResourceAssembler.toResource(vClient, folderId, vsphereId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource);
		
		return new ResponseEntity<FolderDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Folder contents, rebuilt as FolderContentResource items under "contents", each with the
	 * derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/folder/{folderId}/content", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getFolderContents(@PathVariable String vsphereId, @PathVariable String folderId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = folderContentsResourceAssembler.toResource(vClient, vsphereId, folderId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new FolderContentResource(), "contents");
		
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Datastores under the folder, with links added under "datastores".
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/folder/{folderId}/datastore", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getFolderDatastores(@PathVariable String vsphereId, @PathVariable String folderId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = datastoresResourceAssembler.toResourceByFolder(vClient, vsphereId, folderId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new DatastoreResource(), "datastores");
		
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * VMs under the folder, with links added under "vms".
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/folder/{folderId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getFolderVms(@PathVariable String vsphereId, @PathVariable String folderId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmsResourceAssembler.toResourceByFolder(vClient, vsphereId, folderId, queryOptions);

		resource = addRecoverypointAndVersionLinks(resource, new VmResource(), "vms");
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * vApp list through the cached session client, without derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vapp", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVapps(@PathVariable String vsphereId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vappsResourceAssembler.toResource(vClient, vsphereId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * vApp detail, rebuilt with the derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vapp/{vappId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<VappDetailResource> getVapp(@PathVariable String vsphereId, @PathVariable String vappId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		VappDetailResource resource = vappDetailResourceAssembler.toResource(vClient, vsphereId, vappId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource);
		return new ResponseEntity<VappDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Datastores used by the vApp, returned without derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vapp/{vappId}/datastore", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVappDatastores(@PathVariable String vsphereId, @PathVariable String vappId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = datastoresResourceAssembler.toResourceByVapp(vClient, vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * VMs in the vApp, with false passed through and no derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vapp/{vappId}/vm", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVappVms(@PathVariable String vsphereId, @PathVariable String vappId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vmsResourceAssembler.toResourceByVapp(vClient, vsphereId, vappId, queryOptions, false);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Child vApps of the vApp, listed through the vApp assembler's by-vApp call.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vapp/{vappId}/vapp", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVappVapps(@PathVariable String vsphereId, @PathVariable String vappId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = vappsResourceAssembler.toResourceByVapp(vClient, vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Resource pools under the vApp, returned without derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vapp/{vappId}/resourcepool", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVappResourcepools(@PathVariable String vsphereId, @PathVariable String vappId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = respoolsResourceAssembler.toResourceByVapp(vClient, vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * The vApp's contents come from the folder-contents assembler with no links added. The
	 * subentity route below adds them.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vapp/{vappId}/content", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVappContents(@PathVariable String vsphereId, @PathVariable String vappId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = folderContentsResourceAssembler.toResourceByVapp(vClient, vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Sub-entities of the vApp, rebuilt as FolderContentResource under "contents", each with the
	 * derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/vapp/{vappId}/subentity", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVappEntityConfigs(@PathVariable String vsphereId, @PathVariable String vappId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = folderContentsResourceAssembler.toResourceByVappSubEntity(vClient, vsphereId, vappId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new FolderContentResource(), "contents");
		
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * vSphere-wide network list, with the derived links added under "networks".
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/network", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getNetworks(@PathVariable String vsphereId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = networksResourceAssembler.toResource(vClient, vsphereId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource, new NetworkResource(), "networks");
		
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Network detail, rebuilt with the derived links.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/network/{networkId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<NetworkDetailResource> getNetwork(@PathVariable String vsphereId, @PathVariable String networkId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		NetworkDetailResource resource = networkDetailResourceAssembler.toResource(vClient, vsphereId, networkId, queryOptions);
		
		resource = addRecoverypointAndVersionLinks(resource);
		
		return new ResponseEntity<NetworkDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Target of the recoverypoints links. resourceType is any path segment, such as "vm" or
	 * "datastore", and is passed to the assembler as a plain string. Unlike the version routes, it
	 * runs on the cached session client.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/{resourceType}/{id}/recoverypoint", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getRecoverypoints(@PathVariable String vsphereId, @PathVariable String resourceType, @PathVariable String id, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClient(vsphereId);
		JsonNode resource = recoverypointsResourceAssembler.toResource(vClient, vsphereId, id, resourceType, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Matched without a time parameter and served through the cached session client.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/recoverypoint/{recoverypointId}", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<RecoverypointResource> getRecoverypoint(@PathVariable String vsphereId, @PathVariable String recoverypointId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClient(vsphereId);
		RecoverypointResource resource = recoverypointResourceAssembler.toResource(vClient, vsphereId, recoverypointId, queryOptions);
		return new ResponseEntity<RecoverypointResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Target of the versions links. Versions can be narrowed by a siteId filter. The client runs
	 * on its own native-admin session, and the finally block deletes that session.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/{resourceType}/{id}/version", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVersions(@PathVariable String vsphereId, @PathVariable String resourceType, @PathVariable String id, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClientNativeAdmin(vsphereId);
		String siteId = VsphereProviderHelper.getFilterPropertyFromQueryOptions(queryOptions,"siteId");
		try {
			// deleteSession runs whether the assembler returns or throws, so each request's admin
			// session lasts only as long as this call.
			JsonNode resource = versionsResourceAssembler.toResource(vClient, vsphereId, id, resourceType, siteId,queryOptions);
			return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
		}
		finally {
			this.authService.deleteSession(vClient.getSessionId());
		}
	}
	
	/**
	 * Returns every stored vSphere id when siteId is null, otherwise only the ids whose site id
	 * equals it exactly. Example: stored entries with site ids "s1", "s2" and "s1" and a siteId of
	 * "s1" give two ids; an empty store gives an empty list.
	 */
	private List<String> getProviderVsphereIds(String siteId) {
		List<Vsphere> vspheres = this.vsphereStore.listAll();
		List<String> nodeIds = new ArrayList<>();
		for (Vsphere vsphere : vspheres) {
			if (siteId != null) {
				if(siteId.equals(vsphere.getSiteId())) {
					nodeIds.add(vsphere.getId());
				}
			}
			else {
				nodeIds.add(vsphere.getId());
			}
		}
		return nodeIds;
	}
	
	/**
	 * Target of the latestversion links. A fixed sort replaces any caller sort, embed is not
	 * accepted, and the first element under "versions" is returned alone. An empty list raises
	 * VsphereCatalogVersionNotFoundException. Example: versions with protectionTime 100, 300 and
	 * 200 sort to 300, 200, 100, so the one at 300 is returned.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/{resourceType}/{id}/version/latest", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getLatestVersion(@PathVariable String vsphereId, @PathVariable String resourceType, @PathVariable String id, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		// A JSON array holding one sorter, protectionTime descending, so the newest version comes
		// first.
		Sorters sorters = Sorters.fromString("[{\"property\":\"protectionTime\",\"direction\":\"DESC\"}]");
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, null);
		VsphereClient vClient = getVsphereClientNativeAdmin(vsphereId);
		String siteId = VsphereProviderHelper.getFilterPropertyFromQueryOptions(queryOptions,"siteId");
		
		try {
			JsonNode resource = versionsResourceAssembler.toResource(vClient, vsphereId, id, resourceType, siteId, queryOptions);
			JsonNode latestResource = getFirstElement(resource,"versions");
			// The exception is built with an empty message. The finally block still deletes the
			// admin session.
			if (latestResource == null) {
				throw new VsphereCatalogVersionNotFoundException("");
			}
			return new ResponseEntity<JsonNode>(latestResource, HttpStatus.OK);
		}
		finally {
			this.authService.deleteSession(vClient.getSessionId());
		}
	}
	
	/**
	 * Single version lookup, matched without a time parameter, on a native-admin session that is
	 * deleted after the assembler call.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/version/{versionId}", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVersion(@PathVariable String vsphereId, @PathVariable String versionId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClientNativeAdmin(vsphereId);
		try {
			JsonNode resource = versionResourceAssembler.toResource(vClient, vsphereId, versionId, queryOptions);
			return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
		}
		finally {
			this.authService.deleteSession(vClient.getSessionId());
		}
	}
	
	/**
	 * relatedResource takes any last segment after the version id. Spring ranks literal segments
	 * above variables, so "copy" and "site" requests go to their own handlers.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/version/{versionId}/{relatedResource}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVersionRelated(@PathVariable String vsphereId, @PathVariable String versionId, @PathVariable String relatedResource, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClientNativeAdmin(vsphereId);
		try {
			JsonNode resource = versionsResourceAssembler.toRelatedResource(vClient, vsphereId, versionId, relatedResource, queryOptions);
			return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
		}
		finally {
			this.authService.deleteSession(vClient.getSessionId());
		}
	}
	
	/**
	 * siteId is read from the filter before the admin login, then passed to the copy assembler
	 * together with the version id.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/version/{versionId}/copy", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVersionCopies(@PathVariable String vsphereId, @PathVariable String versionId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		String siteId = VsphereProviderHelper.getFilterPropertyFromQueryOptions(queryOptions,"siteId");
		VsphereClient vClient = getVsphereClientNativeAdmin(vsphereId);
		try {
			JsonNode resource = versionCopysResourceAssembler.toResource(vClient, vsphereId, versionId, siteId, queryOptions);
			return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
		}
		finally {
			this.authService.deleteSession(vClient.getSessionId());
		}
	}
	
	/**
	 * Single copy of a version, built on a native-admin session that is deleted whether or not the
	 * assembler throws.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/version/{versionId}/copy/{copyId}", params="time", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<VersionCopyResource> getVersionCopy(@PathVariable String vsphereId, @PathVariable String versionId, @PathVariable String copyId, @RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = getVsphereClientNativeAdmin(vsphereId);
		try {
			VersionCopyResource resource = versionCopyResourceAssembler.toResource(vClient, vsphereId, versionId, copyId, queryOptions);
			return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
		}
		finally {
			this.authService.deleteSession(vClient.getSessionId());
		}
	}
	
	/**
	 * Lists the sites that hold copies of a version. It is matched without a time parameter, and
	 * its admin session is deleted in the finally block.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{vsphereId}/version/{versionId}/site", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> getVersionCopySites(@PathVariable String vsphereId, @PathVariable String versionId, 
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort", required=false) Sorters sorters, 
			@RequestParam(value="embed", required=false) Embed embed, 
			@RequestParam(required=false) Map<String,Object> requestParams) {
		this.vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VsphereClient vClient = getVsphereClientNativeAdmin(vsphereId);
		try {
			JsonNode resource = versionCopySitesResourceAssembler.toResource(vClient, vsphereId, versionId, queryOptions);
			return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
		}
		finally {
			this.authService.deleteSession(vClient.getSessionId());
		}
	}
	
	/**
	 * Passes a typed query body to vsphereResourceQuery, with options built only from the request
	 * parameters. No client is built here, so neither the session cache nor an admin session is
	 * involved.
	 */
	@RequestMapping(method=RequestMethod.POST, value="/query", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<JsonNode> query(@RequestParam(required=false) Map<String,Object> requestParams, @RequestBody VsphereQueryParams queryBody) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		
		JsonNode resource = this.vsphereResourceQuery.query(queryBody, queryOptions);
		
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
}
