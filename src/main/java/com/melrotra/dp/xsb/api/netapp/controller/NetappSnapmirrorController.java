/*
 * Exposes REST endpoints for managing snapmirror relationships and snapmirror connections on a
 * storage node addressed by netappId. Every handler first asserts a permission for that node, then
 * either builds a response resource through an assembler or issues an operation through
 * netappQuery. It then reads the node record only to put its name into an audit message tagged
 * with the caller's session id. Several POST handlers share one path and are told apart only by
 * the "action" query parameter. The JSON-body actions accept a fixed set of case-insensitive keys
 * and reject any other key.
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
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapmirrorCreateParams;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAsyncResult;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAsyncResultAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorConnectionResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorConnectionResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorConnectionsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorConnectionsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorsResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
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
 * Keeps no request data in fields: each handler works only from its own parameters and the
 * injected collaborators, so concurrent requests share nothing but those collaborators.
 */
@Controller
//@formatter:off
public class NetappSnapmirrorController {

/**
 * Every handler calls this before any other step, so a caller without the named permission
 * ("netapp.view" or "netapp.edit") is stopped before anything is read, changed or audited.
 */
@Autowired 
private NetappRbac rbac;

/**
 * Carries out the state-changing snapmirror and connection operations; the controller passes it
 * the raw ids and the parsed optional arguments, with null meaning "not supplied".
 */
@Autowired
private NetappQuery netappQuery;

@Autowired private NodeSnapmirrorsResourceAssembler nodeSnapmirrorsResourceAssembler;
@Autowired private NodeSnapmirrorDetailResourceAssembler nodeSnapmirrorDetailResourceAssembler;
@Autowired private NodeSnapmirrorConnectionsResourceAssembler nodeSnapmirrorConnectionsResourceAssembler;
@Autowired private NodeSnapmirrorConnectionResourceAssembler nodeSnapmirrorConnectionResourceAssembler;
@Autowired private NodeAsyncResultAssembler nodeAsyncResultAssembler;
/**
 * Used here only to read the node so its name can appear in audit text; the second argument is
 * always passed as null.
 */
@Autowired private NetappRegistar netappRegistar;
/**
 * Receives one entry per successful handler run: the HTTP verb as a string, a human-readable
 * message and the session id from securityHelper.
 */
@Autowired private HttpAuditLogger httpAuditLogger;
@Autowired private SecurityHelper securityHelper;
private OperationMessages om = new OperationMessages();

/**
 * Lists the node's snapmirrors; filter, sort and embed arrive as typed query parameters, and the
 * remaining query parameters are also gathered into requestParams.
 */
@RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/snapmirror" }, produces = "application/json;charset=UTF-8") 
public ResponseEntity<NodeSnapmirrorsResource> getNodeSnapmirrors(@PathVariable String netappId, 
	@RequestParam(value = "filter", required = false) Filters filters,
	@RequestParam(value = "sort", required = false) Sorters sort,
	@RequestParam(value = "embed", required = false) Embed embed,
	@RequestParam(required = false) Map<String,Object> requestParams) {
	// The listing requires "netapp.edit", while the single-snapmirror and connection reads below
	// require "netapp.view".
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
    // An unnamed @RequestParam Map receives every query parameter, including filter, sort and
    // embed, so the options start from the full parameter set before the typed values are set
    // explicitly.
    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
    queryOptions.setFilters(filters);
    queryOptions.setSorters(sort);
    queryOptions.setEmbed(embed);
    // The assembler resolves the query options against the node and builds the whole list resource
    // before anything is audited.
    NodeSnapmirrorsResource rootNode = nodeSnapmirrorsResourceAssembler.toResource(netappId, queryOptions);
	// Read after the listing is built, so a failed listing produces no audit entry.
	Netapp netapp = netappRegistar.read(netappId, null);
    httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp Snapmirrors for Netapp node "+netapp.getName(), securityHelper.getSessionId());
    return new ResponseEntity<NodeSnapmirrorsResource>(rootNode, HttpStatus.OK);
}

@RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/snapmirror/{snapmirrorId}" }, produces = "application/json;charset=UTF-8") 
public ResponseEntity<NodeSnapmirrorDetailResource> getNodeSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId) {
	// Only view permission is needed to read one snapmirror.
	rbac.assertPermissionByNetappId(netappId, "netapp.view");
	NodeSnapmirrorDetailResource resource = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	// The audit message uses the name from the resolved resource rather than the raw snapmirrorId
	// from the path.
	httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp Snapmirror "+ resource.getName() +" for Netapp node "+netapp.getName(), securityHelper.getSessionId());
    return new ResponseEntity<NodeSnapmirrorDetailResource>(resource, HttpStatus.OK);
}

