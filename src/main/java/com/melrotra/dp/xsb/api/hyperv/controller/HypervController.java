/*
 * Exposes a REST API over registered Hyperv servers: registration records are created, read,
 * updated and deleted through hypervRegistar, while the VMs, disks, networks and snapshots on a
 * server are read through resource assemblers and changed through task beans or wmiProvider.
 * Nearly every per-server handler follows the same order: a read or admin permission check on
 * hypervId, a HypervClient from getHypervClient, the assembler or task call, then an audit entry
 * tagged with the caller's session id. The sessions map is the shared state: getHypervClient fills
 * it lazily per hypervId, and updateHyperv evicts the entry so the next call logs in again.
 * Long-running changes return 202 with a Location header built from the task id, so callers poll
 * the task rather than waiting for the operation to finish.
 */
package com.melrotra.dp.xsb.api.hyperv.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.hyperv.domain.Hyperv;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervConnect;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervRegistar;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervSnapshotTask;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervVirtualDiskParams;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervVirtualDiskTask;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervVirtualNetworkParams;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervVirtualNetworkTask;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervVmTask;
import com.melrotra.dp.xsb.api.hyperv.messages.LogMessages;
import com.melrotra.dp.xsb.api.hyperv.resource.HypervDetailResource;
import com.melrotra.dp.xsb.api.hyperv.resource.HypervDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.HypervsResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.snapshot.SnapshotDetailResource;
import com.melrotra.dp.xsb.api.hyperv.resource.snapshot.SnapshotDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.snapshot.SnapshotsResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.VmDetailResource;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.VmDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.VmsResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VhdDetailResource;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VhdDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VmDiskDetailResource;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VmDiskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VmDiskResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.disk.VmDisksResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.network.VmNetworkDetailResource;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.network.VmNetworkDetailResourceAssembler;
import com.melrotra.dp.xsb.api.hyperv.resource.vm.network.VmNetworksResourceAssembler;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
 * Has no class-level request mapping, so each handler's value is its full path, and
 * linkTo(HypervController.class) yields the base that registerHyperv appends a new id to.
 */
@Controller
public class HypervController {
	private final static Logger logger = LoggerFactory.getLogger(HypervController.class);
	/**
	 * Cache of logged-in clients keyed by hypervId. Entries are added only by getHypervClient
	 * after a non-null login and removed only by updateHyperv, so a client stays cached for as
	 * long as this controller instance lives unless its record is updated. ConcurrentHashMap lets
	 * request threads read and write it without extra locking.
	 */
	private Map<String, HypervClient> sessions = new ConcurrentHashMap<String, HypervClient>();
	
	/**
	 * Performs the login in getHypervClient; a null result is treated as no session and is not
	 * cached.
	 */
	@Autowired
	private HypervConnect hypervConnect;
	
	/**
	 * Store of registered Hyperv records, and the source of the read and admin permission checks
	 * that the per-server handlers run before doing anything else.
	 */
	@Autowired 
	private HypervRegistar hypervRegistar;
	
	@Autowired
	private HypervsResourceAssembler hypervsResourceAssembler;
	
	@Autowired
	private HypervDetailResourceAssembler hypervDetailResourceAssembler;

	@Autowired
	private VmsResourceAssembler vmsResourceAssembler;
	
	@Autowired
	private VmDetailResourceAssembler vmDetailResourceAssembler;

	@Autowired
	private VhdDetailResourceAssembler vhdDetailResourceAssembler;
	
	@Autowired
	private SnapshotsResourceAssembler snapshotsResourceAssembler;
	
	@Autowired
	private SnapshotDetailResourceAssembler snapshotDetailResourceAssembler;
	
	/**
	 * Used for synchronous calls: VM name lookups that feed audit messages, and disk image
	 * deletion.
	 */
	@Autowired
	private WmiProvider wmiProvider;
	
	@Autowired
	private RestClient hypervRestClient;

	/**
	 * Turns a task id returned by a task bean into the URI placed in the Location header of each
	 * 202 response.
	 */
	@Autowired
	private TaskHandler taskHandler;
	
	@Autowired
	private HypervVmTask hypervVmTask;

	@Autowired 
	private HypervSnapshotTask hypervSnapshotTask;
	
	@Autowired
	private HypervVirtualDiskTask hypervVirtualDiskTask;

	@Autowired
	private HypervVirtualNetworkTask hypervVirtualNetworkTask;
	
	/**
	 * Resolves LogMessages keys to text in LOCALE for the debug and info lines in getHypervClient.
	 */
	@Autowired
	private EnumMessageSource logMessages;
	
