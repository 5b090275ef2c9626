/*
 * Exposes REST endpoints to list, read, create, accept, reject, resume, suspend and delete the
 * vserver peer relationships of one NetApp node. Every public handler first asks NetappRegistar
 * for permission: read permission for the two GETs and admin permission for all the others. It
 * then reads the node only to put its name into an audit entry tagged with the caller's session
 * id. The actual work goes to one of the two assemblers. In the GET handlers the audit entry
 * follows the assembler call; in the changing handlers it is written before the assembler call, so
 * it records the request rather than its outcome.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVserverPeerCreateParams;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverPeerDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverPeerDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverPeersResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverPeersResourceAssembler;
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
 * Provides REST API for managing NetApp virtual server peer relationship.
 */
@Controller
public class NetappVserverPeerController
{
	/**
	 * Assembler
	 */
	@Autowired
	private NodeVserverPeerDetailResourceAssembler nodeVserverPeerDetailResourceAssembler;

	/**
	 * Assembler
	 */
	@Autowired
	private NodeVserverPeersResourceAssembler nodeVserverPeersResourceAssembler;

	/**
	 * Netapp registrar
	 */
	@Autowired
	private NetappRegistar netappRegistar;

	/**
	 * HTTP Audit logger
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;

	/**
	 * Supplies the session id that each handler attaches to its audit message, tying the entry to
	 * the caller's session.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	/*
	 * Operation messages instance.
	 */
	private OperationMessages om = new OperationMessages();

	/**
	 * Lists the Netapp Vserver peer relationships.
	 *
	 * @param netappId unique identifier of the Netapp node
	 * @param filters
	 * @param sort
	 * @param embed
	 * @param requestParams
	 *
	 * @return vserver peer resources
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserverpeer", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeVserverPeersResource> getNodeVserverPeers(@PathVariable String netappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// The check returns nothing, so a denial can only stop the request by throwing, before any
		// data is built or logged.
		this.netappRegistar.verifyReadPermission(netappId);
		// set query options
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		// Spring puts every query parameter into requestParams, including filter, sort and embed
		// as raw strings. The parsed objects are set explicitly here, and each is null when its
		// parameter is absent.
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		// The collection is built before the node is read, so a failure here leaves no audit
		// entry.
		NodeVserverPeersResource resource = this.nodeVserverPeersResourceAssembler.toResource(netappId, queryOptions);
		// The node is fetched here only so the audit message below can name it.
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Netapp Vserver peers for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Retrieves a specific Vserver peer relationship instance.
	 *
	 * @param netappId unique identifier of the Netapp node
	 * @param vserverPeerId unique identifier of the vserver peer relationship
	 *
	 * @return vserver peer resource
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserverpeer/{vserverPeerId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeVserverPeerDetailResource> getNodeVserverPeer(@PathVariable String netappId,
			@PathVariable String vserverPeerId) {
		this.netappRegistar.verifyReadPermission(netappId);
		// Same order as the list endpoint: the single resource is assembled before the node is
		// read for the audit message.
		NodeVserverPeerDetailResource resource = this.nodeVserverPeerDetailResourceAssembler.toResource(netappId,
				vserverPeerId);
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Netapp Vserver peer instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * Internal method for creating peers
	 *
	 * @param netappId
	 * @param createParams
	 * @param autoAccept
	 * @return created peer resource with its location header
	 */
	private ResponseEntity<NodeVserverPeerDetailResource> addNodeVserverPeerInternal(String netappId,
			NetappVserverPeerCreateParams createParams, boolean autoAccept) {
		// Called only after the public handler has checked admin permission and logged. It does no
		// check of its own, so any new caller must do both first.
		NodeVserverPeerDetailResource resource = this.nodeVserverPeerDetailResourceAssembler.createResource(netappId,
				createParams, autoAccept);
		HttpHeaders headers = new HttpHeaders();
		// The Location URI reuses NetappController's base mapping and appends the node id,
		// "vserverpeer" and the new peer's id; for node 7 and peer 12 it ends in
		// /7/vserverpeer/12. Building it needs the created resource to carry its peer id.
		URI detail = WebMvcLinkBuilder.linkTo(NetappController.class).slash(netappId).slash("vserverpeer")
				.slash(resource.getVserverPeer().getId()).toUri();
		headers.setLocation(detail);
		// Answers 201 Created with the new resource as the body and a Location header pointing at
		// its detail endpoint.
		return new ResponseEntity<>(resource, headers, HttpStatus.CREATED);
	}