//ACTION: CREATE
@RequestMapping(method = RequestMethod.POST, value = { "/{netappId}/snapmirror" }, produces = "application/json;charset=UTF-8") 
public ResponseEntity<NodeSnapmirrorDetailResource> createSnapmirror(@PathVariable String netappId, @RequestBody NetappSnapmirrorCreateParams createParams) {
	// A POST to this path without an "action" parameter lands here; requests with action=on or
	// action=off go to the more specific mappings further down.
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");	
    // The assembler performs the creation and returns the new relationship's detail resource,
    // which is sent back with 201 Created.
    NodeSnapmirrorDetailResource resource = nodeSnapmirrorDetailResourceAssembler.createResource(netappId, createParams);
    Netapp netapp = netappRegistar.read(netappId, null);
    httpAuditLogger.logAuditMessage("POST", "Created Netapp Snapmirror "+ resource.getName() +" for Netapp node "+netapp.getName(), securityHelper.getSessionId());
    return new ResponseEntity<NodeSnapmirrorDetailResource>(resource, HttpStatus.CREATED);
}

//ACTION: REMOVE
@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/snapmirror/{snapmirrorId}", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void removeSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId, @RequestParam(value = "delDestVol", required = false, defaultValue = "false") boolean delDestVol) {
	// All handlers annotated with NO_CONTENT return an empty 204 response once they finish without
	// an exception.
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
	// The detail resource is resolved before the removal so its name is still available for the
	// audit message afterwards.
	NodeSnapmirrorDetailResource resource = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	// The audit entry is written before the removal call, so it is recorded even if
	// snapmirrorRemove then throws.
	httpAuditLogger.logAuditMessage("DELETE", "Deleted Netapp Snapmirror " + resource.getName() + " for Netapp node " + netapp.getName(),
			securityHelper.getSessionId());
	// delDestVol defaults to false when the query parameter is absent, so the removal is requested
	// with false unless the caller sets it.
	netappQuery.snapmirrorRemove(netappId, snapmirrorId, delDestVol);
}

//ACTION: ABORT
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror/{snapmirrorId}", params = "action=abort", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void abortSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId, @RequestBody Map<String,Object> requestParams) {
	// Abort reads its options from a JSON object body rather than from query parameters.
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
	
	// Boxed Booleans let "key absent" travel to snapmirrorAbort as null, distinct from an explicit
	// false.
	Boolean checkOnly = null;
	Boolean clearCheckpoint = null;
	
	// Keys are matched case-insensitively, so "checkonly" and "CheckOnly" both set checkOnly; if
	// two spellings of one key are sent, the one visited last in map order wins. An empty body
	// leaves both options null.
	for(Map.Entry<String, Object> param : requestParams.entrySet()) {
		String key = param.getKey();
		if(key.equalsIgnoreCase("checkOnly")) {
			// The value is cast, not converted: a JSON string such as "true" fails with
			// ClassCastException, while JSON true or false pass.
			checkOnly = (Boolean)param.getValue();
		} else if(key.equalsIgnoreCase("clearCheckpoint")) {
			clearCheckpoint = (Boolean)param.getValue();
		} else {
			// Any key outside the two accepted ones rejects the whole request before anything is
			// read, audited or aborted.
			throw new NetappInvalidInputException(); 
		} 
		
	}
	
	
	// The name is resolved and the audit entry written before the abort is issued.
	NodeSnapmirrorDetailResource resource = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Aborted Netapp Snapmirror " + resource.getName() + " for Netapp node " + netapp.getName(),
			securityHelper.getSessionId());
	netappQuery.snapmirrorAbort(netappId, snapmirrorId, checkOnly, clearCheckpoint);
}

