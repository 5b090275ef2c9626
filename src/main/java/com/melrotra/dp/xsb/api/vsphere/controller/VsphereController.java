package com.melrotra.dp.xsb.api.vsphere.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.commons.task.TaskInMemoryRepository;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereAsyncTaskNotFoundException;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereObjectNotFoundException;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereObjectNotSupportedException;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredential;
import com.melrotra.dp.xsb.api.vsphere.domain.VmRegistar;
import com.melrotra.dp.xsb.api.vsphere.domain.Vsphere;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereCreateParams;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbacQueryParams;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRegistar;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereSnapshotCreateParams;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmBackupParams;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmBackupTask;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmCreateSnapshotTask;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmCredentialCreateParams;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmDiskDetachParams;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.VspheresResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datacenter.DatacenterDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datacenter.DatacenterDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datacenter.DatacentersResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreClusterDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreClusterResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreClustersResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreClustersResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoresResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.VmdksResourceAssembler;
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
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworksResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.resourcepool.RespoolDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.resourcepool.RespoolDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.resourcepool.RespoolsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.snapshot.SnapshotsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vapp.VappDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vapp.VappDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vapp.VappsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmCredentialDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmCredentialDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmCredentialsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdisksResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVnicsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmsResourceAssembler;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereSessions;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupListener;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupStatusListener;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRespool;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereTask;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The controller keeps no per-request fields; every handler works only on its parameters, its
 * locals and the injected collaborators, so concurrent requests share nothing but those beans.
 */
@Controller
public class VsphereController {
	/**
	 * Registry of vCenter endpoints; used for create, read, update and delete of registrations and
	 * for the coarse read, write, delete and admin permission checks that some handlers make
	 * instead of object-level RBAC.
	 */
	@Autowired
	private VsphereRegistar vsphereRegistar;

	/**
	 * Supplies a VsphereClient for a vsphereId at the start of nearly every inventory handler, and
	 * the vijava provider that update and unregister use to close a cached session.
	 */
	@Autowired
	private VsphereUtils vsphereUtils;

	/**
	 * Cache of open VsphereClient sessions keyed by vsphereId; updateVsphere and unregisterVsphere
	 * close and remove the entry for their endpoint, so a session opened under the old
	 * registration is not left in the cache.
	 */
	@Autowired
	private VsphereSessions sessions;

	/**
	 * The assemblers below come in pairs: the plural ones turn a list (or a parent id plus query
	 * options) into a JsonNode collection body, the Detail ones turn one provider object into a
	 * typed resource; handlers choose the pair matching the object kind in the URL.
	 */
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
	private RespoolDetailResourceAssembler respoolDetailResourceAssembler;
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
	private DatastoreClustersResourceAssembler datastoreClustersResourceAssembler;
	@Autowired
	private DatastoreClusterResourceAssembler datastoreClusterResourceAssembler;
	@Autowired
	private FolderDetailResourceAssembler folderDetailResourceAssembler;
	@Autowired
	private FolderContentsResourceAssembler folderContentsResourceAssembler;

	/**
	 * Virtual disk and virtual NIC assemblers, used both for the per-VM listings and for the
	 * direct /vdisk/{vdiskId} and /vnic/{vnicId} lookups.
	 */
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

	/**
	 * VMDK listing for a datastore, plus the credential assemblers that render VmCredential
	 * records with the endpoint's RBAC path attached.
	 */
	@Autowired
	private VmdksResourceAssembler vmdksResourceAssembler;
	@Autowired
	private VmCredentialsResourceAssembler vmCredentialsResourceAssembler;
	@Autowired
	private VmCredentialDetailResourceAssembler vmCredentialDetailResourceAssembler;

	/**
	 * Touched only in initialize, where it is told the controller class so it can derive its URLs
	 * from this controller's mapping.
	 */
	@Autowired
	private RestClient vsphereRestClient;

	/**
	 * Holds asynchronous tasks by id; createSnapshotA and getVsphereTask read from it and cast the
	 * result to VsphereTask, treating null as an unknown task.
	 */
	@Autowired
	private TaskInMemoryRepository taskInMemoryRepository;
	/**
	 * Builds the Location URI for a task id in createSnapshotA; its URL base is set from this
	 * controller class in initialize.
	 */
	@Autowired
	private TaskHandler taskHandler;
	/**
	 * Receives a started snapshot task so its state can be brought up to date once the work is
	 * done; called both right after the task starts and again on each task poll.
	 */
	@Autowired
	private AsyncWorker asyncWorker;
	/**
	 * Starts snapshot creation for a VM and returns the id under which the task is stored in
	 * taskInMemoryRepository.
	 */
	@Autowired
	private VsphereVmCreateSnapshotTask vsphereVmCreateSnapshotTask;
	/**
	 * Runs VM backups keyed by the timestamp string that VmBackup returns, and answers result and
	 * cancel requests for that same key.
	 */
	@Autowired
	private VsphereVmBackupTask vsphereVmBackupTask;

	/**
	 * Store of per-VM credentials: create, list, get, update, delete and test, keyed by vsphereId,
	 * vmId and credentialId.
	 */
	@Autowired
	private VmRegistar vmRegistar;

	/**
	 * Object-level permission layer: filter methods narrow provider lists to what the caller may
	 * see, assert methods check one object, and several assert methods also return the object they
	 * looked up so the handler can render it without a second fetch.
	 */
	@Autowired
	private VsphereRbac rbac;
	/**
	 * Maps a backup uuid to the VMBackupStatusListener that should receive status messages posted
	 * to /vmbackupstatus/{uuid}.
	 */
	@Autowired
	private VMBackupListener listener;
	/**
	 * Name of the optional boolean query parameter shared by the host, cluster, datacenter and
	 * resource pool datastore and network listings.
	 */
	private static final String SUMMARY = "summary";

	/**
	 * Supplies the current session id, which is handed to the snapshot task and to asyncWorker
	 * alongside the client.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Runs once after all fields above are injected and before the controller handles requests, so
	 * both collaborators have their URL base before createSnapshotA first asks taskHandler for a
	 * task URI.
	 */
	@PostConstruct
	public void initialize() {
		// Passing the controller class lets the handler derive task links from this controller's
		// request mapping rather than from a fixed string.
		taskHandler.setUrls(VsphereController.class);
		// Same setup for the REST client, using the same controller class as its URL base.
		vsphereRestClient.setUrls(VsphereController.class);
	}