	/**
	 * Creates a new Netapp Vserver peer relationship instance.
	 *
	 * @param netappId the unique identifier to the parent Netapp node
	 * @param createParams Netapp Vserver peer relationship information
	 *
	 * @return NodeVserverPeerDetailResource instance
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserverpeer", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeVserverPeerDetailResource> addNodeVserverPeer(@PathVariable String netappId,
			@RequestParam(value = "autoAccept", required = false, defaultValue = "true") boolean autoAccept,
			@RequestBody NetappVserverPeerCreateParams createParams) {

		// autoAccept is true unless the request says otherwise, and creating needs admin rather
		// than read permission.
		this.netappRegistar.verifyAdminPermission(netappId);
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("POST",
				"Created Netapp Vserver peer instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		return addNodeVserverPeerInternal(netappId, createParams, autoAccept);
	}

	/************************************/
	/***** VSERVER PEER ACTION APIS *****/
	/************************************/

	/**
	 * Accepts Vserver peer connection
	 *
	 * @param netappId
	 * @param vserverPeerId
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserverpeer/{vserverPeerId}", params = "action=accept", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void acceptNodeVserverPeer(@PathVariable String netappId, @PathVariable String vserverPeerId) {
		// Accept, reject, resume and suspend share this POST path, and Spring routes among them by
		// the action query parameter. A POST here without one of those four values matches none of
		// them.
		this.netappRegistar.verifyAdminPermission(netappId);
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("POST",
				"Accepted Netapp Vserver peer instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		// Returns nothing; @ResponseStatus makes a successful call answer 204 with no body.
		this.nodeVserverPeerDetailResourceAssembler.acceptResource(netappId, vserverPeerId);
	}

	/**
	 * Rejects Vserver peer connection
	 *
	 * @param netappId
	 * @param vserverPeerId
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserverpeer/{vserverPeerId}", params = "action=reject", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void rejectNodeVserverPeer(@PathVariable String netappId, @PathVariable String vserverPeerId) {
		// Same shape as accept, differing only in the audit verb and the assembler call.
		this.netappRegistar.verifyAdminPermission(netappId);
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("POST",
				"Rejected Netapp Vserver peer instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		this.nodeVserverPeerDetailResourceAssembler.rejectResource(netappId, vserverPeerId);
	}

	/**
	 * Resumes Vserver peer connection
	 *
	 * @param netappId
	 * @param vserverPeerId
	 * @param force
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserverpeer/{vserverPeerId}", params = "action=resume", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void resumeNodeVserverPeer(@PathVariable String netappId, @PathVariable String vserverPeerId,
			@RequestParam(value = "force", required = false) boolean force) {
		// force is a primitive with no default, so when the parameter is omitted Spring supplies
		// false.
		this.netappRegistar.verifyAdminPermission(netappId);
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("POST",
				"Resumed Netapp Vserver peer instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		this.nodeVserverPeerDetailResourceAssembler.resumeResource(netappId, vserverPeerId, force);
	}

	/**
	 * Suspends Vserver peer connection
	 *
	 * @param netappId
	 * @param vserverPeerId
	 * @param force
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserverpeer/{vserverPeerId}", params = "action=suspend", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void suspendNodeVserverPeer(@PathVariable String netappId, @PathVariable String vserverPeerId,
			@RequestParam(value = "force", required = false) boolean force) {
		// As with resume, an omitted force arrives as false, and both ids and force are forwarded
		// unchanged to the assembler.
		this.netappRegistar.verifyAdminPermission(netappId);
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("POST",
				"Suspended Netapp Vserver peer instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		this.nodeVserverPeerDetailResourceAssembler.suspendResource(netappId, vserverPeerId, force);
	}

	/**
	 * Deletes Vserver peer connection
	 *
	 * @param netappId
	 * @param vserverPeerId
	 * @param deleteBidirect
	 * @param force
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/vserverpeer/{vserverPeerId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteNodeVserverPeer(@PathVariable String netappId, @PathVariable String vserverPeerId,
			@RequestParam(value = "deleteBidirect", required = false, defaultValue = "true") boolean deleteBidirect,
			@RequestParam(value = "force", required = false) boolean force) {
		// Only this handler uses DELETE. When its parameters are omitted, deleteBidirect is true
		// and force is false, so a bare DELETE of /7/vserverpeer/12 calls deleteResource("7",
		// "12", true, false).
		this.netappRegistar.verifyAdminPermission(netappId);
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("DELETE",
				"Deleted Netapp Vserver peer instance for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		this.nodeVserverPeerDetailResourceAssembler.deleteResource(netappId, vserverPeerId, deleteBidirect, force);
	}
}