//ACTION: BREAK
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror/{snapmirrorId}", params = "action=break", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void breakSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
	// Resolving the detail resource first means an unknown snapmirrorId fails here, before the
	// audit entry and the break call.
	NodeSnapmirrorDetailResource resource = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Broke Netapp Snapmirror " + resource.getName() + " for Netapp node " + netapp.getName(),
			securityHelper.getSessionId());
	netappQuery.snapmirrorBreak(netappId, snapmirrorId);
}

//ACTION: RESYNC
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror/{snapmirrorId}", params = "action=resync", produces = "application/json;charset=UTF-8")
public ResponseEntity<NodeAsyncResult> resyncSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId, @RequestBody Map<String,Object> requestParams) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");

	// All four options stay null unless the body supplies them, and null is passed through as "not
	// supplied".
	Boolean preserve = null;
	String sourceSnapshot = null;
	String destinationSnapshot = null;
	Integer maxTransferRate = null;
	
	// Accepts only preserve, sourceSnapshot, destinationSnapshot and maxTransferRate,
	// case-insensitively; any other key throws NetappInvalidInputException before the resync is
	// issued.
	for(Map.Entry<String, Object> param : requestParams.entrySet()) {
		String key = param.getKey();
		if(key.equalsIgnoreCase("preserve")) {
			preserve = (Boolean)param.getValue();
		} else if(key.equalsIgnoreCase("sourceSnapshot")) {
			sourceSnapshot = (String)param.getValue();
		} else if(key.equalsIgnoreCase("destinationSnapshot")) {
			destinationSnapshot = (String)param.getValue();
		} else if(key.equalsIgnoreCase("maxTransferRate")) {
			// Cast rather than parsed: a decimal such as 1.5 or a quoted "100" is not an Integer
			// and fails with ClassCastException.
			maxTransferRate = (Integer)param.getValue();
		} else {
			throw new NetappInvalidInputException(); 
		} 
		
	}
	// Unlike the no-content actions, the operation runs before the audit entry, so a failing
	// resync throws here and leaves no audit record.
	NetappAsyncResult result = netappQuery.snapmirrorResync(netappId, snapmirrorId, sourceSnapshot, destinationSnapshot, maxTransferRate, preserve);
    String jobId = null;
    // A null result is tolerated: jobId stays null and the assembler still builds a resource, e.g.
    // result == null gives toResource(netappId, SNAPMIRROR, null, snapmirrorId).
    if(result != null){
		jobId = result.getJobId();
	}
    // The response resource links the job id to this snapmirror under the SNAPMIRROR link type.
    NodeAsyncResult resource = nodeAsyncResultAssembler.toResource(netappId, NodeAsyncResult.linkType.SNAPMIRROR, jobId, snapmirrorId);	
	// The detail resource is read after the resync only to supply the name for the audit message.
	NodeSnapmirrorDetailResource sm = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Resynced Netapp Snapmirror " + sm.getName() + " for Netapp node " + netapp.getName(),
			securityHelper.getSessionId());
	return new ResponseEntity<NodeAsyncResult>(resource, HttpStatus.OK);
}

