/*
 * Exposes REST endpoints under /{netappId}/snapvault. They list, create, read, modify and delete a
 * netapp node's snapvaults, run update, resync and abort actions on them, and manage each
 * snapvault's snapshot schedules. Every handler follows the same order: it checks the caller's
 * view or edit permission for the netapp id through rbac, hands the actual work to one of four
 * resource assemblers, reads the netapp (and for schedules the snapvault) to get display names,
 * then writes an audit entry tagged with the current session id. Creation goes through private
 * helpers that also attach a Location header for the new item.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapvaultCreateConfigureParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapvaultCreateParams;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapvaultDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapvaultDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapvaultScheduleDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapvaultScheduleDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapvaultSchedulesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapvaultSchedulesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapvaultsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapvaultsResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.net.URI;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * No class-level path prefix is declared here, yet the Location links for new items are built from
 * NetappController's link, so the two must resolve to the same base for those links to reach these
 * handlers.
 */
@Controller
public class NetappSnapvaultController {

	/**
	 * Consulted first in every handler, with netapp.view for the GET endpoints and netapp.edit for
	 * every POST, PUT and DELETE.
	 */
	@Autowired
	private NetappRbac rbac;

	/**
	 * Builds the snapvault list for a netapp from query options; used only by getNodeSnapvaults.
	 */
	@Autowired
	private NodeSnapvaultsResourceAssembler nodeSnapvaultsResourceAssembler;
	
	/**
	 * Used by nearly every handler. Besides its create, modify, delete and action calls, it is
	 * read just to get a snapvault's name for audit messages, including in all the schedule
	 * handlers.
	 */
	@Autowired
	private NodeSnapvaultDetailResourceAssembler nodeSnapvaultDetailResourceAssembler;
	
	/**
	 * Builds the schedule list for one snapvault; used only by getNodeSnapvaultSchedules.
	 */
	@Autowired
	private NodeSnapvaultSchedulesResourceAssembler nodeSnapvaultSchedulesResourceAssembler;

	/**
	 * Creates, reads, modifies and deletes single schedules; its results also supply schedule
	 * names for the audit text.
	 */
	@Autowired
	private NodeSnapvaultScheduleDetailResourceAssembler nodeSnapvaultScheduleDetailResourceAssembler;
	
	/**
	 * Receives one entry per handled request with the HTTP method, a readable message and the
	 * session id. For actions and deletes the entry is written before the work itself runs.
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;

	/**
	 * Supplies only the session id attached to each audit entry.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	
	/**
 	* Helper class for the parameters of the POST action=update method.
 	* The snapvault id is taken from the request Url.
 	*/
	private static class NetappSnapvaultUpdateActionParams {
		/**
		 * Null when the body omits it or when no body is sent at all; the update action receives
		 * the null as is.
		 */
		private Integer maxTransferRate;
		/**
		 * Same null rules as maxTransferRate; passed straight to the assembler's update action.
		 */
		private String primarySnapshot;

		public Integer getMaxTransferRate() { return maxTransferRate; }
		public String getPrimarySnapshot() { return primarySnapshot; } 
	}
	
	private OperationMessages om = new OperationMessages();
	
	/**
	 * Read only to get the node's display name for audit messages, always with a null second
	 * argument.
	 */
	@Autowired
	private NetappRegistar netappRegistar;
	
	
	//SNAPVAULTS
	// GET /
	@RequestMapping(
			method = RequestMethod.GET,
			value = "/{netappId}/snapvault",
			produces = {"application/json;charset=UTF-8"}
	)		
	public ResponseEntity<NodeSnapvaultsResource> getNodeSnapvaults(@PathVariable(value = "netappId") String netappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams
			) {
		
		// Checked before any query options or assembler work, so the listing is only built once
		// the view permission check has passed.
		rbac.assertPermissionByNetappId(netappId, "netapp.view");
		
		// Prepare the query options
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		// requestParams holds every query parameter, including the raw filter, sort and embed
		// strings. These setters place the converted values on top, so the options carry the typed
		// forms.
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		
		// Filtering, sorting and embedding are done by the assembler from these options, not in
		// this controller.
		NodeSnapvaultsResource resource = nodeSnapvaultsResourceAssembler.toResource(netappId, queryOptions);

		// Read after the list is built, only to name the node in the audit message; the result is
		// dereferenced at once.
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Snapvaults for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);