	/**
	 * Static final, so it is read once when the class loads; later changes to the configured log
	 * locale do not reach this controller.
	 */
	private static final Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * Supplies the session id that goes both into every audit entry and into every task bean call.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private VmDiskDetailResourceAssembler vmDiskDetailResourceAssembler;
	
	@Autowired
	private VmDiskResourceAssembler vmDiskResourceAssembler;
	
	@Autowired
	private VmDisksResourceAssembler vmDisksResourceAssembler;
	
	@Autowired
	private VmNetworksResourceAssembler vmNetworksResourceAssembler;
	
	@Autowired
	private VmNetworkDetailResourceAssembler vmNetworkDetailResourceAssembler;
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	/**
	 * Each call takes a method label, a message and the session id; the label is a literal written
	 * in each handler, not read from the request.
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	/**
	 * Runs once after every field is injected and before the controller serves requests, so
	 * taskHandler and hypervRestClient have this class before any handler builds a task URI.
	 */
	@PostConstruct
	public void initialize() {
		taskHandler.setUrls(HypervController.class);
		hypervRestClient.setUrls(HypervController.class);
	}
	
	/**
	 * Returns the cached client for hypervId when there is one, without contacting the server;
	 * otherwise reads the stored record, logs in with it, copies the record's version and name
	 * onto the new client and caches it. That copied name is what handlers use in audit messages
	 * via vClient.getName(). If login returns null, nothing is cached and null is returned, so the
	 * next request for the same id tries to log in again.
	 */
	private HypervClient getHypervClient(String hypervId) {		
		
		// check if authenticated against this hyperv server
		HypervClient vClient = sessions.get(hypervId);			
		if (vClient != null) {
			try {
				logger.debug(logMessages.getMessage(LOCALE, LogMessages.HV_LOGIN_VERIFY));
				
				// the cached session is reused as-is
				logger.debug(logMessages.getMessage(LOCALE, LogMessages.HV_LOGIN_VERIFY_SUCCESS));
				return vClient;
			}
			catch (Exception e) {
				logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_LOGIN_VERIFY_FAIL));					
			}	
		}
		
		// authenticate again
		final Hyperv hyperv = hypervRegistar.read(hypervId);
		// Login uses the full record read just above; version and name are then taken from that
		// record, not from the server.
		vClient = hypervConnect.login(hyperv);
		if (vClient != null) {
			vClient.setVersion(hyperv.getVersion());
			vClient.setName(hyperv.getName());
			// Only a non-null client is stored, and put replaces any entry already held for
			// hypervId.
			sessions.put(hypervId, vClient);
		}
		
		return vClient;
	}

	
	/**
	 * Retrieves all registered Hyperv servers
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return HypervsResource
	 */
	@RequestMapping(method = RequestMethod.GET, 
					value = "/", 
					produces = "application/json;charset=UTF-8"
	)	
	public HttpEntity<String> getHypervs(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, 
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// An unnamed @RequestParam Map collects every query parameter, including filter, sort and
		// embed, so BaseQueryOptions receives both the raw map and the parsed forms of those
		// three.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The assembler reads the records from hypervRegistar itself and returns serialized JSON,
		// which is why the response type is String; no server login is needed for this listing.
		String resource = this.hypervsResourceAssembler.toResource(hypervRegistar, queryOptions);
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved all hyperv servers", this.securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Register a new Hyperv server
	 * @param hyperv
	 * @return HypervResource
	 */
	@RequestMapping(method = RequestMethod.POST, 
					value = "/", 
					produces = "application/json;charset=UTF-8"
	)	
	public HttpEntity<HypervDetailResource> registerHyperv(@RequestBody @Valid final Hyperv hyperv) {
		
		// The id for the Location header comes from the record returned by create, not from the
		// request body.
		final Hyperv hypervAdded = this.hypervRegistar.create(hyperv);		
		final HypervDetailResource resource = this.hypervDetailResourceAssembler.toResource(hypervAdded);
		final HttpHeaders headers = new HttpHeaders();
		// For a created id of 42, the Location is the controller's base link followed by /42, the
		// URL that getHyperv serves.
		headers.setLocation(WebMvcLinkBuilder.linkTo(HypervController.class).slash(hypervAdded.getId()).toUri());

		this.httpAuditLogger.logAuditMessage("POST", "Created hyperv resource " + resource.getName(), this.securityHelper.getSessionId());
		// 201 carries both the detail resource as the body and the Location header.
		return new ResponseEntity<HypervDetailResource>(resource, headers, HttpStatus.CREATED);

	}

	/**
	 * Retrieve the details of a specific registered Hyperv server
	 * @param hypervId
	 * @return HypervResource
	 */
	@RequestMapping(method = RequestMethod.GET, 
					value = "/{hypervId}", 
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<HypervDetailResource> getHyperv(
			@PathVariable String hypervId) {

		// The permission check comes before the record is read; if it throws, no record is loaded
		// or returned.
		this.hypervRegistar.verifyReadPermission(hypervId);
		final Hyperv hyperv = this.hypervRegistar.read(hypervId);
		final HypervDetailResource resource = this.hypervDetailResourceAssembler.toResource(hyperv);
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved hyperv resource " + resource.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<HypervDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Update the details of a specific registered Hyperv server
	 * @param hypervId
	 * @param hyperv
	 * @return HypervResource
	 */
	@RequestMapping(method = RequestMethod.PUT, 
					value = "/{hypervId}", 
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<HypervDetailResource> updateHyperv(
			@RequestBody @Valid final Hyperv hyperv, 
			@PathVariable String hypervId) {

		// The update runs first and the cached client is dropped only once it returns, so an
		// update that throws leaves the existing session in place.
		final Hyperv hypervUpdated = this.hypervRegistar.update(hyperv, hypervId);
		// Eviction makes the next VM, disk, network or snapshot request for this server log in
		// again with the updated record.
		sessions.remove(hypervId);
		final HypervDetailResource resource = this.hypervDetailResourceAssembler.toResource(hypervUpdated);
		this.httpAuditLogger.logAuditMessage("PUT", "Updated hyperv resource " + resource.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<HypervDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Unregister a specific registered Hyperv server
	 * @param hypervId
	 */
	@RequestMapping(method = RequestMethod.DELETE, 
					value = "/{hypervId}", 
					produces = "application/json;charset=UTF-8"
	)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public void unregisterHyperv(@PathVariable String hypervId) {

		// The result is discarded; the call is there so that any exception read raises for
		// hypervId stops the request before delete runs.
		this.hypervRegistar.read(hypervId);
		this.hypervRegistar.delete(hypervId);
		// The response is 204 with no body, as declared by @ResponseStatus on a void method.
		this.httpAuditLogger.logAuditMessage("Delete", "Deleted hyperv resource with ID " + hypervId, this.securityHelper.getSessionId());
	}

	/**
	 * Retrieve all VMs hosted by a specific registered Hyperv server
	 * @param hypervId
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return VmsResource
	 */
	@RequestMapping(method = RequestMethod.GET, 
					value = "/{hypervId}/vm", 
					produces = "application/json;charset=UTF-8"
	)	
	public HttpEntity<String> getVms(
			@PathVariable String hypervId, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, 
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// If the permission check throws, no query options are built and no login is attempted.
		this.hypervRegistar.verifyReadPermission(hypervId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// May perform a login here on first use of this server, or after updateHyperv has evicted
		// its entry.
		HypervClient vClient = getHypervClient(hypervId);
		
		String resource = vmsResourceAssembler.toResource(vClient, hypervId, queryOptions);
		// The audit names the server by the name copied onto the client in getHypervClient.
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved VMs from Hyperv client " + vClient.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * Retrieve the details of a specific VM hosted by the specific registered Hyperv server
	 * @param hypervId
	 * @param vmId
	 * @return VmResource
	 */
	@RequestMapping(method = RequestMethod.GET, 
					value = "/{hypervId}/vm/{vmId}", 
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<VmDetailResource> getVm(
			@PathVariable String hypervId, 
			@PathVariable String vmId) {

		this.hypervRegistar.verifyReadPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		// This assembler takes vClient, vmId, hypervId in that order, unlike the disk and network
		// detail assemblers, which take hypervId before vmId.
		final VmDetailResource resource = this.vmDetailResourceAssembler.toResource(vClient, vmId, hypervId);
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved hyperv VM  " + resource.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<VmDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Start a specific VM hosted by the specific registered Hyperv server
	 * @param hypervId
	 * @param vmId
	 * @return response whose location header points to the task
	 */
	@RequestMapping(method = RequestMethod.POST, 
					value = "/{hypervId}/vm/{vmId}", 
					params = "action=start",
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<Object> startVm(
			@PathVariable String hypervId, 
			@PathVariable String vmId) {

		// start, turnOff, shutdown, attach and createSnapshot share this POST path and are told
		// apart only by the action query parameter, e.g. POST .../vm/7?action=start reaches this
		// handler while ?action=turnOff reaches turnOffVm.
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		// The name is fetched before the task is submitted, so the audit can name the VM and a
		// failing lookup leaves no task behind.
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		// start vm
		String taskId = hypervVmTask.startVmA(vClient, this.securityHelper.getSessionId(), hypervId, vmId);		
		final HttpHeaders headers = new HttpHeaders();
		// The response body is empty; the Location header is the only way the caller learns the
		// task URI to poll.
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));

		// Logged once the task id exists, so the entry records that the start was queued, not that
		// the VM is running.
		this.httpAuditLogger.logAuditMessage("POST", "Started hyperv VM " + vmName, this.securityHelper.getSessionId());
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}
	
	/**
	 * Turn off a specific VM hosted by the specific registered Hyperv server
	 * @param hypervId
	 * @param vmId
	 * @return response whose location header points to the task
	 */
	@RequestMapping(method = RequestMethod.POST, 
					value = "/{hypervId}/vm/{vmId}", 
					params = "action=turnOff",
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<Object> turnOffVm(
			@PathVariable String hypervId, 
			@PathVariable String vmId) {

		// Admin permission rather than read permission is required by every handler here that
		// changes a VM, disk, network or snapshot.
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		// Differs from shutdownVm only in the task method called, stopVmA here against shutdownVmA
		// there.
		String taskId = hypervVmTask.stopVmA(vClient, this.securityHelper.getSessionId(), hypervId, vmId);
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));

		this.httpAuditLogger.logAuditMessage("POST", "Turned off hyperv VM " + vmName, this.securityHelper.getSessionId());
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}
	
	/**
	 * Shut down a specific VM hosted by the specific registered Hyperv server
	 * @param hypervId
	 * @param vmId
	 * @return response whose location header points to the task
	 */
	@RequestMapping(method = RequestMethod.POST, 
					value = "/{hypervId}/vm/{vmId}", 
					params = "action=shutdown",
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<Object> shutdownVm(
			@PathVariable String hypervId, 
			@PathVariable String vmId) {

		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		// shutdown asynchronously		
		String taskId = hypervVmTask.shutdownVmA(vClient, this.securityHelper.getSessionId(), hypervId, vmId);
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));

		// The audit wording differs from turnOffVm so the two actions can be told apart in the
		// audit log.
		this.httpAuditLogger.logAuditMessage("POST", "Shut down hyperv VM " + vmName, this.securityHelper.getSessionId());
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}	

	/**
	 * Retrieve the disks of a specific VM hosted by the specific registered Hyperv server
	 * @param hypervId
	 * @param vmId
	 * @return disk list resource
	 */
	@RequestMapping(method = RequestMethod.GET, 
					value = "/{hypervId}/vm/{vmId}/disk", 
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<String> getVmDiskList(
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, 
			@RequestParam(required = false) Map<String, Object> requestParams) {

		this.hypervRegistar.verifyReadPermission(hypervId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervClient vClient = getHypervClient(hypervId);
				
		// The VM-scoped list: vmId is passed to the assembler, while getDiskList passes null to
		// ask for the whole server.
		String resource = this.vmDisksResourceAssembler.toResource(vClient, hypervId, vmId, queryOptions);
		// This lookup runs after the list is built and serves only the audit message; if it
		// throws, the request fails even though the list was ready.
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved Hyperv disk list for VM " + vmName, this.securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	/**
	 * Retrieve the disks of the specific registered Hyperv server
	 * @param hypervId
	 * @return disk list resource
	 */
	@RequestMapping(method = RequestMethod.GET, 
					value = "/{hypervId}/disk", 
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<String> getDiskList(
			@PathVariable String hypervId, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, 
			@RequestParam(required = false) Map<String, Object> requestParams) {

		this.hypervRegistar.verifyReadPermission(hypervId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervClient vClient = getHypervClient(hypervId);
				
		// A null vmId asks the same assembler used by getVmDiskList for the disks of the whole
		// server rather than one VM.
		String resource = this.vmDisksResourceAssembler.toResource(vClient, hypervId, null, queryOptions);
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved Hyperv disk list for Hyperv server " + vClient.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}	
	
	
	/**
	 * Returns one disk of a VM identified by vmDiskId within vmId; getDiskInfo uses the same
	 * assembler with a null vmId for server-level lookups by id.
	 */
	@RequestMapping(method = RequestMethod.GET, 
			value = "/{hypervId}/vm/{vmId}/disk/{vmDiskId}", 
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<VmDiskDetailResource> getVmDiskInfo( 
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@PathVariable String vmDiskId) {
		this.hypervRegistar.verifyReadPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);

		final VmDiskDetailResource resource = this.vmDiskDetailResourceAssembler.toResource(vClient, hypervId, vmId, vmDiskId);
		// The audit names the disk by the resource's name.
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved Hyperv disk " + resource.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<VmDiskDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Accepts either a disk id or a disk file path in one path segment and chooses the resource
	 * type by inspecting the value, which is why the return type is a wildcard entity.
	 */
	@RequestMapping(method = RequestMethod.GET, 
			value = "/{hypervId}/disk/{IdOrPath}", 
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<?> getDiskInfo( 
			@PathVariable String hypervId, 
			@PathVariable String IdOrPath) {
		this.hypervRegistar.verifyReadPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);		
		
		// The branch test below runs on the value returned by HypervUtil.decodeURL, not on the raw
		// segment.
		final String decodedIdOrPath = HypervUtil.decodeURL(IdOrPath);
		// Any forward slash or backslash selects the path branch: a value such as disk-01 goes to
		// the id branch, while one such as D:\vms\a.vhdx contains backslashes and goes to the VHD
		// branch.
		if ( !decodedIdOrPath.contains("/") && !decodedIdOrPath.contains("\\") ) {
			// id
			final VmDiskDetailResource resource = this.vmDiskDetailResourceAssembler.toResource(vClient, hypervId, null, decodedIdOrPath);
			return new ResponseEntity<VmDiskDetailResource>(resource, HttpStatus.OK);
		} 
		else {
			// vhd path
			final VhdDetailResource resource = this.vhdDetailResourceAssembler.toResource(vClient, hypervId, decodedIdOrPath);
			this.httpAuditLogger.logAuditMessage("GET", "Retrieved Hyperv disk " + resource.getPath(), this.securityHelper.getSessionId());
			return new ResponseEntity<VhdDetailResource>(resource, HttpStatus.OK);
		}
	}
	
	/**
	 * Queues creation of a virtual disk image from the body's name, size, format, type and
	 * parentPath, and answers 202 with the task URI instead of waiting for the image to exist.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/disk", 
			produces = "application/json;charset=UTF-8"
	)	
	public HttpEntity<Object> createVirtualDiskImage( 
			@PathVariable String hypervId,
			@RequestBody HypervVirtualDiskParams diskParams
	) {		
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		System.out.println("Params path=" + diskParams.getName() + ",sizebyte=" + diskParams.getSize());
		// Arguments follow the task's order: client, session id, hypervId, then name, size,
		// format, type and parentPath.
		String taskId = hypervVirtualDiskTask.createVirtualDiskImageA(vClient, this.securityHelper.getSessionId(), hypervId,
				diskParams.getName(), diskParams.getSize(), diskParams.getFormat(), diskParams.getType(), diskParams.getParentPath());
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));

		this.httpAuditLogger.logAuditMessage("GET", "Cretated Hyperv disk image " + diskParams.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}
	
    /**
     * Deletes a disk image synchronously through wmiProvider, taking its name from a JSON body
     * sent with the DELETE request; no task is created, so the request lasts as long as the
     * deletion and then returns 204.
     */
    @RequestMapping(method = RequestMethod.DELETE,
				    value = "/{hypervId}/disk"
    )
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteVirtualDiskImage(
    		@PathVariable String hypervId,
    		@RequestBody HypervVirtualDiskParams diskParams
    ) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		this.wmiProvider.deleteVirtualDiskImage(vClient, diskParams.getName());
		this.httpAuditLogger.logAuditMessage("DELETE", "Deleted Hyperv disk " + diskParams.getName(), this.securityHelper.getSessionId());
    }
    
    /**
     * Same deletion as deleteVirtualDiskImage, but the image comes from the last path segment.
     * Spring's default matching lets {diskPath} hold only one segment, so a value containing a
     * forward slash must arrive encoded, and the segment goes to wmiProvider as Spring binds it,
     * without the HypervUtil.decodeURL step that getDiskInfo applies.
     */
    @RequestMapping(method = RequestMethod.DELETE,
    			    value = "/{hypervId}/disk/{diskPath}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteVirtualDiskImage2(
    		@PathVariable String hypervId,
    		@PathVariable String diskPath
    ) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		this.wmiProvider.deleteVirtualDiskImage(vClient, diskPath);
		this.httpAuditLogger.logAuditMessage("DELETE", "Deleted Hyperv disk " + diskPath, this.securityHelper.getSessionId());
    }
	
	/**
	 * Queues attaching the disk named in the body to vmId, selected by action=attach on the VM URL
	 * it shares with the start, turnOff, shutdown and createSnapshot actions.
	 */
	@RequestMapping(method = RequestMethod.POST, 
					value = "/{hypervId}/vm/{vmId}",
					params = "action=attach",
					produces = "application/json;charset=UTF-8"
	)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public HttpEntity<Object> attachVirtualDisk( 
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@RequestBody HypervVirtualDiskParams diskParams
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		// Looked up before the task is submitted, so a failing lookup leaves no task behind; the
		// name is used only in the audit message.
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		
		String taskId = hypervVirtualDiskTask.attachVirtualDiskA(vClient, this.securityHelper.getSessionId(), hypervId, vmId ,diskParams.getName());
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		this.httpAuditLogger.logAuditMessage("POST", "Attached Hyperv disk " + diskParams.getName() + " to VM " + vmName, this.securityHelper.getSessionId());
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);		
	}	
	
	/**
	 * Detach is addressed by the server-level disk id alone; the task receives null for vmId, so
	 * no VM is named in the call or in the audit entry.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/disk/{diskId}",
			params = "action=detach",
			produces = "application/json;charset=UTF-8"
	)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public HttpEntity<Object> detachVirtualDisk( 
			@PathVariable String hypervId, 
			@PathVariable String diskId
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		String taskId = hypervVirtualDiskTask.detachVirtualDiskA(vClient, this.securityHelper.getSessionId(), hypervId, null, diskId);
		// Here the audit is written before the Location header is built; unlike attach, no VM name
		// is looked up.
		this.httpAuditLogger.logAuditMessage("POST", "Detached Hyperv disk " + diskId, this.securityHelper.getSessionId());
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);				
	}
	
	/**
	 * Lists the networks of one VM; the VM name is fetched before the list is assembled, so a
	 * failing lookup stops the request before the assembler runs.
	 */
	@RequestMapping(method = RequestMethod.GET, 
					value = "/{hypervId}/vm/{vmId}/network", 
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<String> getVmNetworkList(
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, 
			@RequestParam(required = false) Map<String, Object> requestParams
	) {
		this.hypervRegistar.verifyReadPermission(hypervId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervClient vClient = getHypervClient(hypervId);
		
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		String resource = this.vmNetworksResourceAssembler.toResource(vClient, hypervId, vmId, queryOptions);
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved Hyperv VM network list for VM " + vmName, this.securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}	
	
	@RequestMapping(method = RequestMethod.GET, 
			value = "/{hypervId}/network", 
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<String> getNetworkList(
			@PathVariable String hypervId, 			
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, 
			@RequestParam(required = false) Map<String, Object> requestParams
	) {
		this.hypervRegistar.verifyReadPermission(hypervId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervClient vClient = getHypervClient(hypervId);
		
		// A null vmId makes the same assembler return the server-wide network list instead of one
		// VM's.
		String resource = this.vmNetworksResourceAssembler.toResource(vClient, hypervId, null, queryOptions);
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved network info list for HyperV Client " + vClient.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}		
	
	/**
	 * Returns one network of a VM; vmId and vmNetworkId both go to the assembler, and the VM name
	 * is fetched afterwards only for the audit.
	 */
	@RequestMapping(method = RequestMethod.GET, 
					value = "/{hypervId}/vm/{vmId}/network/{vmNetworkId}", 
					produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<VmNetworkDetailResource> getVmNetworkInfo( 
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@PathVariable String vmNetworkId) {
		this.hypervRegistar.verifyReadPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);

		final VmNetworkDetailResource resource = this.vmNetworkDetailResourceAssembler.toResource(vClient, hypervId, vmId, vmNetworkId);
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved network info for HyperV VM " + vmName, this.securityHelper.getSessionId());
		return new ResponseEntity<VmNetworkDetailResource>(resource, HttpStatus.OK);		
	}
	
	/**
	 * Server-scoped counterpart of getVmNetworkInfo: null vmId leaves the network to be found by
	 * vmNetworkId alone.
	 */
	@RequestMapping(method = RequestMethod.GET, 
			value = "/{hypervId}/network/{vmNetworkId}", 
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<VmNetworkDetailResource> getNetworkInfo( 
			@PathVariable String hypervId, 
			@PathVariable String vmNetworkId) {
		this.hypervRegistar.verifyReadPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);

		final VmNetworkDetailResource resource = this.vmNetworkDetailResourceAssembler.toResource(vClient, hypervId, null, vmNetworkId);		
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved HyperV network info " + resource.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<VmNetworkDetailResource>(resource, HttpStatus.OK);		
	}	
	
	/**
	 * Queues creation of a network on vmId using the body's mac and name, selected by
	 * action=create on the VM's network URL.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/vm/{vmId}/network",
			params = "action=create",
			produces = "application/json;charset=UTF-8"
	)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public HttpEntity<Object> createVmNetwork(
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@RequestBody HypervVirtualNetworkParams networkParams
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		// Unlike attachVirtualDisk, the task is submitted before the VM name is read for the
		// audit.
		String taskId = hypervVirtualNetworkTask.createNetworkA(vClient, this.securityHelper.getSessionId(), hypervId, vmId, networkParams.getMac(), networkParams.getName());
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		this.httpAuditLogger.logAuditMessage("POST", "Created HyperV network for VM " + vmName, this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}
	
	/**
	 * Deletion goes through POST with action=delete on the network's URL rather than HTTP DELETE;
	 * the same task method serves deleteNetwork with a null vmId.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/vm/{vmId}/network/{networkId}",
			params = "action=delete",
			produces = "application/json;charset=UTF-8"
	)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public HttpEntity<Object> deleteVmNetwork(
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@PathVariable String networkId
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		// get the VM name
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		
		String taskId = hypervVirtualNetworkTask.deleteNetworkA(vClient, this.securityHelper.getSessionId(), hypervId, vmId, networkId);
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		this.httpAuditLogger.logAuditMessage("POST", "Deleted HyperV network for VM " + vmName, this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}	
	
	/**
	 * Server-scoped delete: null is passed for vmId, and the audit names the network id since no
	 * VM name is available.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/network/{networkId}",
			params = "action=delete",
			produces = "application/json;charset=UTF-8"
	)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public HttpEntity<Object> deleteNetwork(
			@PathVariable String hypervId, 
			@PathVariable String networkId
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		String taskId = hypervVirtualNetworkTask.deleteNetworkA(vClient, this.securityHelper.getSessionId(), hypervId, null, networkId);
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		this.httpAuditLogger.logAuditMessage("POST", "Deleted HyperV network with ID " + networkId, this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}		
	
	/**
	 * Queues an update of networkId on vmId to the body's mac and name, selected by action=update
	 * on the same URL that deleteVmNetwork uses with action=delete.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/vm/{vmId}/network/{networkId}",
			params = "action=update",
			produces = "application/json;charset=UTF-8"
	)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public HttpEntity<Object> modifyVmNetwork(
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@PathVariable String networkId,
			@RequestBody HypervVirtualNetworkParams networkParams
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		String taskId = hypervVirtualNetworkTask.modifyNetworkA(vClient, this.securityHelper.getSessionId(), hypervId, vmId, networkId, networkParams.getMac(), networkParams.getName());
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		this.httpAuditLogger.logAuditMessage("POST", "Update HyperV network for VM " + vmName, this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}	
	
	/**
	 * Same update addressed by network id alone; vmId is passed to the task as null.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/network/{networkId}",
			params = "action=update",
			produces = "application/json;charset=UTF-8"
	)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public HttpEntity<Object> modifyNetwork(
			@PathVariable String hypervId, 
			@PathVariable String networkId,
			@RequestBody HypervVirtualNetworkParams networkParams
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		String taskId = hypervVirtualNetworkTask.modifyNetworkA(vClient, this.securityHelper.getSessionId(), hypervId, null, networkId, networkParams.getMac(), networkParams.getName());
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		this.httpAuditLogger.logAuditMessage("POST", "Updated HyperV network with ID " + networkId, this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}	
	
	/**
	 * Respond to an OPTIONS request with the allowed requests as header parameters.
	 * @return response carrying the Allow header
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		final HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
		return new ResponseEntity(headers, HttpStatus.OK);
	}
	
	/**
	 * Retrieve all snapshots of the specific registered Hyperv server
	 * @param hypervId
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return SnapshotsResource
	 */
	@RequestMapping(method = RequestMethod.GET, 
			value = "/{hypervId}/snapshot", 
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<String> getSnapshots(
			@PathVariable String hypervId, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, 
			@RequestParam(required = false) Map<String, Object> requestParams			
	) {

		// Lists snapshots across every VM of the server; getSnapshotsPerVm uses an overload of the
		// same assembler that also takes vmId.
		this.hypervRegistar.verifyReadPermission(hypervId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervClient vClient = getHypervClient(hypervId);
				
		String resource = this.snapshotsResourceAssembler.toResource(vClient, hypervId, queryOptions);
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved HyperV snapshots from HyperV client " + vClient.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}		
	
	@RequestMapping(method = RequestMethod.GET, 
			value = "/{hypervId}/vm/{vmId}/snapshot", 
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<String> getSnapshotsPerVm(
			@PathVariable String hypervId, 
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed, 
			@RequestParam(required = false) Map<String, Object> requestParams			
	) {

		this.hypervRegistar.verifyReadPermission(hypervId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervClient vClient = getHypervClient(hypervId);
				
		// Passing vmId to this overload narrows the list to the snapshots of that VM.
		String resource = this.snapshotsResourceAssembler.toResource(vClient, hypervId, vmId, queryOptions);
		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved HyperV snapshot for VM " + vmName, this.securityHelper.getSessionId());
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}	
	
	/**
	 * Looks up one snapshot after passing its id through HypervUtil.decodeURL, the same step the
	 * delete, deleteTree and apply handlers take, so all four treat an encoded id alike.
	 */
	@RequestMapping(method = RequestMethod.GET, 
			value = "/{hypervId}/snapshot/{snapshotId}", 
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<SnapshotDetailResource> getSnapshot(
			@PathVariable String hypervId,
			@PathVariable String snapshotId) {
		this.hypervRegistar.verifyReadPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);
		
		final String decodedSnapshotId = HypervUtil.decodeURL(snapshotId);
		final SnapshotDetailResource resource = this.snapshotDetailResourceAssembler.toResource(vClient, hypervId, decodedSnapshotId);
		this.httpAuditLogger.logAuditMessage("GET", "Retrieved HyperV snapshot resource from HyperV client " + vClient.getName(), this.securityHelper.getSessionId());
		return new ResponseEntity<SnapshotDetailResource>(resource, HttpStatus.OK);
	}	
	
	/**
	 * Queues a snapshot of vmId; this action sits on the VM URL, while delete, deleteTree and
	 * apply act on the snapshot's own URL.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/vm/{vmId}",
			params = "action=createSnapshot",
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<Object> createSnapshot(
			@PathVariable String hypervId, 
			@PathVariable String vmId 
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);

		final String vmName = wmiProvider.getVm(vClient, vmId).getName();
		String taskId = hypervSnapshotTask.createSnapshotA(vClient, this.securityHelper.getSessionId(), hypervId, vmId);
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		this.httpAuditLogger.logAuditMessage("POST", "Created HyperV snapshot for VM " + vmName, this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}

	/**
	 * delete, deleteTree and apply share /snapshot/{snapshotId} and are chosen by the action
	 * parameter, e.g. ?action=deleteTree reaches deleteSnapshotTree.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/snapshot/{snapshotId}",
			params = "action=delete",
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<Object> deleteSnapshot(
			@PathVariable String hypervId, 
			@PathVariable String snapshotId 
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);

		final String decodedSnapshotId = HypervUtil.decodeURL(snapshotId);
		// The decoded id, not the raw segment, is what the task receives.
		String taskId = hypervSnapshotTask.deleteSnapshotA(vClient, this.securityHelper.getSessionId(), hypervId, decodedSnapshotId);
		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		this.httpAuditLogger.logAuditMessage("DELETE", "Deleted HyperV snapshot resource from HyperV client " + vClient.getName(), this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}
	
	/**
	 * Differs from deleteSnapshot only in the task method called, deleteSnapshotTreeA here against
	 * deleteSnapshotA there.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/snapshot/{snapshotId}",
			params = "action=deleteTree",
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<Object> deleteSnapshotTree(
			@PathVariable String hypervId, 
			@PathVariable String snapshotId 
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);

		final String decodedSnapshotId = HypervUtil.decodeURL(snapshotId);
		String taskId = hypervSnapshotTask.deleteSnapshotTreeA(vClient, this.securityHelper.getSessionId(), hypervId, decodedSnapshotId);

		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		this.httpAuditLogger.logAuditMessage("POST", "Deleted HyperV snapshot tree from HyperV client " + vClient.getName(), this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}	
	
	/**
	 * Queues applying the snapshot through applySnapshotA; as with the other snapshot actions, the
	 * response is 202 with the task URI and no body.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			value = "/{hypervId}/snapshot/{snapshotId}",
			params = "action=apply",
			produces = "application/json;charset=UTF-8"
	)
	public HttpEntity<Object> applySnapshot(
			@PathVariable String hypervId, 
			@PathVariable String snapshotId 
	) {
		this.hypervRegistar.verifyAdminPermission(hypervId);
		HypervClient vClient = getHypervClient(hypervId);

		final String decodedSnapshotId = HypervUtil.decodeURL(snapshotId);
		String taskId = hypervSnapshotTask.applySnapshotA(vClient, this.securityHelper.getSessionId(), hypervId, decodedSnapshotId);

		final HttpHeaders headers = new HttpHeaders();
		headers.setLocation(taskHandler.buildTaskControllerUri(taskId));
		
		this.httpAuditLogger.logAuditMessage("POST", "Apply HyperV snapshot resource from HyperV client " + vClient.getName(), this.securityHelper.getSessionId());		
		return new ResponseEntity<Object>(headers, HttpStatus.ACCEPTED);
	}	
}