//ACTION: CHECK
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror/{snapmirrorId}", params = "action=check", produces = "application/json;charset=UTF-8")
public ResponseEntity<NodeAsyncResult> checkSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId, @RequestParam(value = "targetSnapshot", required = false) String targetSnapshot) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
	// The check runs before anything is audited, so a failing check leaves no audit entry.
	NetappAsyncResult result = netappQuery.snapmirrorCheck(netappId, snapmirrorId, targetSnapshot);
	// The job id is read directly from the result here, with no null check of the kind done in the
	// resync and update handlers.
	NodeAsyncResult resource = nodeAsyncResultAssembler.toResource(netappId, NodeAsyncResult.linkType.SNAPMIRROR, result.getJobId(), snapmirrorId);
	NodeSnapmirrorDetailResource sm = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Checked Netapp Snapmirror " + sm.getName() + " for Netapp node " + netapp.getName(),
			securityHelper.getSessionId());
	return new ResponseEntity<NodeAsyncResult>(resource, HttpStatus.OK);
}

//ACTION: MODIFY 
@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/snapmirror/{snapmirrorId}", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void modifySnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId, @RequestBody Map<String,Object> requestParams) {
	// Modify uses PUT on the snapmirror path with a JSON body of optional settings; fields not
	// supplied are passed on as null.
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");

	String policy = null;
	String schedule = null;
	Integer maxTransferRate = null;
	
	// Accepts only policy, schedule and maxTransferRate, matched case-insensitively; any other key
	// rejects the request before snapmirrorModify is called.
	for(Map.Entry<String, Object> param : requestParams.entrySet()) {
		String key = param.getKey();
		if(key.equalsIgnoreCase("policy")) {
			policy = (String)param.getValue();
		} else if(key.equalsIgnoreCase("schedule")) {
			schedule = (String)param.getValue();
		} else if(key.equalsIgnoreCase("maxTransferRate")) {
			// As in resync, the value must already be an Integer instance or the cast throws.
			maxTransferRate = (Integer)param.getValue();
		} else {
			throw new NetappInvalidInputException(); 
		} 
		
	}
	
    // The modification is applied first; the detail read and audit that follow run only if it
    // succeeds.
    netappQuery.snapmirrorModify(netappId, snapmirrorId, policy, schedule, maxTransferRate);
    
	// Read after the change, so the audit names the snapmirror as it stands once modified.
	NodeSnapmirrorDetailResource resource = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("PUT", "Updated Netapp Snapmirror "+ resource.getName() +" for Netapp node "+netapp.getName(), securityHelper.getSessionId());
}

//ACTION: PROMOTE
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror/{snapmirrorId}", params = "action=promote", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void promoteSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");

	// Name resolution and auditing happen before the promote call, the same order as break,
	// quiesce and resume.
	NodeSnapmirrorDetailResource sm = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Promoted Netapp Snapmirror " + sm.getName() + " for Netapp node " + netapp.getName(),
			securityHelper.getSessionId());
	// The promote itself runs last; if it throws, the audit entry above has already been written.
	netappQuery.snapmirrorPromote(netappId, snapmirrorId);
}

//ACTION: QUIESCE
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror/{snapmirrorId}", params = "action=quiesce", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT) 
public void quiesceSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
	// Resolving the snapmirror first makes an unknown id fail before the quiesce is audited or
	// issued.
	NodeSnapmirrorDetailResource sm = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Quiesced Netapp Snapmirror " + sm.getName() + " for Netapp node " + netapp.getName(),
			securityHelper.getSessionId());
	netappQuery.snapmirrorQuiesce(netappId, snapmirrorId);
}

//ACTION: RESUME
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror/{snapmirrorId}", params = "action=resume", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void resumeSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
	// Resume mirrors quiesce: resolve the name, audit, then issue the operation.
	NodeSnapmirrorDetailResource sm = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Resumed Netapp Snapmirror " + sm.getName() + " for Netapp node " + netapp.getName(),
			securityHelper.getSessionId());
	netappQuery.snapmirrorResume(netappId, snapmirrorId);
}

