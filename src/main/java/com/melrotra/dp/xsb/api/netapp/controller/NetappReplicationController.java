/*
 * Exposes REST endpoints for the replication relationships of one storage node. It covers list and
 * detail reads, create, delete and modify, plus POST actions chosen by an "action" query parameter
 * (stop, break, resync, disable, enable, start). Each handler first checks a permission on the
 * node: "netapp.view" for reads and "netapp.edit" for changes. It then delegates to NetappQuery or
 * to a resource assembler. Each handler also reads the node record for its name and writes an
 * audit message with the session id. Reads and creation shape their results through assemblers,
 * resync and start return a job reference, and the other changes answer 204 with no body.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.domain.NetappReplicationCreateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappReplicationModifyParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappReplicationStartParams;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAsyncResult;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAsyncResultAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeReplicationDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeReplicationDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeReplicationsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeReplicationsResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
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
 * Keeps no per-request state in fields; each handler works only from its arguments, local
 * variables and the injected collaborators.
 */
@Controller
public class NetappReplicationController {

	@Autowired
	private NetappRbac rbac;

	@Autowired
	private NetappQuery netappQuery;

	/**
	 * Turns a node id plus query options into the list resource returned by getNodeReplications.
	 */
	@Autowired
	private NodeReplicationsResourceAssembler nodeReplicationsResourceAssembler;

	/**
	 * Builds single-replication detail resources for reads, and attaches the standard link to
	 * resources made by createReplication.
	 */
	@Autowired
	private NodeReplicationDetailResourceAssembler nodeReplicationDetailResourceAssembler;
	
	/**
	 * Wraps a job id and a replication id into the asynchronous result returned by resync and
	 * start.
	 */
	@Autowired
	private NodeAsyncResultAssembler nodeAsyncResultAssembler;
	
	@Autowired
	private NetappRegistar netappRegistar;
	
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	@Autowired
	private SecurityHelper securityHelper;
	private OperationMessages om = new OperationMessages();

	/////////////////
	// READ MAPPINGS
	/////////////////

	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/replication", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeReplicationsResource> getNodeReplications(
			@PathVariable String netappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){

		rbac.assertPermissionByNetappId(netappId,
				"netapp.view");

		// The options are seeded with every query parameter, because Spring binds all of them into
		// an unnamed @RequestParam Map. Filter, sort and embed are bound separately and may each
		// be null when absent, and they are then set on top of that map.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		// The node id and the assembled options go to the assembler, which produces the resource
		// sent back with 200.
		NodeReplicationsResource resource = nodeReplicationsResourceAssembler
				.toResource(netappId, queryOptions);
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("GET", "Retrieved replications for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/replication/{replicationId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeReplicationDetailResource> getNodeReplication(
			@PathVariable String netappId, @PathVariable String replicationId) {

		// Reading a single replication needs only "netapp.view", the same as the list.
		rbac.assertPermissionByNetappId(netappId,
				"netapp.view");	
		NodeReplicationDetailResource resource = nodeReplicationDetailResourceAssembler
				.toResource(netappId, replicationId);
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("GET", "Retrieved replication instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	//////////////////
	// UPDATE MAPPINGS
	//////////////////

	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/replication", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeReplicationDetailResource> createReplication(
			@PathVariable String netappId,
			@RequestBody NetappReplicationCreateParams createParams){

		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		// Creation returns the new replication already shaped as a detail resource; the assembler
		// call that follows only adds its link.
		NodeReplicationDetailResource resource = netappQuery.replicationCreate(netappId, createParams);
		// set the standard link on the created resource
		nodeReplicationDetailResourceAssembler.buildLink(netappId, resource);
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("POST", "Created replication instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		// The 201 status marks a newly created resource, unlike the 200 returned by the read
		// handlers.
		return new ResponseEntity<>(resource, HttpStatus.CREATED);
	}
	

	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/replication/{replicationId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void removeReplication(
			@PathVariable String netappId, @PathVariable String replicationId) {

		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		
		// The name lookup and audit entry come before the removal call. Stop, break, modify,
		// disable and enable keep this same order.
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("DELETE", "Deleted replication instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		netappQuery.replicationRemove(netappId, replicationId);
		
	}
	
	/**
	 * Several POST handlers share this path, and Spring picks one by the action query parameter.
	 * For example, "?action=stop" routes here, while "?action=break" goes to breakReplication.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/replication/{replicationId}", params="action=stop", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void stopReplication(
			@PathVariable String netappId, @PathVariable String replicationId) {

		// Each state-changing handler in this class requires "netapp.edit" on the node.
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("POST", "Stopped replication for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		netappQuery.replicationStop(netappId, replicationId);
		
	}

	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/replication/{replicationId}", params="action=break", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void breakReplication(
			@PathVariable String netappId, @PathVariable String replicationId) {

		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("POST", "Broke replication for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		// The break call runs last, after the audit entry has been written.
		netappQuery.replicationBreak(netappId, replicationId);
		
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/replication/{replicationId}", params="action=resync", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeAsyncResult> resyncReplication(
			@PathVariable String netappId, @PathVariable String replicationId) {

		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		
		// Resync hands back a job result instead of waiting for completion; only its job id is
		// used afterwards.
		NetappAsyncResult result = netappQuery.replicationResync(netappId, replicationId);
		
		// The job id and the replication id are combined under the REPLICATION link type, so the
		// response ties the running job to this replication.
		NodeAsyncResult resource = nodeAsyncResultAssembler
				.toResource(netappId, NodeAsyncResult.linkType.REPLICATION, result.getJobId(),
						replicationId);
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("POST", "Resynced replication for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		// The reply is 200 with a body rather than 204, because the caller needs the job
		// reference.
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * The PUT carries a NetappReplicationModifyParams body, and the handler answers 204 because it
	 * returns nothing.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/replication/{replicationId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void modifyReplication(
			@PathVariable String netappId, @PathVariable String replicationId, @RequestBody NetappReplicationModifyParams modifyParams) {
		
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("POST", "Updated replication for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		// The modify params are handed to NetappQuery together with both ids, with no checks made
		// in this handler.
		netappQuery.replicationModify(netappId, replicationId, modifyParams);
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/replication/{replicationId}", params="action=disable", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void disableReplication(
			@PathVariable String netappId, @PathVariable String replicationId) {
		
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("POST", "Disabled replication for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		// Disable and enable take only the two ids and differ solely in the NetappQuery call and
		// the audit text.
		netappQuery.replicationDisable(netappId, replicationId);	
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/replication/{replicationId}", params="action=enable", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void enableReplication(
			@PathVariable String netappId, @PathVariable String replicationId) {
		
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("POST", "Enabled replication for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		netappQuery.replicationEnable(netappId, replicationId);	
	}
	
	/**
	 * Start is the only action handler that also reads a request body,
	 * NetappReplicationStartParams.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/replication/{replicationId}", params="action=start", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeAsyncResult> startReplication(
			@PathVariable String netappId, @PathVariable String replicationId, @RequestBody NetappReplicationStartParams startParams) {
		
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");
		
		// The start params go straight to NetappQuery, and as with resync, the job id from the
		// result is wrapped below.
		NetappAsyncResult result = netappQuery.replicationStart(netappId, replicationId, startParams);
		
		NodeAsyncResult resource = nodeAsyncResultAssembler
				.toResource(netappId, NodeAsyncResult.linkType.REPLICATION, result.getJobId(),
						replicationId);
		
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("POST", "Started replication for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		// The reply is 200 with the async resource, matching the shape of resyncReplication.
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}


}