		return new ResponseEntity<NodeSnapvaultsResource>(resource, HttpStatus.OK);
	}
	
	
	// Creates the snapvault and returns it with its location
	private ResponseEntity<NodeSnapvaultDetailResource> addSnapvaultInternal(String netappId, NetappSnapvaultCreateParams snapvaultCreateParams) {
		
		// The assembler performs the creation and returns the new item, whose id is needed for the
		// Location link.
		NodeSnapvaultDetailResource resource = nodeSnapvaultDetailResourceAssembler.createResource(netappId, snapvaultCreateParams);			
		HttpHeaders headers = new HttpHeaders();
		
		// Starts from NetappController's link, then appends the netapp id, the literal snapvault
		// and the new id. For netapp id n1 and new id 7 the path ends in /n1/snapvault/7.
		URI detail = 
				WebMvcLinkBuilder.linkTo(NetappController.class)
				.slash(netappId)
				.slash("snapvault")
				.slash(resource.getId())
				.toUri();
		
		headers.setLocation(detail);
		
		// 201 Created with both body and Location header; addSnapvault returns this entity
		// unchanged after auditing.
		return new ResponseEntity<NodeSnapvaultDetailResource>(resource, headers, HttpStatus.CREATED);
	}

	// POST /
	@RequestMapping(
			method = RequestMethod.POST,
			value="/{netappId}/snapvault", 
			produces = {"application/json;charset=UTF-8"}
	)
	public ResponseEntity<NodeSnapvaultDetailResource> addSnapvault(@PathVariable(value = "netappId") String netappId, @RequestBody NetappSnapvaultCreateParams snapvaultCreateParams) {
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");
		
		// The helper does the creation and builds the response; this handler only adds the
		// permission check before it and the audit entry after it.
		ResponseEntity<NodeSnapvaultDetailResource> resource = addSnapvaultInternal(netappId, snapvaultCreateParams);

		// The audit text takes the snapvault name from the created body, so it names what the
		// assembler actually made.
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("POST",
				"Created Snapvault " + resource.getBody().getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);
		
		return resource;
	}

	
	// GET /{snapvaultId}
	@RequestMapping(
			method = RequestMethod.GET,
			value = "/{netappId}/snapvault/{snapvaultId}", 
			produces = {"application/json;charset=UTF-8"}
	)
	public ResponseEntity<NodeSnapvaultDetailResource> getNodeSnapvault(
			@PathVariable(value = "netappId") String netappId,
			@PathVariable(value = "snapvaultId") String snapvaultId) {
		
		rbac.assertPermissionByNetappId(netappId, "netapp.view");
		
		// Loaded first because both the response body and the audit message need it.
		NodeSnapvaultDetailResource resource = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Snapvault " + resource.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);

		return new ResponseEntity<NodeSnapvaultDetailResource>(resource, HttpStatus.OK);
	}



	// PUT /{snapvaultId}
	@RequestMapping(
			method = RequestMethod.PUT,
			value = "/{netappId}/snapvault/{snapvaultId}", 
			produces = {"application/json;charset=UTF-8"}
	)
	public ResponseEntity<NodeSnapvaultDetailResource> modifyNodeSnapvault(
			@PathVariable(value = "netappId") String netappId,
			@PathVariable(value = "snapvaultId") String snapvaultId,
			@RequestParam(value = "notUpdateAtomic", required = false) boolean notUpdateAtomic, 
			@RequestBody NetappSnapvaultCreateConfigureParams snapvaultModifyParams ) {

		rbac.assertPermissionByNetappId(netappId, "netapp.edit");

		// When notUpdateAtomic is absent, Spring maps the missing optional primitive boolean to
		// false. The assembler gets it as given.
		NodeSnapvaultDetailResource resource = nodeSnapvaultDetailResourceAssembler.modifyResource(netappId, snapvaultId, snapvaultModifyParams, notUpdateAtomic);
		
		// The audit message uses the name from the resource that modifyResource returned, i.e. the
		// state after modification.
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("PUT",
				"Updated Snapvault " + resource.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);
		
		// we changed the resource just now, so return the same.
		return new ResponseEntity<NodeSnapvaultDetailResource>(resource, HttpStatus.OK);
	}


	//onTap Actions on Snapvault
	// Update
	@RequestMapping(
			method = RequestMethod.POST,
			value = "/{netappId}/snapvault/{snapvaultId}",
			params="action=update",
			produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void updateNodeSnapvaultAsAction(@PathVariable String netappId,
			@PathVariable String snapvaultId,
			@RequestBody(required=false) NetappSnapvaultUpdateActionParams snapvaultUpdateParams) {
		
		// The three action handlers share this path and the POST method, and Spring picks among
		// them by the action query parameter. A POST here without action=update, resync or abort
		// matches none of them.
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");
		
		// A missing body leaves both values null, the same as a body that omits them.
		Integer maxTransferRate = snapvaultUpdateParams != null ? snapvaultUpdateParams.getMaxTransferRate() : null; 
		String primarySnapshot = snapvaultUpdateParams != null ? snapvaultUpdateParams.getPrimarySnapshot() : null; 
		
		
		// Loaded only for the name in the audit message. The entry is written before updateAction
		// runs, so an update that then fails still leaves an Updated entry.
		NodeSnapvaultDetailResource resource = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		
		Netapp netapp = netappRegistar.read(netappId, null);
		
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("POST",
				"Updated Snapvault " + resource.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);
		
		// Runs last; the caller gets 204 No Content whether or not any values were supplied.
		nodeSnapvaultDetailResourceAssembler.updateAction(netappId, snapvaultId, maxTransferRate, primarySnapshot);
	}

	
	// Resync
	@RequestMapping(
			method = RequestMethod.POST,
			value = "/{netappId}/snapvault/{snapvaultId}",
			params="action=resync",
			produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void resyncNodeSnapvaultAsAction(@PathVariable String netappId,
			@PathVariable String snapvaultId) { 
		
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");
		
		// Read before the resync only to name the snapvault in the audit message.
		NodeSnapvaultDetailResource resource = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);

		Netapp netapp = netappRegistar.read(netappId, null);

		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("POST",
				"Resynced Snapvault " + resource.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);
		
		// Executed after auditing, so the Resynced entry exists even if this call fails.
		nodeSnapvaultDetailResourceAssembler.resyncAction(netappId, snapvaultId);
	}
	
	
	// Abort
	@RequestMapping(
			method = RequestMethod.POST,
			value = "/{netappId}/snapvault/{snapvaultId}",
			params="action=abort",
			produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void abortNodeSnapvaultAsAction(@PathVariable String netappId,
			@PathVariable String snapvaultId,
			@RequestParam(value = "hardAbort", required = false) Boolean isHardAbort) {
		
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");

		
		// Loaded for the audit name. hardAbort is a Boolean object, so it stays null when the
		// parameter is absent, unlike the primitive flags elsewhere, and abortAction receives that
		// null.
		NodeSnapvaultDetailResource resource = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("POST",
				"Aborted Snapvault " + resource.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);
		
		// The abort runs only after the audit entry is written; the response is 204 with no body.
		nodeSnapvaultDetailResourceAssembler.abortAction(netappId, snapvaultId, isHardAbort);
	}
	
	

	// DELETE /{snapvaultId}
	@RequestMapping(
			method = RequestMethod.DELETE,
			value = "/{netappId}/snapvault/{snapvaultId}", 
			produces = {"application/json;charset=UTF-8"}
	)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void removeNodeSnapvault(@PathVariable(value = "netappId") String netappId,
			@PathVariable(value = "snapvaultId") String snapvaultId,
			@RequestParam(value = "keepDestinationVolume", required = false) boolean keepDestinationVolume,
			@RequestParam(value = "force", required = false) boolean force) {
		
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");

		// The snapvault is read before deleteResource runs so its name is available for the audit
		// message.
		NodeSnapvaultDetailResource resource = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("DELETE",
				"Deleted Snapvault " + resource.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);

		// keepDestinationVolume and force become false when omitted, because both are primitive
		// optional booleans, and are passed on as given.
		nodeSnapvaultDetailResourceAssembler.deleteResource(netappId, snapvaultId, keepDestinationVolume, force);
	}
	
	
	//SCHEDULES
	// GET /{snapvaultId}/schedule
	@RequestMapping(
			method = RequestMethod.GET,
			value = "/{netappId}/snapvault/{snapvaultId}/schedule",
			produces = {"application/json;charset=UTF-8"}
	)
	public ResponseEntity<NodeSnapvaultSchedulesResource> getNodeSnapvaultSchedules(@PathVariable(value = "netappId") String netappId,
			@PathVariable(value = "snapvaultId") String snapvaultId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams
			) {
		
		// View permission covers listing schedules, matching the snapvault GET endpoints.
		rbac.assertPermissionByNetappId(netappId, "netapp.view");
		
		// Prepare the query options
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		// As in getNodeSnapvaults, the converted filter, sort and embed values are layered over
		// the raw parameter map.
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		
		// Lists the schedules of one snapvault under this netapp; filtering, sorting and embedding
		// are left to the assembler.
		NodeSnapvaultSchedulesResource resource = nodeSnapvaultSchedulesResourceAssembler.toResource(netappId, snapvaultId, queryOptions);
		
		// The snapvault is loaded separately only for its name in the audit message, so each
		// schedule request also performs a snapvault lookup.
		NodeSnapvaultDetailResource sv = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved schedules for Snapvault " + sv.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);

		return new ResponseEntity<NodeSnapvaultSchedulesResource>(resource, HttpStatus.OK);
	}

	
	// Creates the schedule and returns it with its location
	private ResponseEntity<NodeSnapvaultScheduleDetailResource> addSnapvaultScheduleInternal(
			String netappNodeName, String snapvaultId,
			NetappSnapvaultSnapshotScheduleInfo schedule) {
		
		// The first parameter receives the netapp id from addSnapvaultSchedule and is used both
		// for creation and as the first path segment of the link.
		NodeSnapvaultScheduleDetailResource resource = nodeSnapvaultScheduleDetailResourceAssembler.createResource(netappNodeName, snapvaultId, schedule);			
		HttpHeaders headers = new HttpHeaders();
		
		// For netapp n1, snapvault 7 and new schedule 3, the path ends in
		// /n1/snapvault/7/schedule/3 under NetappController's base.
		URI detail = 
				WebMvcLinkBuilder.linkTo(NetappController.class)
				.slash(netappNodeName)
				.slash("snapvault")
				.slash(snapvaultId)
				.slash("schedule")
				.slash(resource.getId())
				.toUri();
		
		headers.setLocation(detail);
		
		// 201 Created with the new schedule as body and its Location header set.
		return new ResponseEntity<NodeSnapvaultScheduleDetailResource>(resource, headers, HttpStatus.CREATED);
	}

	
	// POST /{snapvaultId}/schedule
	@RequestMapping(
			method = RequestMethod.POST,
			value="/{netappId}/snapvault/{snapvaultId}/schedule", 
			produces = {"application/json;charset=UTF-8"}
	)
	public ResponseEntity<NodeSnapvaultScheduleDetailResource> addSnapvaultSchedule(@PathVariable(value = "netappId") String netappId,
			@PathVariable( value = "snapvaultId") String snapvaultId, 
			@RequestBody NetappSnapvaultSnapshotScheduleInfo schedule) {
		
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");

		// Creation happens first; the snapvault lookup for the audit name runs only after the
		// schedule already exists.
		ResponseEntity<NodeSnapvaultScheduleDetailResource> resource = addSnapvaultScheduleInternal(netappId, snapvaultId, schedule);
		
		NodeSnapvaultDetailResource sv = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("POST",
				"Created schedule " + resource.getBody().getSchedule().getName() + " for Snapvault " + sv.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);
		
		return resource;
	}

	
	// GET /{snapvaultId}/schedule/{scheduleId}
	@RequestMapping(
			method = RequestMethod.GET,
			value = "/{netappId}/snapvault/{snapvaultId}/schedule/{scheduleId}", 
			produces = {"application/json;charset=UTF-8"}
	)
	public ResponseEntity<NodeSnapvaultScheduleDetailResource> getNodeSnapvaultSchedule(
			@PathVariable(value = "netappId") String netappId,
			@PathVariable(value = "snapvaultId") String snapvaultId,
			@PathVariable(value = "scheduleId") String scheduleId
			) {
		
		rbac.assertPermissionByNetappId(netappId, "netapp.view");
		
		// The schedule is read first for the response body; the snapvault and node reads that
		// follow serve only the audit text.
		NodeSnapvaultScheduleDetailResource resource = nodeSnapvaultScheduleDetailResourceAssembler.toResource(netappId, snapvaultId, scheduleId);
		
		NodeSnapvaultDetailResource sv = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved schedule " + resource.getSchedule().getName() + " for Snapvault " + sv.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);

		return new ResponseEntity<NodeSnapvaultScheduleDetailResource>(resource, HttpStatus.OK);
	}

	
	// PUT /{snapvaultId}/schedule/{scheduleId}
	@RequestMapping(
			method = RequestMethod.PUT,
			value = "/{netappId}/snapvault/{snapvaultId}/schedule/{scheduleId}", 
			produces = {"application/json;charset=UTF-8"}
	)
	public ResponseEntity<NodeSnapvaultScheduleDetailResource> modifyNodeSnapvaultSchedule(
			@PathVariable(value = "netappId") String netappId,
			@PathVariable(value = "snapvaultId") String snapvaultId,
			@PathVariable(value = "scheduleId") String scheduleId,
			@RequestBody NetappSnapvaultSnapshotScheduleInfo schedule
			) {
		
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");
		
		// The assembler applies the change and returns the updated schedule, which is both audited
		// and returned with 200.
		NodeSnapvaultScheduleDetailResource resource = nodeSnapvaultScheduleDetailResourceAssembler.modifyResource(netappId, snapvaultId, scheduleId, schedule);
		
		NodeSnapvaultDetailResource sv = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("PUT",
				"Updated schedule " + resource.getSchedule().getName() + " for Snapvault " + sv.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);

		return new ResponseEntity<NodeSnapvaultScheduleDetailResource>(resource, HttpStatus.OK);
	}

	
	// DELETE /{snapvaultId}/schedule/{scheduleId}
	@RequestMapping(
			method = RequestMethod.DELETE,
			value = "/{netappId}/snapvault/{snapvaultId}/schedule/{scheduleId}", 
			produces = {"application/json;charset=UTF-8"}
	)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void removeNodeSnapvaultSchedule(@PathVariable(value = "netappId") String netappId, 
			@PathVariable(value = "snapvaultId") String snapvaultId,
			@PathVariable(value = "scheduleId") String scheduleId,
			@RequestParam(value = "force", required = false) boolean force) {
		
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");
		
		// Both the schedule and its snapvault are read before deletion so their names can still go
		// into the audit entry.
		NodeSnapvaultScheduleDetailResource resource = nodeSnapvaultScheduleDetailResourceAssembler.toResource(netappId, snapvaultId, scheduleId);

		NodeSnapvaultDetailResource sv = nodeSnapvaultDetailResourceAssembler.toResource(netappId, snapvaultId);
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit Logging for information purpose
		httpAuditLogger.logAuditMessage("DELETE",
				"Deleted schedule " + resource.getSchedule().getName() + " for Snapvault " + sv.getSnapvault().getName() + " for Netapp node " + netapp.getName(), 
				securityHelper.getSessionId()
				);

		// Deletion runs last, after the audit entry is written; the response is 204 No Content.
		nodeSnapvaultScheduleDetailResourceAssembler.deleteResource(netappId, snapvaultId, scheduleId);
	}
	
}