//ACTION: UPDATE
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror/{snapmirrorId}", params = "action=update", produces = "application/json;charset=UTF-8")
public ResponseEntity<NodeAsyncResult> updateSnapmirror(@PathVariable String netappId, @PathVariable String snapmirrorId, @RequestBody Map<String,Object> requestParams) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");

	String sourceSnapshot = null;
	String destinationSnapshot = null;
	String transferPriority = null;
	Integer maxTransferRate = null;
	
	// Accepts only sourceSnapshot, destinationSnapshot, maxTransferRate and transferPriority,
	// case-insensitively; any other key throws before the update is issued.
	for(Map.Entry<String, Object> param : requestParams.entrySet()) {
		String key = param.getKey();
		if(key.equalsIgnoreCase("sourceSnapshot")) {
			sourceSnapshot = (String)param.getValue();
		} else if(key.equalsIgnoreCase("destinationSnapshot")) {
			destinationSnapshot = (String)param.getValue();
		} else if(key.equalsIgnoreCase("maxTransferRate")) {
			maxTransferRate = (Integer)param.getValue();
		} else if(key.equalsIgnoreCase("transferPriority")) {
			transferPriority = (String)param.getValue();
		} else {
			throw new NetappInvalidInputException(); 
		} 
		
	}
	
	// The update runs before auditing, so a failed update produces no audit entry.
	NetappAsyncResult result = netappQuery.snapmirrorUpdate(netappId, snapmirrorId, sourceSnapshot, destinationSnapshot, maxTransferRate, transferPriority);    
	String jobId = null;
    // A null result leaves jobId null, and the assembler is then called with a null job id instead
    // of the request failing.
    if(result != null){
		jobId = result.getJobId();
	}
    NodeAsyncResult resource = nodeAsyncResultAssembler.toResource(netappId, NodeAsyncResult.linkType.SNAPMIRROR, jobId, snapmirrorId);	
	NodeSnapmirrorDetailResource sm = nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirrorId);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Updated Netapp Snapmirror "+ sm.getName() +" for Netapp node "+netapp.getName(), securityHelper.getSessionId());
	return new ResponseEntity<NodeAsyncResult>(resource, HttpStatus.OK);
}

//ACTION: ON
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror", params = "action=on", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void snapmirrorOn(@PathVariable String netappId) {
	// Turning snapmirror on or off acts on the whole node, so these two handlers take no
	// snapmirror id and resolve only the node's name.
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Turned on connections with Netapp Snapmirrors for Netapp node "+netapp.getName(), securityHelper.getSessionId());
	// Audited before the call, so the entry exists even if snapmirrorOn throws.
	netappQuery.snapmirrorOn(netappId);
}

//ACTION: OFF
@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/snapmirror", params = "action=off", produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void snapmirrorOff(@PathVariable String netappId) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("POST", "Turned off connections with Netapp Snapmirrors for Netapp node "+netapp.getName(), securityHelper.getSessionId());
	// Same order as snapmirrorOn: permission, node name, audit, then the operation.
	netappQuery.snapmirrorOff(netappId);
}

/**
 * Lists the node's snapmirror connections with the same filter, sort and embed handling as the
 * snapmirror listing.
 */
@RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/snapmirrorconnection" }, produces = "application/json;charset=UTF-8") 
public ResponseEntity<NodeSnapmirrorConnectionsResource> getNodeSnapmirrorConnections(@PathVariable String netappId, 
	@RequestParam(value = "filter", required = false) Filters filters,
	@RequestParam(value = "sort", required = false) Sorters sort,
	@RequestParam(value = "embed", required = false) Embed embed,
	@RequestParam(required = false) Map<String,Object> requestParams) {
	// Unlike the snapmirror listing, listing connections needs only view permission.
	rbac.assertPermissionByNetappId(netappId, "netapp.view");
    // The full query-parameter map seeds the options, and the typed filter, sort and embed values
    // are then set over it.
    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
    queryOptions.setFilters(filters);
    queryOptions.setSorters(sort);
    queryOptions.setEmbed(embed);
    NodeSnapmirrorConnectionsResource rootNode = nodeSnapmirrorConnectionsResourceAssembler.toResource(netappId, queryOptions);
	Netapp netapp = netappRegistar.read(netappId, null);
	httpAuditLogger.logAuditMessage("GET", "Retrieved connections with Netapp Snapmirror for Netapp node "+netapp.getName(), securityHelper.getSessionId());
    return new ResponseEntity<NodeSnapmirrorConnectionsResource>(rootNode, HttpStatus.OK);
}