	/**
	 * List registered VMware vCenters.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVspheres(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "type", required = false) String type,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Spring binds every query parameter into requestParams, so the raw map travels alongside
		// the parsed filter, sort and embed objects; the same BaseQueryOptions construction opens
		// most list handlers below.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		// The registrar itself is passed rather than a list, so reading the registered endpoints
		// and applying the query options both happen inside the assembler.
		JsonNode resource = vspheresResourceAssembler.toResource(
				vsphereRegistar, queryOptions);
		// A listing always answers 200 with the assembled JSON; an empty registry still produces a
		// body from the assembler.
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * Register VMware vCenter endpoint.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/", produces = "application/json;charset=UTF-8")
	public HttpEntity<VsphereDetailResource> registerVsphere(
			@RequestBody @Valid VsphereCreateParams vsphereCreateParams) {
		// @Valid runs bean validation on the body before this line is reached, so invalid
		// parameters never get to the registrar.
		Vsphere vsphereAdded = vsphereRegistar.create(vsphereCreateParams);
		// The resource is built from the object the registrar returns, so fields it assigns, such
		// as the id, appear in the response.
		VsphereDetailResource resource = vsphereDetailResourceAssembler
				.toResource(vsphereAdded);
		HttpHeaders headers = new HttpHeaders();
		// The Location header is the controller's base link with the new id appended as one more
		// path segment, for example base "/" plus id "abc" gives ".../abc".
		headers.setLocation(WebMvcLinkBuilder.linkTo(VsphereController.class)
				.slash(vsphereAdded.getId()).toUri());
		// 201 Created with both the body and the Location header, so a client can use either to
		// reach the new registration.
		return new ResponseEntity<VsphereDetailResource>(resource, headers,
				HttpStatus.CREATED);
	}

	/**
	 * List VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VsphereDetailResource> getVsphere(
			@PathVariable String vsphereId) {
		// The second argument is passed as null here; the returned registration is then used for
		// the permission checks below.
		Vsphere vsphere = vsphereRegistar.read(vsphereId, null);

		VsphereDetailResource resource = null;
		
		// Permissions are tried from strongest to weakest: "vmware.view" yields the full resource,
		// otherwise "system.limitedview" yields the limited one; for example a caller holding only
		// the limited view gets toResourceLimited output.
		if (rbac.hasPermission(vsphere,"vmware.view")) {
			resource = vsphereDetailResourceAssembler.toResource(vsphere);
		} else if (rbac.hasPermission(vsphere,"system.limitedview")) {
			// Limited rendering is reached only when the full-view check failed, so a caller with
			// both permissions always gets the full resource.
			resource = vsphereDetailResourceAssembler
					.toResourceLimited(vsphere);
		} else {
			// A caller with neither permission gets no resource at all; the authorization
			// exception ends the request.
			throw new XSBAuthorizationException();
		}

		return new ResponseEntity<VsphereDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Update VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{vsphereId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VsphereDetailResource> updateVsphere(
			@RequestBody @Valid VsphereCreateParams vsphereCreateParams,
			@PathVariable String vsphereId,
			@RequestParam(value = "upgradeIdentity", required = false) Boolean upgradeIdentity) {
		// upgradeIdentity is optional and boxed, so it reaches the registrar as null when the
		// parameter is absent.
		Vsphere vsphereUpdated = vsphereRegistar.update(vsphereCreateParams,
				vsphereId,upgradeIdentity);

        // After a successful update the cached session for this endpoint is dropped; a null client
        // just means no session was open, and nothing is closed.
        VsphereClient client = sessions.get(vsphereId);
        if (client != null) {
            // The session is closed through the provider before its cache entry is removed, so the
            // client is still reachable while it is being closed.
            vsphereUtils.getVijavaVsphereProvider().closeSession(client);
            // Removing the entry means the next request for this vsphereId does not find the
            // closed client in the cache.
            sessions.remove(vsphereId);
        }

		VsphereDetailResource resource = vsphereDetailResourceAssembler
				.toResource(vsphereUpdated);
		return new ResponseEntity<VsphereDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Unregister VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{vsphereId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void unregisterVsphere(@PathVariable String vsphereId) {
		// The registration is deleted first; if delete throws, the method stops here and the
		// cached session is left as it was.
		vsphereRegistar.delete(vsphereId);
        // Same close-then-evict sequence as in updateVsphere, applied after the registration is
        // gone.
        VsphereClient client = sessions.get(vsphereId);
        if (client != null) {
            vsphereUtils.getVijavaVsphereProvider().closeSession(client);
            sessions.remove(vsphereId);
        }
	}

	/**
	 * List VMware ESXi Hosts.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/host", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getHosts(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Builds the query options for the host listing; filters, sorters and embed are applied
		// later by the assembler.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		// Each inventory request obtains its client by vsphereId; all provider calls below go
		// through this client.
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// All hosts of the vCenter are fetched first; narrowing to what the caller may see happens
		// in the next step.
		List<VsphereHost> hosts = vClient.getVsphereProvider().getHosts(vClient);
		// Filtering runs before the assembler, so filtering, sorting and embedding in the
		// assembler operate only on hosts the caller is permitted to see.
		JsonNode resource = hostsResourceAssembler.toResource(vClient,
				vsphereId, queryOptions, rbac.filterVsphereHosts(hosts, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware ESXi Host hostId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/host/{hostId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<HostDetailResource> getHost(
	                @PathVariable String vsphereId, @PathVariable String hostId,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        // A single object has nothing to filter or sort, so filter, sort and embed are passed
	        // as null and only the raw parameters are kept.
	        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
	                        null, null, null);
	        // The client is obtained first because both the RBAC lookup and the assembler need it.
	        VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
	        // One container lookup serves both the permission check and the rendering, so the host
	        // is fetched only once.
	        VsphereHostContainer vsphereHostContainer = rbac.getVsphereHostContainer(hostId,vClient);
	        // The check runs before any resource is built; if it throws, the host is never
	        // rendered.
	        rbac.assertPermissionByVsphereHostId(vsphereHostContainer, vClient);
	        
	        // The host handed to the assembler is the one taken from the already checked
	        // container.
	        HostDetailResource resource = hostDetailResourceAssembler
	                        .toResource(vClient, hostId, vsphereId, queryOptions,vsphereHostContainer.getVsphereHost());
	        return new ResponseEntity<HostDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VMs on a ESXi Host hostId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/host/{hostId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerHost(
	                @PathVariable String vsphereId,
	                @PathVariable String hostId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        // Spring prefers the more specific mapping with params "includeGuestInfo=true" when
	        // that exact pair is present; any other request to this path, including
	        // includeGuestInfo=false, lands here and passes false.
	        return getVmsPerHostInternal(vsphereId, hostId, filters, sorters, embed, requestParams, false);
	    }

	/**
	 * List VMware VMs on a ESXi Host hostId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/host/{hostId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerHostWithGuestInfo(
	                @PathVariable String vsphereId,
	                @PathVariable String hostId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {
	        // Same listing as getVmsPerHost but with includeGuestInfo forced to true.
	        return getVmsPerHostInternal(vsphereId, hostId, filters, sorters, embed, requestParams, true);
	    }
	/**
	 * Shared body of both host VM routes; the only difference between them is the includeGuestInfo
	 * flag passed through to the assembler.
	 */
	private HttpEntity<JsonNode> getVmsPerHostInternal(
	                String vsphereId,
	                String hostId,
	                Filters filters,
	                Sorters sorters,
	                Embed embed,
	                Map<String, Object> requestParams, boolean includeGuestInfo) {
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The checked host container, not the raw hostId, is what the VM assembler receives, so
		// the VMs are taken from the same host the check approved.
		VsphereHostContainer vsphereHostContainer = rbac.getVsphereHostContainer(hostId,vClient);
		rbac.assertPermissionByVsphereHostId(vsphereHostContainer, vClient);
		
		// Guest information is requested only when includeGuestInfo is true, as chosen by the
		// route that called this method.
		JsonNode resource = vmsResourceAssembler.toResource(vClient, vsphereId,
				vsphereHostContainer, queryOptions, includeGuestInfo);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Datastores on a ESXi Host hostId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/host/{hostId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoresPerHost(
			@PathVariable String vsphereId,
			@PathVariable String hostId,
			@RequestParam(value = SUMMARY, required = false) boolean summary,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// summary is a primitive boolean with required=false; when the parameter is absent Spring
		// supplies false rather than failing.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Host lookup and permission check come before the datastore query so an unpermitted host
		// yields no datastore data.
		VsphereHostContainer vsphereHostContainer = rbac.getVsphereHostContainer(hostId,vClient);
		rbac.assertPermissionByVsphereHostId(vsphereHostContainer, vClient);
		
		// The checked host container and the summary flag are handed on together; the assembler
		// decides how summary changes the output.
		JsonNode resource = datastoresResourceAssembler.toResourceByHost(
		                vClient, vsphereId, vsphereHostContainer, summary,queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Networks on a ESXi Host hostId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/host/{hostId}/network", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getNetworksPerHost(
			@PathVariable String vsphereId,
			@PathVariable String hostId,
			@RequestParam(value = SUMMARY, required = false) boolean summary,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Mirrors the host datastore listing, with the network assembler in place of the datastore
		// one.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		VsphereHostContainer vsphereHostContainer = rbac.getVsphereHostContainer(hostId,vClient);
		rbac.assertPermissionByVsphereHostId(vsphereHostContainer, vClient);
		
		// Networks are resolved from the same checked host container, and summary is passed
		// through unchanged.
		JsonNode resource = networksResourceAssembler.toResourceByHost(
		                vClient, vsphereId, vsphereHostContainer, summary,queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware ESXi Host Clusters.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/cluster", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getClusters(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Query options for the cluster listing.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// All clusters are fetched and then narrowed through RBAC before rendering, as with hosts.
		List<VsphereCluster> clusters = vClient.getVsphereProvider().getClusters(vClient);
		// Only clusters that survive filterVsphereClusters reach the assembler.
		JsonNode resource = clustersResourceAssembler.toResource(vClient,
				vsphereId, queryOptions, rbac.filterVsphereClusters(clusters, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware ESXi Host Cluster clusterId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/cluster/{clusterId}",
	produces = "application/json;charset=UTF-8")
	public HttpEntity<ClusterDetailResource> getCluster(
	                @PathVariable String vsphereId,
	                @PathVariable String clusterId) {

	        // Detail lookup for one cluster, with no query options at all.
	        VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
	        // The permission check also returns the cluster it found, so the same object is
	        // rendered without another provider call.
	        VsphereCluster vsphereCluster = rbac.assertPermissionByVsphereClusterId(clusterId, vClient);
	        // The third argument is passed as null here; the returned cluster is what gets
	        // rendered.
	        ClusterDetailResource resource = clusterDetailResourceAssembler.toResource(vClient, vsphereId, null, clusterId,
	                        vsphereCluster);
	        return new ResponseEntity<ClusterDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware ESXi Hosts on a ESXi Host Cluster clusterId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/cluster/{clusterId}/host", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getClusterHosts(
			@PathVariable String vsphereId,
			@PathVariable String clusterId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// The cluster sub-listings below all check the cluster first, then delegate the whole
		// listing to an assembler by clusterId.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The returned cluster is not needed here, so only the side effect of the check matters:
		// if it throws, no hosts are listed.
		rbac.assertPermissionByVsphereClusterId(clusterId, vClient);
		// Hosts are looked up by clusterId inside the assembler, not pre-fetched here.
		JsonNode resource = hostsResourceAssembler.toResourceByCluster(
				vClient, vsphereId, clusterId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware ESXi Host Cluster clusterId VMs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/cluster/{clusterId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerCluster(
	                @PathVariable String vsphereId,
	                @PathVariable String clusterId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        // Default route for cluster VMs, passing includeGuestInfo false; the guest-info
	        // variant below is chosen only for includeGuestInfo=true.
	        return getVmsPerClusterInternal(vsphereId, clusterId, filters, sorters, embed, requestParams, false);
	    }

	/**
	 * List VMware ESXi Host Cluster clusterId VMs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/cluster/{clusterId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerClusterWithGuestInfo(
	                @PathVariable String vsphereId,
	                @PathVariable String clusterId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {
	        return getVmsPerClusterInternal(vsphereId, clusterId, filters, sorters, embed, requestParams, true);
	    }

	/**
	 * Shared body of both cluster VM routes; permission is checked on the cluster, and the
	 * assembler collects its VMs.
	 */
	private HttpEntity<JsonNode> getVmsPerClusterInternal(
	                String vsphereId,
	                String clusterId,
	                Filters filters,
	                Sorters sorters,
	                Embed embed,
	                Map<String, Object> requestParams, boolean includeGuestInfo) {
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// If the caller may not see the cluster, none of its VMs are listed.
		rbac.assertPermissionByVsphereClusterId(clusterId, vClient);
		// The includeGuestInfo flag chosen by the calling route is passed straight to the
		// assembler.
		JsonNode resource = vmsResourceAssembler.toResourceByCluster(vClient,
				vsphereId, clusterId, queryOptions, includeGuestInfo);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware ESXi Host Cluster clusterId Datastores.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/cluster/{clusterId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoresPerCluster(
			@PathVariable String vsphereId,
			@PathVariable String clusterId,
			@RequestParam(value = SUMMARY, required = false) boolean summary,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Datastores of one cluster, with the same summary flag handling as the host variant.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Cluster permission gates the datastore listing.
		rbac.assertPermissionByVsphereClusterId(clusterId, vClient);
		// The assembler gets the clusterId and resolves the datastores itself.
		JsonNode resource = datastoresResourceAssembler.toResourceByCluster(
				vClient, vsphereId, clusterId, summary, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware ESXi Host Cluster clusterId Networks.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/cluster/{clusterId}/network", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getNetworksPerCluster(
			@PathVariable String vsphereId,
			@PathVariable String clusterId,
			@RequestParam(value = SUMMARY, required = false) boolean summary,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Networks of one cluster; permission and summary are handled as in the datastore listing
		// above.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		rbac.assertPermissionByVsphereClusterId(clusterId, vClient);
		// Network lookup by clusterId happens inside the assembler.
		JsonNode resource = networksResourceAssembler.toResourceByCluster(
				vClient, vsphereId, clusterId, summary, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware ESXi Host Cluster clusterId Contents.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/cluster/{clusterId}/content", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getClusterContents(
			@PathVariable String vsphereId,
			@PathVariable String clusterId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Cluster contents are produced by the folder-contents assembler, which also serves
		// datacenter, VM, datastore, vApp and resource pool contents.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		rbac.assertPermissionByVsphereClusterId(clusterId, vClient);
		// After the cluster check the contents are assembled by clusterId.
		JsonNode resource = folderContentsResourceAssembler
				.toResourceByCluster(vClient, vsphereId, clusterId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VMs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVms(
	                @PathVariable String vsphereId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        // Plain VM listing route; the guest-info variant is selected only when
	        // includeGuestInfo=true is present.
	        return getVmsInternal(vsphereId, filters, sorters, embed, requestParams, false);
	    }

	/**
	 * List VMware VMs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmsWithGuestInfo(
	                @PathVariable String vsphereId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        return getVmsInternal(vsphereId, filters, sorters, embed, requestParams, true);
	    }

	/**
	 * Shared body of both vCenter-wide VM routes: fetch all VMs, filter them by RBAC, render.
	 */
	private HttpEntity<JsonNode> getVmsInternal(
	                String vsphereId,
	                Filters filters,
	                Sorters sorters,
	                Embed embed,
	                Map<String, Object> requestParams, boolean includeGuestInfo) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The provider gathers guest information only when includeGuestInfo is true, so the flag
		// decides what is fetched, not just what is shown.
		List<VsphereVm> vms = vClient.getVsphereProvider().getVms(vClient, includeGuestInfo);
		// filterVsphereVMs narrows the list before the assembler applies filters and sorting, so
		// hidden VMs never appear in the body.
		JsonNode resource = vmsResourceAssembler.toResource(vClient, vsphereId,
				queryOptions, rbac.filterVsphereVMs(vms, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VM vmId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VmDetailResource> getVm(
			@PathVariable String vsphereId, @PathVariable String vmId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Single-VM detail: raw parameters only, no filter or sort.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				null, null, null);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The VM is fetched before the permission check because assertPermission works on the
		// object, not on its id.
		VsphereVm vm = vClient.getVsphereProvider().getVmById(vClient, vmId);

		// If this check throws, the VM that was just fetched is not rendered.
		rbac.assertPermission(vm, vClient);

		// The already fetched VM is passed in so the assembler needs no second lookup.
		VmDetailResource resource = vmDetailResourceAssembler.toResource(
		                vClient, vmId, vsphereId, queryOptions, vm);
		return new ResponseEntity<VmDetailResource>(resource, HttpStatus.OK);

	}
	/**
	 * Selected by params "action=createSnapshot" on a POST to the VM path; it starts an
	 * asynchronous snapshot and answers 202 with a Location header pointing at the task instead of
	 * a body.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{vsphereId}/vm/{vmId}", params = "action=createSnapshot", produces = "application/json;charset=UTF-8")
	public HttpEntity<Object> createSnapshotA(
			@PathVariable String vsphereId, @PathVariable String vmId,
			@RequestBody VsphereSnapshotCreateParams snapParams){
		// The client for the source vCenter is used for both the permission check and the task.
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Creating a snapshot is a write, so the POST permission set is required rather than the
		// default view check.
		rbac.assertPermissionByVsphereVmId(vmId, vClient, VsphereRbac.DATACENTER_POST_PERMS);
		// The task starts here and its id comes back; the task object itself is read from the
		// repository on the next line.
		String taskId = vsphereVmCreateSnapshotTask.vmCreateSnapshotA(vClient, securityHelper.getSessionId(),vsphereId, snapParams, vmId);
		// The repository returns a generic task, cast to VsphereTask because the snapshot task is
		// stored in that form.
		VsphereTask vsphereTask = (VsphereTask)taskInMemoryRepository.getTask(taskId);
		// A null lookup means no task is stored under the returned id, and the request fails with
		// VsphereAsyncTaskNotFoundException carrying that id.
		if (vsphereTask == null) {
		        throw new VsphereAsyncTaskNotFoundException(taskId);
		}
		// The found task goes to asyncWorker together with the client and session id, so its state
		// can be updated when the work completes.
		asyncWorker.updateCreateSnapshotTaskAfterDone(vClient, securityHelper.getSessionId(),vsphereId, taskId, vsphereTask);
		HttpHeaders headers = new HttpHeaders();
		// The Location header is built by taskHandler from the task id, using the URL base set in
		// initialize.
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		// 202 Accepted with headers only; the caller follows Location to watch the task.
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED); 
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/{vsphereId}/vm/{vmId}", params = "action=detachDisk", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void detachVdiskFromVm(
			@PathVariable String vsphereId, @PathVariable String vmId,
			@RequestBody VsphereVmDiskDetachParams diskParams){
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Detaching changes the VM, so the POST permission set is checked first.
		rbac.assertPermissionByVsphereVmId(vmId, vClient, VsphereRbac.DATACENTER_POST_PERMS);
        // The disk is chosen by the uuid in the body, and isIndependentDiskOnly is passed with it
        // to the provider.
        vClient.getVsphereProvider().detachVdiskFromVm(
        		vClient, vmId, diskParams.getUuid(), diskParams.isIndependentDiskOnly());
	}
	
	/**
	 * POST with params "action=backup" starts a backup and returns a timestamp string that
	 * identifies it in later result and cancel requests.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{vsphereId}/vm/{vmId}", params = "action=backup", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public Map<String, Object> VmBackup(
			@PathVariable String vsphereId, @PathVariable String vmId,
			@RequestBody VsphereVmBackupParams backupParams){
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		rbac.assertPermissionByVsphereVmId(vmId, vClient, VsphereRbac.DATACENTER_POST_PERMS);
		
		// An optional destination vCenter; the branch below decides whether it gets its own
		// client.
		String destVsphereId = backupParams.getDestinationVsphereId();
    	VsphereClient destVClient = null;
		// A separate destination client is created only when the id is non-null, non-empty and
		// different from the source: "" or the source id itself leaves destVClient null.
		if (destVsphereId != null && !destVsphereId.isEmpty() && !destVsphereId.equals(vsphereId)) {
			// A different destination vCenter requires admin permission on that endpoint before a
			// client for it is obtained.
			vsphereRegistar.verifyAdminPermission(destVsphereId);
			destVClient = vsphereUtils.getVsphereClient(backupParams.getDestinationVsphereId());
		}
		// The current time becomes the backup key; it is formatted below and returned to the
		// caller.
		Date cTime = Calendar.getInstance().getTime();
		// SimpleDateFormat is not thread-safe, so a new instance per call keeps concurrent
		// requests apart; the pattern yields 19 characters: 8 for the date, a dash, 6 for the
		// time, a dash, 3 for milliseconds.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
		String timestamp = dateFormat.format(cTime);
		// The backup is started under the timestamp, with a null destination client meaning no
		// separate destination was chosen.
		vsphereVmBackupTask.VmBackup(timestamp, vClient, destVClient, backupParams, vmId);
		// The response body is a map with the single key "timestamp"; TreeMap gives a stable key
		// order.
		Map<String, Object> ret = new TreeMap<String, Object>();
		ret.put("timestamp", timestamp);
		return ret;
	}
	
	/**
	 * Callback for status messages about a backup, keyed by uuid; it has no vsphereId and no
	 * permission check, and always answers 204.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/vmbackupstatus/{uuid}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void vmBackupStatus(@PathVariable  String uuid, @RequestBody String statusMessage){
		// Looks up the listener registered for this uuid; an unknown uuid gives null.
		VMBackupStatusListener statusListener = this.listener.getListener(uuid);
		
		// A message for an unknown uuid is dropped and the caller still gets 204.
		if(statusListener != null){
			statusListener.handleStatusMessage(statusMessage);
		}
	}
	
	/**
	 * Selected when a "backup" query parameter is present on a GET to the VM path; its value is
	 * the timestamp VmBackup returned.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}", params = "backup", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getVmBackupResult(
			@PathVariable String vsphereId, @PathVariable String vmId, @RequestParam ("backup") String timestamp) {		
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Reading a backup result needs only the default VM permission, not the POST set.
		rbac.assertPermissionByVsphereVmId(vmId, vClient);

        // The stored result string is returned as the body unchanged, looked up by timestamp
        // alone.
        String result = vsphereVmBackupTask.getBackupResult( timestamp);
		return new ResponseEntity<String>(result, HttpStatus.OK);
	}
	
	/**
	 * DELETE with a "backup" parameter cancels the backup identified by that timestamp.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{vsphereId}/vm/{vmId}", params = "backup", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void cancelVmBackupTask(
			@PathVariable String vsphereId, 
			@PathVariable String vmId, 
			@RequestParam ("backup") String timestamp){
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Cancelling requires the DELETE permission set on the VM.
		rbac.assertPermissionByVsphereVmId(vmId, vClient,VsphereRbac.DATACENTER_DEL_PERMS);
		
        // The cancel call is keyed only by timestamp, like the result lookup.
        vsphereVmBackupTask.cancelVmBackupTask( timestamp);
	}
	
	/**
	 * Task poll: a GET on the endpoint with a "task" parameter; it refreshes the snapshot task and
	 * answers 200 with no body.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}", params = "task", produces = "application/json;charset=UTF-8")
	public HttpEntity<?> getVsphereTask(@PathVariable String vsphereId, 
			@RequestParam (value = "task") String taskId){
		// Read permission on the endpoint is checked first, so a missing task is reported only to
		// callers allowed to read this vCenter.
		vsphereRegistar.verifyReadPermission(vsphereId);
		// Same lookup and cast as in createSnapshotA.
		VsphereTask vsphereTask = (VsphereTask)taskInMemoryRepository.getTask(taskId);
		// An unknown task id ends the request with VsphereAsyncTaskNotFoundException.
		if (vsphereTask == null) {
		        throw new VsphereAsyncTaskNotFoundException(taskId);
		}
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Each poll hands the task to asyncWorker again with a client for this vsphereId and the
		// current session id.
		asyncWorker.updateCreateSnapshotTaskAfterDone(vClient, securityHelper.getSessionId(),vsphereId, taskId, vsphereTask);
		// Status only; the task state itself is not returned in this response.
		return new ResponseEntity<Object>(HttpStatus.OK); 
	}
	
	/**
	 * Snapshots of one VM; the VM permission is checked and the assembler resolves the snapshots
	 * by vmId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}/snapshot", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getSnapshotsPerVm(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The two-argument form checks the default VM permission used by the read-only VM
		// sub-listings.
		rbac.assertPermissionByVsphereVmId(vmId, vClient);
		
		// Only ids are passed; the snapshot tree is read inside the assembler.
		JsonNode resource = snapshotsResourceAssembler.toResource(vClient,
				vmId, vsphereId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}
	
	/**
	 * List VMware VM vmId Datastores.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoresPerVm(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Datastores of one VM, gated by the VM permission.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
	        VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
	        rbac.assertPermissionByVsphereVmId(vmId, vClient);
	        // The assembler resolves datastores from the vmId.
	        JsonNode resource = datastoresResourceAssembler.toResourceByVm(vClient, vsphereId, vmId, queryOptions);
	        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware VM vmId Vdisks.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}/vdisk", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVdisksPerVm(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Virtual disks of one VM, gated by the VM permission.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		rbac.assertPermissionByVsphereVmId(vmId, vClient);
		
		// The vdisk assembler looks the disks up by vmId.
		JsonNode resource = vmVdisksResourceAssembler.toResource(vClient,
				vsphereId, vmId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VM vmId Virtual NICs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}/vnic", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVnicsPerVm(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Virtual NICs of one VM, gated by the VM permission.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		rbac.assertPermissionByVsphereVmId(vmId, vClient);
		
		// NICs are resolved inside the assembler by vmId.
		JsonNode resource = vmVnicsResourceAssembler.toResource(vClient,
				vsphereId, vmId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VM vmId Networks.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}/network", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getNetworksPerVm(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		rbac.assertPermissionByVsphereVmId(vmId, vClient);
		
		// Networks connected to the VM are resolved by the network assembler from the vmId.
		JsonNode resource = networksResourceAssembler.toResourceByVm(vClient,
				vsphereId, vmId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware VM vmId Contents.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}/content", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmContents(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		rbac.assertPermissionByVsphereVmId(vmId, vClient);
		
		// VM contents come from the shared folder-contents assembler, keyed by vmId.
		JsonNode resource = folderContentsResourceAssembler.toResourceByVm(
				vClient, vsphereId, vmId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * Register a VMware VM vmId Credential. vmId is vCenter VM ID.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{vsphereId}/vm/{vmId}/credential", produces = "application/json;charset=UTF-8")
	public HttpEntity<VmCredentialDetailResource> createVmCredential(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@RequestBody VsphereVmCredentialCreateParams credentialParams) {

		// Registers a credential for a VM and answers 201 with the stored credential.
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
        // Adding a credential counts as a write on the VM, so the POST permission set is required.
        rbac.assertPermissionByVsphereVmId(vmId,vClient,VsphereRbac.DATACENTER_POST_PERMS);
        
        // The VM is looked up by id on the vCenter before the credential is stored.
        VsphereVm vm = vClient.getVsphereProvider().getVmById(vClient, vmId);
        String hostAddress = null;
        if (vm.getGuestInfo() != null){
        	hostAddress = (String) vm.getGuestInfo().get("ipAddress");
        }

        // The credential is stored under both the vsphereId and the vmId from the path.
        VmCredential added = vmRegistar.create(vsphereId, vmId, credentialParams);
				
		// The RBAC path is taken for the vsphereId recorded on the stored credential and rendered
		// with it.
		VmCredentialDetailResource resource = vmCredentialDetailResourceAssembler
				.toResource(added,rbac.getRbacPath(added.getVsphereId()));
		HttpHeaders headers = new HttpHeaders();
		// Location is the controller base link plus the vsphereId segment, that is the vCenter
		// resource rather than a credential URL.
		headers.setLocation(WebMvcLinkBuilder.linkTo(VsphereController.class).slash(vsphereId)
				.toUri());
		return new ResponseEntity<VmCredentialDetailResource>(resource, headers,
				HttpStatus.CREATED);
	}

	/*
     * Test VMware VM vmId Credential.
     */
	@RequestMapping(method = RequestMethod.POST, value = "/{vsphereId}/vm/{vmId}", params = "action=test", 
					produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
    public void testVmCredential(
        @PathVariable String vsphereId,
        @PathVariable String vmId,
        @RequestBody VsphereVmCredentialCreateParams credentialParams) {
        // POST with params "action=test" checks the supplied credential against the VM without
        // storing it; the answer is 204 on success.
        VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);        
        // Testing a credential needs the same POST permission set as storing one.
        rbac.assertPermissionByVsphereVmId(vmId, vClient, VsphereRbac.DATACENTER_POST_PERMS);
        
        // Find the Vm from the vmId
        VsphereVm vm = vClient.getVsphereProvider().getVmById(vClient, vmId);
        // The registrar test gets the live client and VM so it can use them with the submitted
        // credential.
        vmRegistar.test(vClient, vm, credentialParams);
    }

	/**
	 * List credentials of a VMware VM vmId on vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}/credential", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmCredentials(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Listing credentials is gated by read permission on the whole endpoint rather than by the
		// VM-level RBAC check.
		vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		// Credentials are read from the registrar by vsphereId and vmId, not from vCenter.
		List<VmCredential> credentials = vmRegistar.list(vsphereId, vmId);
		
		// The assembler gets the list and both ids so it can build links for this VM.
		JsonNode resource = vmCredentialsResourceAssembler.toResource(
				vsphereId, vmId, credentials, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List credential of a VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/credential/{credentialId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VmCredentialDetailResource> getCredential(
			@PathVariable String vsphereId,
			@PathVariable String credentialId) {

		// Endpoint-level read permission, as for the credential list.
		vsphereRegistar.verifyReadPermission(vsphereId);
		// A null vmId here means the credential is looked up by vsphereId and credentialId without
		// a VM.
		VmCredential credential = vmRegistar.get(vsphereId, null, credentialId);
		
		// The RBAC path for the vsphereId from the URL is attached to the rendered credential.
		VmCredentialDetailResource resource = vmCredentialDetailResourceAssembler
				.toResource(credential,rbac.getRbacPath(vsphereId));
		return new ResponseEntity<VmCredentialDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * List credential of a VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vm/{vmId}/credential/{credentialId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VmCredentialDetailResource> getVmCredential(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@PathVariable String credentialId) {

		// Same read check as getCredential, but the lookup below also includes the vmId.
		vsphereRegistar.verifyReadPermission(vsphereId);
		// Lookup with all three ids from the path.
		VmCredential credential = vmRegistar.get(vsphereId, vmId, credentialId);
		
		VmCredentialDetailResource resource = vmCredentialDetailResourceAssembler
				.toResource(credential,rbac.getRbacPath(vsphereId));
		return new ResponseEntity<VmCredentialDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Update a credential of a VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{vsphereId}/vm/{vmId}/credential/{credentialId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VmCredentialDetailResource> updateVmCredential(
			@PathVariable String vsphereId,
			@PathVariable String vmId,
			@PathVariable String credentialId,
			@RequestBody @Valid VsphereVmCredentialCreateParams credentialParam,
			@RequestParam(value = "upgradeIdentity", required = false) Boolean upgradeIdentity) {

		// Updating needs write permission on the endpoint.
		vsphereRegistar.verifyWritePermission(vsphereId);
		// Confirms the credential exists for this vsphereId and vmId before it is changed.
		assertCredentialOfVsphere(vsphereId, vmId, credentialId);
		// The update itself is keyed by credentialId alone, which is why ownership is confirmed on
		// the line above; upgradeIdentity may be null.
		VmCredential updated = vmRegistar.update(credentialId, credentialParam, upgradeIdentity);
		
		// The RBAC path is taken from the vsphereId stored on the updated credential.
		VmCredentialDetailResource resource = vmCredentialDetailResourceAssembler
				.toResource(updated,rbac.getRbacPath(updated.getVsphereId()));
		return new ResponseEntity<VmCredentialDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Unregister credentials for a VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{vsphereId}/vm/{vmId}/credential", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteVmCredentials(@PathVariable String vsphereId,
			@PathVariable String vmId) {
		// Removing all of a VM's credentials needs delete permission on the endpoint.
		vsphereRegistar.verifyDeletePermission(vsphereId);
		// Deletes every credential recorded for this vsphereId and vmId pair.
		vmRegistar.delete(vsphereId, vmId);
	}

	/**
	 * Unregister a credential of a VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{vsphereId}/credential/{credentialId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteVmCredential(@PathVariable String vsphereId,
			@PathVariable String credentialId) {
		// Delete permission, then an ownership check with a null vmId, then removal by id.
		vsphereRegistar.verifyDeletePermission(vsphereId);
		// Passing null for vmId checks only that the credential belongs to this vCenter.
		assertCredentialOfVsphere(vsphereId, null, credentialId);
		// Removal by credentialId alone; the check above confines it to this vCenter.
		vmRegistar.delete(credentialId);
	}

	/**
	 * Unregister a credential of a VMware vCenter vsphereId.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{vsphereId}/vm/{vmId}/credential/{credentialId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteVmCredentialEx(@PathVariable String vsphereId,
			@PathVariable String vmId, @PathVariable String credentialId) {
		// Same sequence as deleteVmCredential, but the ownership check includes the vmId from the
		// path.
		vsphereRegistar.verifyDeletePermission(vsphereId);
		assertCredentialOfVsphere(vsphereId, vmId, credentialId);
		vmRegistar.delete(credentialId);
	}

	/**
	 * Guards update and delete, which act by credentialId alone: the credential must exist for
	 * these ids and carry this vsphereId.
	 */
	private void assertCredentialOfVsphere(String vsphereId, String vmId, String credentialId) {
		// vmId may be null, as deleteVmCredential passes it.
		VmCredential credential = vmRegistar.get(vsphereId, vmId, credentialId);
		// Example: a credential whose stored vsphereId is "B", requested through
		// "/A/credential/x", fails the equals test and raises VsphereObjectNotFoundException, as
		// does a lookup that returns null.
		if (credential == null || !vsphereId.equals(credential.getVsphereId())) {
			throw new VsphereObjectNotFoundException();
		}
	}

	/**
	 * List VMware Vdisk vdiskId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vdisk/{vdiskId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VmVdiskDetailResource> getVdisk(
			@PathVariable String vsphereId, @PathVariable String vdiskId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Single-disk detail with raw parameters only.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				null, null, null);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		// The check both authorises and returns the disk, so the disk is rendered without a second
		// provider call.
		VsphereVdisk vdisk = rbac.assertPermissionByVsphereVdiskId(vdiskId, vClient);
		
		// The checked disk object is rendered directly.
		VmVdiskDetailResource resource = vmVdiskDetailResourceAssembler
				.toResource(vClient, vsphereId, vdiskId, queryOptions, vdisk);
		return new ResponseEntity<VmVdiskDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VMs attached to Vdisk vdiskId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vdisk/{vdiskId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVdiskVms(
	                @PathVariable String vsphereId,
	                @PathVariable String vdiskId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {
	        // Plain route for VMs attached to a disk; includeGuestInfo=true selects the variant
	        // below.
	        return getVdiskVmsInternal(vsphereId, vdiskId, filters, sorters, embed, requestParams, false);
	    }

	/**
	 * Guest-info variant, chosen by Spring only when includeGuestInfo=true is present.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vdisk/{vdiskId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVdiskVmsWithGuestInfo(
	                @PathVariable String vsphereId,
	                @PathVariable String vdiskId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {
	        return getVdiskVmsInternal(vsphereId, vdiskId, filters, sorters, embed, requestParams, true);
	    }

	/**
	 * Shared body of both disk VM routes.
	 */
	private HttpEntity<JsonNode> getVdiskVmsInternal(
	                String vsphereId,
	                String vdiskId,
	                Filters filters,
	                Sorters sorters,
	                Embed embed,
	                Map<String, Object> requestParams, boolean includeGuestInfo) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The returned disk is not needed; the check only decides whether the listing proceeds.
		rbac.assertPermissionByVsphereVdiskId(vdiskId, vClient);
		// The assembler finds the VMs using the disk by vdiskId and honours includeGuestInfo.
		JsonNode resource = vmsResourceAssembler.toResourceByVdisk(vClient,
				vsphereId, vdiskId, queryOptions, includeGuestInfo);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Vnic vnicId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vnic/{vnicId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VmVnicDetailResource> getVnic(@PathVariable String vsphereId, @PathVariable String vnicId,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        // Single-NIC detail with raw parameters only.
	        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
	        VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
	        // The NIC is fetched first because assertPermission works on the object.
	        VsphereVnic vnic = vClient.getVsphereProvider().getVirtualNicById(vClient, vnicId);

	        // If the check throws, the fetched NIC is not rendered.
	        rbac.assertPermission(vnic, vClient);
	        
	        VmVnicDetailResource resource = vmVnicDetailResourceAssembler.toResource(vClient, vsphereId, vnicId,
	                        queryOptions, vnic);
	        return new ResponseEntity<VmVnicDetailResource>(resource, HttpStatus.OK);
	    }

	/**
	 * List VMware Snapshots.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/snapshot", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getSnapshots(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// vCenter-wide snapshot listing: fetch all, filter by RBAC, render.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Every snapshot of the vCenter is fetched in one call.
		List<VsphereSnapshot> snaps = vClient.getVsphereProvider().getSnapshots(vClient);

		// Only snapshots that pass filterVsphereSnapshots reach the assembler.
		JsonNode resource = snapshotsResourceAssembler.toResource(vClient,
				vsphereId, queryOptions, rbac.filterVsphereSnapshots(snaps, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Snapshot snapshotId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/snapshot/{snapshotId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<SnapshotDetailResource> getSnapshot(@PathVariable String vsphereId,
	                @PathVariable String snapshotId, @RequestParam(required = false) Map<String, Object> requestParams) {

	        // Single-snapshot detail.
	        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
	        VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);

	        // The check both authorises and returns the snapshot rendered below.
	        VsphereSnapshot vsphereSnapshot = rbac.assertPermissionByVsphereSnapshotId(snapshotId, vClient);
	        
	        SnapshotDetailResource resource = snapshotDetailResourceAssembler.toResource(vClient, vsphereId, snapshotId,
	                        queryOptions, vsphereSnapshot);
	        return new ResponseEntity<SnapshotDetailResource>(resource, HttpStatus.OK);
	    }

	/**
	 * List VMware Datacenters.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatacenters(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// vCenter-wide datacenter listing.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		List<VsphereDatacenter> vsphereDatacenters = vClient.getVsphereProvider().getDatacenters(vClient);

		// Datacenters are narrowed with the explicit DATACENTER_GET_PERMS set rather than a
		// default permission.
		JsonNode resource = datacentersResourceAssembler.toResource(vClient,
				vsphereId, queryOptions, rbac.filterVsphereDatacenters(vsphereDatacenters, vClient, VsphereRbac.DATACENTER_GET_PERMS));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Datacenter datacenterId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter/{datacenterId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatacenterDetailResource> getDatacenter(
			@PathVariable String vsphereId, @PathVariable String datacenterId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Single-datacenter detail.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);

		// The datacenter is fetched first so the permission check can examine it.
		VsphereDatacenter vsphereDatacenter = vClient.getVsphereProvider().getDatacenterById(vClient, datacenterId);
		// This check takes the datacenter and permission set only, without the client.
		rbac.assertPermission(vsphereDatacenter, VsphereRbac.DATACENTER_GET_PERMS);
		
		DatacenterDetailResource resource = datacenterDetailResourceAssembler.toResource(vClient, vsphereDatacenter,
				vsphereId,queryOptions);
		
		return new ResponseEntity<DatacenterDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Datastores on a Datacenter datacenterId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter/{datacenterId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastores(
			@PathVariable String vsphereId,
			@PathVariable String datacenterId,
			@RequestParam(value = SUMMARY, required = false) boolean summary,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Datastores of a datacenter; summary defaults to false when absent.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The datacenter check by id comes before the datastore query, with the same
		// DATACENTER_GET_PERMS set used by the datacenter listing.
		rbac.assertPermissionByVsphereDatacenterId(datacenterId, VsphereRbac.DATACENTER_GET_PERMS, vClient);
		
		// The assembler resolves datastores from the datacenterId and applies summary.
		JsonNode resource = datastoresResourceAssembler.toResource(vClient,
				vsphereId, datacenterId, summary, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware Datastores in the datastore cluster dscId.
	 * dscId	the datastore cluster identifier from the browser
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastorecluster/{dscId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoresOfDRS(
							  @PathVariable String vsphereId,
							  @PathVariable String  dscId,
			                  @RequestParam(value = "filter", required = false) Filters filters,
			                  @RequestParam(value = "sort", required = false) Sorters sorters,
			                  @RequestParam(value = "embed", required = false) Embed embed,
			                  @RequestParam(required = false) Map<String, Object> requestParams) {
		
	
        // dscId is passed through as given; the assembler resolves the datastore cluster and its
        // member datastores.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Client for the vCenter; the datastore cluster and its datastores are both resolved
        // inside the assembler from dscId.
        VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
        // No Rbac
        JsonNode resource = datastoresResourceAssembler.toResourceByDRS(
                          vClient, vsphereId, dscId, queryOptions);
        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
 }
	
	/**
	 * List VMWare Datastore Clusters.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastorecluster", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatastoreClustersResource> getDatastoreClusters(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// All datastore clusters of the vCenter.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// A null datacenterId asks the assembler for datastore clusters across the whole vCenter.
		DatastoreClustersResource resource = datastoreClustersResourceAssembler
				.toResource(vClient, vsphereId, null, queryOptions);
		return new ResponseEntity<DatastoreClustersResource>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware Datastore Clusters on Datacenter.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter/{datacenterId}/datastorecluster", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatastoreClustersResource> getDatastoreClusters(
			@PathVariable String vsphereId,
			@PathVariable String datacenterId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Overload of getDatastoreClusters scoped to one datacenter by path.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The datacenterId from the path narrows the listing; the vCenter-wide route passes null
		// in the same position.
		DatastoreClustersResource resource = datastoreClustersResourceAssembler
				.toResource(vClient, vsphereId, datacenterId, queryOptions);
		return new ResponseEntity<DatastoreClustersResource>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware Datastore Cluster.
	 * dscId	the datastore cluster identifier from the browser
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastorecluster/{dscId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatastoreClusterDetailResource> getDatastoreCluster(
			@PathVariable String vsphereId, 
			@PathVariable String dscId) {
		
		// Single datastore-cluster detail; it takes no query options.
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		// The assembler looks up the datastore cluster by dscId itself.
		DatastoreClusterDetailResource resource = datastoreClusterResourceAssembler.toResource(vClient, vsphereId, dscId);
		
		return new ResponseEntity<DatastoreClusterDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * List VMWare VMs on a Datacenter.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter/{datacenterId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerDatacenter(
                    @PathVariable String vsphereId,
                    @PathVariable String datacenterId,
                    @RequestParam(value = "filter", required = false) Filters filters,
                    @RequestParam(value = "sort", required = false) Sorters sorters,
                    @RequestParam(value = "embed", required = false) Embed embed,
                    @RequestParam(required = false) Map<String, Object> requestParams) {

        // Plain route for datacenter VMs; includeGuestInfo=true selects the variant below.
        return getVmsPerDatacenterInternal(vsphereId, datacenterId, filters, sorters, embed, requestParams, false);
    }

	/**
	 * List VMWare VMs on a Datacenter.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter/{datacenterId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmsPerDatacenterWithGuestInfo(
	                @PathVariable String vsphereId,
                    @PathVariable String datacenterId,
                    @RequestParam(value = "filter", required = false) Filters filters,
                    @RequestParam(value = "sort", required = false) Sorters sorters,
                    @RequestParam(value = "embed", required = false) Embed embed,
                    @RequestParam(required = false) Map<String, Object> requestParams) {
        // Guest-info variant of the datacenter VM listing.
        return getVmsPerDatacenterInternal(vsphereId, datacenterId, filters, sorters, embed, requestParams, true);
    }
	
	/**
	 * Shared body of both datacenter VM routes.
	 */
	private HttpEntity<JsonNode> getVmsPerDatacenterInternal( 
	                String vsphereId,
	                String datacenterId,
	                Filters filters,
	                Sorters sorters,
	                Embed embed,
	                Map<String, Object> requestParams, boolean includeGuestInfo) {
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Datacenter permission gates the VM listing.
		rbac.assertPermissionByVsphereDatacenterId(datacenterId, VsphereRbac.DATACENTER_GET_PERMS, vClient);
		// Note the argument order here: datacenterId comes before vsphereId, unlike most other
		// assembler calls.
		JsonNode resource = vmsResourceAssembler.toResourceByDatacenter(vClient, datacenterId, vsphereId, queryOptions, includeGuestInfo);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware Hosts on a Datacenter.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter/{datacenterId}/host", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getHostsPerDatacenter(
                    @PathVariable String vsphereId,
                    @PathVariable String datacenterId,
                    @RequestParam(value = "filter", required = false) Filters filters,
                    @RequestParam(value = "sort", required = false) Sorters sorters,
                    @RequestParam(value = "embed", required = false) Embed embed,
                    @RequestParam(required = false) Map<String, Object> requestParams) {

        // Hosts of one datacenter.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The datacenter is checked before any hosts are fetched.
		rbac.assertPermissionByVsphereDatacenterId(datacenterId, VsphereRbac.DATACENTER_GET_PERMS, vClient);
        // All hosts of the vCenter are fetched, not just this datacenter's.
        List<VsphereHost> hosts = vClient.getVsphereProvider().getHosts(vClient);
        // The three-argument filter narrows by permission and by datacenterId, and the assembler
        // also receives datacenterId for its links.
        JsonNode resource = hostsResourceAssembler.toResource(vClient, vsphereId, queryOptions,
                rbac.filterVsphereHosts(hosts, vClient, datacenterId), datacenterId);
        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
    }
	
	/**
	 * List VMware Networks on a Datacenter.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter/{datacenterId}/network", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getNetworksPerDatacenter(
			@PathVariable String vsphereId, 
			@PathVariable String datacenterId,
			@RequestParam(value = SUMMARY, required = false) boolean summary,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Networks of one datacenter; summary defaults to false when absent.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Datacenter check with DATACENTER_GET_PERMS, as for its other sub-listings.
		rbac.assertPermissionByVsphereDatacenterId(datacenterId, VsphereRbac.DATACENTER_GET_PERMS, vClient);
		JsonNode resource = networksResourceAssembler.toResourceByDatacenter(
				vClient, vsphereId, datacenterId, summary, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * List VMware Datacenter Contents.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datacenter/{datacenterId}/content", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreFolders(
			@PathVariable String vsphereId,
			@PathVariable String datacenterId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		// Contents of a datacenter, rendered by the folder-contents assembler.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		
		
		System.out.println(" Query  Option path : "+ queryOptions.getNonPaginationParamsStr());
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The datacenter check happens before the contents are assembled.
		rbac.assertPermissionByVsphereDatacenterId(datacenterId, VsphereRbac.DATACENTER_GET_PERMS, vClient);
		// Contents are resolved by datacenterId inside the assembler.
		JsonNode resource = folderContentsResourceAssembler.toResourceByDatacenter(vClient, vsphereId, datacenterId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Datastores.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastores(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// vCenter-wide datastore listing.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Every datastore of the vCenter is fetched in one call.
		List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProvider().getDatastores(vClient);

		// filterDatastores narrows the list before rendering; it takes no permission set.
		JsonNode resource = datastoresResourceAssembler.toResource(vClient, vsphereId, queryOptions,
		                rbac.filterDatastores(vsphereDatastores, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Datastore datastoreId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastore/{datastoreId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<DatastoreDetailResource> getDatastore(
			@PathVariable String vsphereId, @PathVariable String datastoreId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Single-datastore detail.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				null, null, null);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Looks up a container for the datastore; the datastore itself is read from it for both
		// the check and the rendering.
		VsphereDatastoreContainer vsphereDatastoreContainer = vClient.getVsphereProvider().getDatastoreContainerById(vClient, datastoreId);

		// The check runs on the datastore held in the container.
		rbac.assertPermissionByVsphereDatastoreId(vsphereDatastoreContainer.getVsphereDatastore(), vClient);

		// The same datastore from the container is rendered, so check and output refer to one
		// object.
		DatastoreDetailResource resource = datastoreDetailResourceAssembler
				.toResource(vClient, vsphereDatastoreContainer.getVsphereDatastore(),
						vsphereId, queryOptions);
		return new ResponseEntity<DatastoreDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Hosts on a Datastore datastoreId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastore/{datastoreId}/host", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreHosts(
			@PathVariable String vsphereId,
			@PathVariable String datastoreId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Hosts that mount one datastore.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);

		
        // Container lookup, as in getDatastore.
        VsphereDatastoreContainer vsphereDatastoreContainer = vClient.getVsphereProvider().getDatastoreContainerById(vClient, datastoreId);

		// The datastore inside the container must pass the check before its hosts are listed.
		rbac.assertPermissionByVsphereDatastoreId(vsphereDatastoreContainer.getVsphereDatastore(), vClient);

		// The whole container goes to the host assembler, which reads the hosts from it.
		JsonNode resource = hostsResourceAssembler.toResourceByDatastore(
				vClient, vsphereId, vsphereDatastoreContainer, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VMs of VMFS Datastore datastoreId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastore/{datastoreId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreVms(
	                            @PathVariable String vsphereId,
	                            @PathVariable String datastoreId,
	                            @RequestParam(value = "filter", required = false) Filters filters,
	                            @RequestParam(value = "sort", required = false) Sorters sorters,
	                            @RequestParam(value = "embed", required = false) Embed embed,
	                            @RequestParam(required = false) Map<String, Object> requestParams) {

	                        // Plain route for datastore VMs; includeGuestInfo=true selects the
	                        // variant below.
	                        return getDatastoreVmsInternal(vsphereId, datastoreId, filters, sorters, embed, requestParams, false);
	                    }

	/**
	 * Guest-info variant of the datastore VM listing.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastore/{datastoreId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreVmsWithGuestInfo(
	                            @PathVariable String vsphereId,
	                            @PathVariable String datastoreId,
	                            @RequestParam(value = "filter", required = false) Filters filters,
	                            @RequestParam(value = "sort", required = false) Sorters sorters,
	                            @RequestParam(value = "embed", required = false) Embed embed,
	                            @RequestParam(required = false) Map<String, Object> requestParams) {
	                        return getDatastoreVmsInternal(vsphereId, datastoreId, filters, sorters, embed, requestParams, true);
	                    }

	/**
	 * Shared body of both datastore VM routes.
	 */
	private HttpEntity<JsonNode> getDatastoreVmsInternal(
	                            String vsphereId,
	                            String datastoreId,
	                            Filters filters,
	                            Sorters sorters,
	                            Embed embed,
	                            Map<String, Object> requestParams, boolean includeGuestInfo) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
        // The container serves both the check and the VM listing.
        VsphereDatastoreContainer vsphereDatastoreContainer = vClient.getVsphereProvider().getDatastoreContainerById(vClient, datastoreId);
        // Datastore permission gates the VM listing.
        rbac.assertPermissionByVsphereDatastoreId(vsphereDatastoreContainer.getVsphereDatastore(), vClient);
		// VMs are read from the checked container, with guest info as requested by the route.
		JsonNode resource = vmsResourceAssembler.toResourceByDatastore(vClient, vsphereDatastoreContainer, vsphereId, queryOptions, includeGuestInfo);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware Contents of a Datastore datastoreId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastore/{datastoreId}/content", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreContents(
			@PathVariable String vsphereId,
			@PathVariable String datastoreId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Contents of one datastore.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
        // Container lookup shared by the check and the assembler.
        VsphereDatastoreContainer vsphereDatastoreContainer = vClient.getVsphereProvider().getDatastoreContainerById(vClient, datastoreId);
		rbac.assertPermissionByVsphereDatastoreId(vsphereDatastoreContainer.getVsphereDatastore(), vClient);
		// The folder-contents assembler receives the checked container rather than the id.
		JsonNode resource = folderContentsResourceAssembler.toResourceByDatastore(vClient, vsphereId, vsphereDatastoreContainer, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VMDKs of VMFS Datastore datastoreId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/datastore/{datastoreId}/vmdk", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getDatastoreVdisks(
			@PathVariable String vsphereId,
			@PathVariable String datastoreId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// VMDK files of one datastore.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
        VsphereDatastoreContainer vsphereDatastoreContainer = vClient.getVsphereProvider().getDatastoreContainerById(vClient, datastoreId);
		rbac.assertPermissionByVsphereDatastoreId(vsphereDatastoreContainer.getVsphereDatastore(), vClient);
		// The VMDK assembler reads from the checked container.
		JsonNode resource = vmdksResourceAssembler.toResourceByDatastore(vClient, vsphereId, vsphereDatastoreContainer, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Folder folderId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/folder/{folderId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<FolderDetailResource> getFolder(@PathVariable String vsphereId, @PathVariable String folderId,
	        @RequestParam(required = false) Map<String, Object> requestParams) {

	    // Single-folder detail.
	    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
	    VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
	    
	    // The folder is fetched first so the check can inspect it.
	    VsphereFolder folder = vClient.getVsphereProvider().getFolderById(vClient, folderId);
	    // Folders use FOLDER_GET_PERMS rather than the default permission.
	    rbac.assertPermission(folder, vClient, VsphereRbac.FOLDER_GET_PERMS);

	    // The fetched folder is rendered directly.
	    FolderDetailResource resource = folderDetailResourceAssembler.toResource(vClient, folderId, vsphereId,
	            queryOptions, folder);
	    return new ResponseEntity<FolderDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Contents of a Folder folderId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/folder/{folderId}/content", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getFolderContents(@PathVariable String vsphereId, @PathVariable String folderId,
	        @RequestParam(value = "filter", required = false) Filters filters,
	        @RequestParam(value = "sort", required = false) Sorters sorters,
	        @RequestParam(value = "embed", required = false) Embed embed,
	        @RequestParam(required = false) Map<String, Object> requestParams) {

	    // Contents of one folder, filtered item by item.
	    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
	    VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);

	    JsonNode resource = null;
	    
	    // The folder's contents are fetched in one call.
	    List<VsphereContent> vsphereContents = vClient.getVsphereProvider().getFolderContentsById(vClient, folderId);
	    
	    // The folder itself is fetched separately for the permission check.
	    VsphereFolder vsphereFolder = vClient.getVsphereProvider().getFolderById(vClient, folderId);
	    // The check uses FOLDER_GET_PERMS, the same set applied to the contents below.
	    rbac.assertPermission(vsphereFolder, vClient, VsphereRbac.FOLDER_GET_PERMS);
	    // Each content item must also pass FOLDER_GET_PERMS, so an allowed folder can still list
	    // only some of its children.
	    resource = folderContentsResourceAssembler.toResource(vClient, 
	    		vsphereId, folderId, queryOptions, rbac.filterVsphereContents(vsphereContents, vClient, VsphereRbac
	                    .FOLDER_GET_PERMS));
	    
	    return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * Lists Datastores of a folder.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/folder/{folderId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getFolderDatastores(
			@PathVariable String vsphereId, @PathVariable String folderId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Datastores held in one folder.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
        JsonNode resource = null;
        // The folder's datastores are fetched by folderId.
        List<VsphereDatastore> vsphereDatastores = vClient.getVsphereProvider().getFolderDatastoresById(vClient, folderId);
        
        // Folder permission uses FOLDER_GET_PERMS.
        rbac.assertPermissionByVsphereFolderId(folderId, vClient, VsphereRbac.FOLDER_GET_PERMS);
        // The datastores are narrowed by filterDatastores before rendering.
        resource = datastoresResourceAssembler.toResourceByFolder(vClient, 
        		vsphereId, folderId, queryOptions, rbac.filterDatastores(vsphereDatastores, vClient));
        
        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware VMs of a folder folderId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/folder/{folderId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getFolderVms(
	                @PathVariable String vsphereId,
	                @PathVariable String folderId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        // Plain route for folder VMs; includeGuestInfo=true selects the variant below.
	        return getFolderVmsInternal(vsphereId, folderId, filters, sorters, embed, requestParams, false);
	    }

	/**
	 * Guest-info variant of the folder VM listing.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/folder/{folderId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getFolderVmsWithGuestInfo(
	                @PathVariable String vsphereId,
	                @PathVariable String folderId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {
	        return getFolderVmsInternal(vsphereId, folderId, filters, sorters, embed, requestParams, true);
	    }

	/**
	 * Shared body of both folder VM routes; how the VMs are gathered depends on where the folder
	 * sits in the tree.
	 */
	private HttpEntity<JsonNode> getFolderVmsInternal(
	                String vsphereId,
	                String folderId,
	                Filters filters,
	                Sorters sorters,
	                Embed embed,
	                Map<String, Object> requestParams, boolean includeGuestInfo) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Checked by id with FOLDER_GET_PERMS before any VMs are gathered.
		rbac.assertPermissionByVsphereFolderId(folderId,vClient,VsphereRbac.FOLDER_GET_PERMS);
		JsonNode resource = null;
        List<VsphereVm> vms = null;
		// The folder object is needed to decide, below, which way the VMs are gathered.
		VsphereFolder vsphereFolder = vClient.getVsphereProvider().getFolderById(vClient, folderId);

        // For a folder below a datacenter the provider lists its VMs directly; either branch ends
        // in the same RBAC filter and assembler.
        if (VsphereRbac.isBelowDatacenter(vsphereFolder)) {
            vms = vClient.getVsphereProvider().getFolderVmsById(vClient,folderId, includeGuestInfo);
        } else {
            // Folders above datacenter level: collect VMs of the permitted datacenters below
            vms = getFolderDatacenterVms(vClient,folderId, includeGuestInfo);
        }
        // filterVsphereVMs runs on the result of either branch, so the per-VM permission check
        // applies both ways.
        resource = vmsResourceAssembler.toResourceByFolder(vClient,
                        vsphereId, folderId, queryOptions, rbac.filterVsphereVMs(vms, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

    /**
     * Gathers VMs for a folder that sits above datacenter level, one permitted datacenter at a
     * time.
     */
    private List<VsphereVm> getFolderDatacenterVms(VsphereClient vClient, String folderId, boolean includeGuestInfo) {
        VsphereProvider provider = vClient.getVsphereProvider();
        List<VsphereVm> retVal = new ArrayList<>();
        // Datacenters under the folder are narrowed with DATACENTER_GET_PERMS; for example with
        // dc1 permitted and dc2 not, only dc1 is visited.
        List<VsphereDatacenter> datacenters = rbac.filterVsphereDatacenters(provider.getFolderDatacentersById(vClient, folderId),
                vClient, VsphereRbac.DATACENTER_GET_PERMS);
        // VMs are appended in the order the datacenters come back; with no permitted datacenter
        // the list stays empty.
        for (VsphereDatacenter dc : datacenters){
            retVal.addAll(provider.getDatacenterVmsById(vClient, dc.getId(), includeGuestInfo));
        }
        // The caller still applies filterVsphereVMs to this combined list.
        return retVal;
    }

    /**
	 * List VMware vApps.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVapps(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// vCenter-wide vApp listing.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Every vApp is fetched in one call.
		List<VsphereVapp> vapps = vClient.getVsphereProvider().getVapps(vClient);

		// filterVsphereVapps narrows the list before rendering.
		JsonNode resource = vappsResourceAssembler.toResource(vClient,
				vsphereId, queryOptions, rbac.filterVsphereVapps(vapps, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware vApp vappId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp/{vappId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VappDetailResource> getVapp(@PathVariable String vsphereId, @PathVariable String vappId,
	                        @RequestParam(required = false) Map<String, Object> requestParams) {

	    // Single-vApp detail.
	    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
	    VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
	    // The vApp is fetched first so the check can inspect it.
	    VsphereVapp vapp = vClient.getVsphereProvider().getVappById(vClient, vappId);
	    // If the check throws, the fetched vApp is not rendered.
	    rbac.assertPermission(vapp, vClient);
	    VappDetailResource resource = vappDetailResourceAssembler.toResource(vClient, vsphereId, vappId, queryOptions,
	            vapp);

	    return new ResponseEntity<VappDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Datastore of vApp vappId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp/{vappId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVappDatastores(
			@PathVariable String vsphereId, @PathVariable String vappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Datastores used by one vApp.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// vApp permission by id gates this and the other vApp sub-listings below.
		rbac.assertPermissionByVsphereVappId(vappId, vClient);
		// The assembler resolves datastores from the vappId.
		JsonNode resource = datastoresResourceAssembler
				.toResourceByVapp(vClient, vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VMs of a vApp vappId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp/{vappId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVappVms(
	                @PathVariable String vsphereId,
	                @PathVariable String vappId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        // Plain route for vApp VMs; includeGuestInfo=true selects the variant below.
	        return getVappVmsInternal(vsphereId, vappId, filters, sorters, embed, requestParams, false);
	    }

	/**
	 * Guest-info variant of the vApp VM listing.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp/{vappId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVappVmsWithGuestInfo(
	                @PathVariable String vsphereId,
	                @PathVariable String vappId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {
	        return getVappVmsInternal(vsphereId, vappId, filters, sorters, embed, requestParams, true);
	    }

	/**
	 * Shared body of both vApp VM routes.
	 */
	private HttpEntity<JsonNode> getVappVmsInternal(
	                String vsphereId,
	                String vappId,
	                Filters filters,
	                Sorters sorters,
	                Embed embed,
	                Map<String, Object> requestParams, boolean includeGuestInfo) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		// Only the vApp is checked here; the assembler then lists its VMs by vappId.
		rbac.assertPermissionByVsphereVappId(vappId, vClient);
		
		// Guest info is included as chosen by the calling route.
		JsonNode resource = vmsResourceAssembler.toResourceByVapp(vClient,
				vsphereId, vappId, queryOptions, includeGuestInfo);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware vApps of a vApp vappId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp/{vappId}/vapp", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVappVapps(
			@PathVariable String vsphereId, @PathVariable String vappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// vApps nested inside one vApp.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		// Only the parent vApp is checked before the nested listing.
		rbac.assertPermissionByVsphereVappId(vappId, vClient);
		
		// Nested vApps are resolved inside the assembler by the parent vappId.
		JsonNode resource = vappsResourceAssembler.toResourceByVapp(vClient,
				vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Resource Pools of a vApp vappId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp/{vappId}/resourcepool", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVappResourcepools(
			@PathVariable String vsphereId, @PathVariable String vappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Resource pools of one vApp.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		rbac.assertPermissionByVsphereVappId(vappId, vClient);
		
		// The resource pool assembler resolves pools from the vappId after the vApp check.
		JsonNode resource = respoolsResourceAssembler
				.toResourceByVapp(vClient, vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Contents of a vApp vappId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp/{vappId}/content", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVappContents(
			@PathVariable String vsphereId, @PathVariable String vappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Contents of one vApp.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		rbac.assertPermissionByVsphereVappId(vappId, vClient);
		
		// Rendered by the shared folder-contents assembler after the vApp check.
		JsonNode resource = folderContentsResourceAssembler
				.toResourceByVapp(vClient, vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Contained Vsphere Entity Configurations of a vApp vappId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/vapp/{vappId}/subentity", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVappEntityConfigs(
			@PathVariable String vsphereId, @PathVariable String vappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		
		// Sub-entity configurations of one vApp.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		rbac.assertPermissionByVsphereVappId(vappId, vClient);
		
		// A separate assembler method produces the sub-entity view, also keyed by vappId.
		JsonNode resource = folderContentsResourceAssembler
				.toResourceByVappSubEntity(vClient, vsphereId, vappId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Resource Pools.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/resourcepool", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getResourcepools(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Resource pool listings use endpoint-level read permission rather than per-pool RBAC.
		vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The assembler fetches and renders the pools itself.
		JsonNode resource = respoolsResourceAssembler.toResource(vClient,
				vsphereId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Resource Pool respoolId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/resourcepool/{respoolId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<RespoolDetailResource> getRespool(@PathVariable String vsphereId, @PathVariable String respoolId) {

	    // Endpoint-level read permission, as for the pool listing.
	    vsphereRegistar.verifyReadPermission(vsphereId);
	    VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
	    
	    // The RBAC path of the endpoint is passed to the assembler together with respoolId.
	    RespoolDetailResource resource = respoolDetailResourceAssembler.toResource(vClient, vsphereId, respoolId,
	            rbac.getRbacPath(vsphereId));
	    return new ResponseEntity<RespoolDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * List VMware Datastores of Resource Pool respoolId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/resourcepool/{respoolId}/datastore", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getRespoolDatastores(
			@PathVariable String vsphereId,
			@PathVariable String respoolId,
			@RequestParam(value = SUMMARY, required = false) boolean summary,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Datastores of one resource pool; summary defaults to false when absent.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		// The assembler resolves the datastores from respoolId and applies summary.
		JsonNode resource = datastoresResourceAssembler.toResourceByRespool(
				vClient, vsphereId, respoolId, summary, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware VMs on resource pool respoolId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/resourcepool/{respoolId}/vm", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getRespoolVms(
	                @PathVariable String vsphereId,
	                @PathVariable String respoolId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	        // Plain route for resource pool VMs; includeGuestInfo=true selects the variant below.
	        return getRespoolVmsInternal(vsphereId, respoolId, filters, sorters, embed, requestParams, false);
	    }

	/**
	 * Guest-info variant of the resource pool VM listing.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/resourcepool/{respoolId}/vm", params = "includeGuestInfo=true", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getRespoolVmsWithGuestInfo(
	                @PathVariable String vsphereId,
	                @PathVariable String respoolId,
	                @RequestParam(value = "filter", required = false) Filters filters,
	                @RequestParam(value = "sort", required = false) Sorters sorters,
	                @RequestParam(value = "embed", required = false) Embed embed,
	                @RequestParam(required = false) Map<String, Object> requestParams) {
	        return getRespoolVmsInternal(vsphereId, respoolId, filters, sorters, embed, requestParams, true);
	    }

	/**
	 * Shared body of both resource pool VM routes.
	 */
	private HttpEntity<JsonNode> getRespoolVmsInternal(
	                String vsphereId,
	                String respoolId,
	                Filters filters,
	                Sorters sorters,
	                Embed embed,
	                Map<String, Object> requestParams, boolean includeGuestInfo) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The provider lists the pool's VMs, fetching guest info only when asked.
		List<VsphereVm> vms = vClient.getVsphereProvider().getRespoolVmsById(vClient, respoolId, includeGuestInfo);
		
		// Each VM must pass filterVsphereVMs before it is rendered.
		JsonNode resource = vmsResourceAssembler.toResourceByRespool(vClient,
				vsphereId, respoolId, queryOptions, rbac.filterVsphereVMs(vms, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Resource Pools of Resource Pool respoolId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/resourcepool/{respoolId}/resourcepool", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getRespoolRespools(
			@PathVariable String vsphereId,
			@PathVariable String respoolId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Child resource pools, gated by endpoint-level read permission.
		vsphereRegistar.verifyReadPermission(vsphereId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		
		// Children are resolved inside the assembler by the parent respoolId.
		JsonNode resource = respoolsResourceAssembler.toResourceByRespool(
				vClient, vsphereId, respoolId, queryOptions);
		
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware vApps of Resource Pool respoolId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/resourcepool/{respoolId}/vapp", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getRespoolVapps(
			@PathVariable String vsphereId,
			@PathVariable String respoolId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// vApps of one resource pool.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The pool's vApps are fetched by respoolId.
		List<VsphereVapp> vapps = vClient.getVsphereProvider().getRespoolVappsById(vClient, respoolId);
		
		// Only vApps that pass filterVsphereVapps are rendered.
		JsonNode resource = vappsResourceAssembler.toResourceByRespool(
				vClient, vsphereId, respoolId, queryOptions, rbac.filterVsphereVapps(vapps, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Contents of a Resource Pool respoolId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/resourcepool/{respoolId}/content", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getRespoolContents(
			@PathVariable String vsphereId,
			@PathVariable String respoolId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Contents of one resource pool, filtered item by item.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// The pool's contents are fetched in one call.
		List<VsphereContent> vsphereContents = vClient.getVsphereProvider().getRespoolContentsById(vClient, respoolId);

		// The two permission names used for content filtering here; these are the same names
		// getVsphere tests, for full and limited view.
		String[] expectedPermissions = new String[] {"vmware.view",
				"system.limitedview" };
		// Each content item is kept or dropped by filterVsphereContents using the two names above.
		JsonNode resource = folderContentsResourceAssembler.toResourceByRespool(
				vClient, vsphereId, respoolId, queryOptions, rbac.filterVsphereContents(vsphereContents, vClient, expectedPermissions));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}

	/**
	 * List VMware Networks.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/network", produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getNetworks(
			@PathVariable String vsphereId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// vCenter-wide network listing.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		
		
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Every network is fetched in one call.
		List<VsphereNetwork> vsphereNetworks = vClient.getVsphereProvider().getNetworks(vClient);

		// filterVsphereNetworks narrows the list before rendering.
		JsonNode resource = networksResourceAssembler.toResource(vClient,
				vsphereId, queryOptions, rbac.filterVsphereNetworks(vsphereNetworks, vClient));
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);

	}
	
	/**
	 * List VMware networkId.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{vsphereId}/network/{networkId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NetworkDetailResource> getNetwork(@PathVariable String vsphereId, @PathVariable String networkId,
	                @RequestParam(required = false) Map<String, Object> requestParams) {

	    // Single-network detail.
	    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
	    VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
	    
	    // The network is fetched first so the check can inspect it.
	    VsphereNetwork network = vClient.getVsphereProvider().getNetworkById(vClient, networkId);
	    // If the check throws, the fetched network is not rendered.
	    rbac.assertPermission(network, vClient);

	    // The fetched network is rendered directly.
	    NetworkDetailResource resource = networkDetailResourceAssembler.toResource(vClient, vsphereId, networkId,
	            queryOptions, network);
	    return new ResponseEntity<NetworkDetailResource>(resource, HttpStatus.OK);
	}

	
	/**
	 * Query the rbac path for a vCenter object and return the matching
	 * detail resource serialized as JSON.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{vsphereId}/queryrbac", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public HttpEntity<String> generateUpdatedVsphereRbacPath(@PathVariable String vsphereId, 
			@RequestParam(required = false) Map<String, Object> requestParams, 
			@RequestBody @Valid VsphereRbacQueryParams vsphereRbacQueryParams) {
		// Client and raw query options are prepared before the body is turned into a vCenter
		// object.
		VsphereClient vClient = vsphereUtils.getVsphereClient(vsphereId);
		// Only raw parameters are kept, as for the other detail resources.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
		
		// RBAC builds the vCenter object addressed by the query body; its runtime type chooses the
		// assembler below.
		Object vsphereObject = rbac.buildVsphereObjectFromRbacPath(vClient, vsphereRbacQueryParams);
		
		// Nothing found for the given path ends the request with VsphereObjectNotFoundException.
		if (vsphereObject == null) {
			throw new VsphereObjectNotFoundException();
		}
		
		// Each branch renders with the matching detail assembler and serializes the result with
		// convertResourceToString, so the body is always JSON text.
		if (vsphereObject instanceof VsphereFolder) {
			FolderDetailResource resource = folderDetailResourceAssembler.toResource(vClient, 
					((VsphereFolder) vsphereObject).getId(), vsphereId, queryOptions, (VsphereFolder) vsphereObject);
			return new ResponseEntity<String>(convertResourceToString(resource), HttpStatus.OK);
		} else if (vsphereObject instanceof VsphereDatacenter) {
			// Datacenters are rendered from the object itself, with no separate id argument.
			DatacenterDetailResource resource = datacenterDetailResourceAssembler.toResource(vClient, 
					(VsphereDatacenter) vsphereObject, vsphereId, queryOptions);
			return new ResponseEntity<String>(convertResourceToString(resource), HttpStatus.OK);
		} else if (vsphereObject instanceof VsphereVapp) {
			VappDetailResource resource = vappDetailResourceAssembler.toResource(vClient, 
					vsphereId, ((VsphereVapp) vsphereObject).getId(), queryOptions, (VsphereVapp) vsphereObject);
			return new ResponseEntity<String>(convertResourceToString(resource), HttpStatus.OK);
		} else if (vsphereObject instanceof VsphereCluster) {
			// Clusters pass null in the same third position as getCluster.
			ClusterDetailResource resource = clusterDetailResourceAssembler.toResource(vClient, 
					vsphereId, null, ((VsphereCluster) vsphereObject).getId(), (VsphereCluster) vsphereObject);
			return new ResponseEntity<String>(convertResourceToString(resource), HttpStatus.OK);
		} else if (vsphereObject instanceof VsphereHost) {
			HostDetailResource resource = hostDetailResourceAssembler.toResource(vClient, 
					((VsphereHost) vsphereObject).getId(), vsphereId, queryOptions, (VsphereHost) vsphereObject);
			return new ResponseEntity<String>(convertResourceToString(resource), HttpStatus.OK);
		} else if (vsphereObject instanceof VsphereDatastore) {
			DatastoreDetailResource resource = datastoreDetailResourceAssembler.toResource(vClient, 
					(VsphereDatastore) vsphereObject, vsphereId, queryOptions);
			return new ResponseEntity<String>(convertResourceToString(resource), HttpStatus.OK);
		} else if (vsphereObject instanceof VsphereVm) {
			VmDetailResource resource = vmDetailResourceAssembler.toResource(vClient, 
					((VsphereVm) vsphereObject).getId(), vsphereId, queryOptions, (VsphereVm) vsphereObject);
			return new ResponseEntity<String>(convertResourceToString(resource), HttpStatus.OK);
		} else if (vsphereObject instanceof VsphereRespool) {
			// Resource pools are rendered from the id and the endpoint's RBAC path, as in
			// getRespool.
			RespoolDetailResource resource = respoolDetailResourceAssembler.toResource(vClient, 
					vsphereId, ((VsphereRespool) vsphereObject).getId(), 
					rbac.getRbacPath(vsphereId));
			return new ResponseEntity<String>(convertResourceToString(resource), HttpStatus.OK);
		}
		
		// Any object type not matched above ends the request with
		// VsphereObjectNotSupportedException.
		throw new VsphereObjectNotSupportedException();
	}
	
	/**
	 * Serializes a detail resource to a JSON string for generateUpdatedVsphereRbacPath, whose
	 * return type is HttpEntity of String.
	 */
	private String convertResourceToString(Object vsphereResource) {
		String resource = null;
		// A new ObjectMapper is created on every call.
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Jackson writes the resource using its getters and annotations.
			resource = mapper.writeValueAsString(vsphereResource);
		}
		catch (JsonProcessingException e) {
			// A serialization failure becomes an XSBException whose message names the resource
			// class and the original error, for example "convertResourceToString VmDetailResource
			// ...".
			throw new XSBException("convertResourceToString " + vsphereResource.getClass().getSimpleName() + " " + e.toString());
		}
		
		// Null is returned only when Jackson writes a null value.
		return resource;
	}
	
    /**
     * Handles OPTIONS for every path under this controller, answering with a fixed header instead
     * of routing to a specific handler.
     */
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		
		HttpHeaders headers = new HttpHeaders();
		// The Allow header is the same fixed list for every path, whatever methods that path
		// actually maps.
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");

		// 200 with headers only and no body.
		return new ResponseEntity(headers, HttpStatus.OK);
	}

}