/**
 * Connections are addressed by name in the path rather than by an id.
 */
@RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/snapmirrorconnection/{name}" }, produces = "application/json;charset=UTF-8") 
public ResponseEntity<NodeSnapmirrorConnectionResource> getNodeSnapmirrorConnection(@PathVariable String netappId, @PathVariable String name) {
	rbac.assertPermissionByNetappId(netappId, "netapp.view");
	NodeSnapmirrorConnectionResource rootNode = nodeSnapmirrorConnectionResourceAssembler.toResource(netappId, name);
	Netapp netapp = netappRegistar.read(netappId, null);
    // The audit uses the name held in the resolved connection, not the raw path variable.
    httpAuditLogger.logAuditMessage("GET", "Retrieved connection with Netapp Snapmirror "+ rootNode.getConnection().getName() +" for Netapp node "+netapp.getName(), securityHelper.getSessionId());
    return new ResponseEntity<NodeSnapmirrorConnectionResource>(rootNode, HttpStatus.OK);
}

/**
 * Both PUT and POST on this path reach the same handler, which sets a connection from the JSON
 * body and returns it with 200 OK.
 */
@RequestMapping(method = { RequestMethod.PUT, RequestMethod.POST }, value = { "/{netappId}/snapmirrorconnection" }, produces = "application/json;charset=UTF-8") 
public ResponseEntity<NodeSnapmirrorConnectionResource> getNodeSnapmirrorConnections(@PathVariable String netappId, @RequestBody NetappSnapmirrorConnectionInfo connectionInfo) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit"); 
	// The assembler applies the supplied connection info and returns the resulting connection
	// resource.
	NodeSnapmirrorConnectionResource rootNode = nodeSnapmirrorConnectionResourceAssembler.setResource(netappId, connectionInfo);
	Netapp netapp = netappRegistar.read(netappId, null);
    // The audit verb is written as "PUT" for both PUT and POST requests, since the method is not
    // inspected.
    httpAuditLogger.logAuditMessage("PUT","Created connection with Netapp Snapmirror "+ rootNode.getConnection().getName() +" for Netapp node "+netapp.getName(), 
    		securityHelper.getSessionId());
    return new ResponseEntity<NodeSnapmirrorConnectionResource>(rootNode, HttpStatus.OK);
}

@RequestMapping(method = RequestMethod.DELETE, value = { "/{netappId}/snapmirrorconnection/{name}" }, produces = "application/json;charset=UTF-8")
@ResponseStatus(HttpStatus.NO_CONTENT)
public void deleteSnapmirrorConnection(@PathVariable String netappId, @PathVariable String name) {
	rbac.assertPermissionByNetappId(netappId, "netapp.edit"); 
	// No connection resource is resolved before deletion; the audit message uses the name exactly
	// as given in the path.
	Netapp netapp = netappRegistar.read(netappId, null);
    httpAuditLogger.logAuditMessage("DELETE", "Deleted connection with Netapp Snapmirror "+ name +" for Netapp node "+netapp.getName(), securityHelper.getSessionId());
	 // Deletion runs after the audit entry is written, so the entry exists even if this call
	 // throws.
	 netappQuery.deleteSnapmirrorConnection(netappId, name); 
}

} //END CONTROLLER
