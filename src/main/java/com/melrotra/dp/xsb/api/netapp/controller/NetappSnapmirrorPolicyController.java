/*
 * Serves REST endpoints for a Netapp node's snapmirror policies. It lists policies for a whole
 * node or for one vserver, reads, creates, modifies and deletes a single policy, and adds, edits
 * or removes rules inside a policy. Every handler runs the same steps in the same order: assert a
 * permission ("netapp.view" for reads, "netapp.edit" for changes), build or change the resource
 * through an assembler, look up the Netapp and, where a vserver is involved, the vserver just to
 * get their names, write an audit message with the session id, then return. The three rule actions
 * share one POST path and are told apart only by the action query parameter.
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
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorPoliciesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorPoliciesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorPolicyDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSnapmirrorPolicyDetailResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyRuleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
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

@Controller
public class NetappSnapmirrorPolicyController {
	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodeSnapmirrorPoliciesResourceAssembler nodeSnapmirrorPoliciesResourceAssembler;

	@Autowired
	private NodeSnapmirrorPolicyDetailResourceAssembler nodeSnapmirrorPolicyDetailResourceAssembler;

	@Autowired
	private NetappRbac rbac;

	@Autowired
	private HttpAuditLogger httpAuditLogger;

	@Autowired
	private SecurityHelper securityHelper;

	private OperationMessages om = new OperationMessages();

	@Autowired
	private NetappRegistar netappRegistar;

	/**
	 * Lists the policies of a whole node. Filter, sort and embed are bound from their named query
	 * parameters and are null when absent. The unnamed map parameter collects the request's query
	 * parameters and seeds the query options.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/snapmirrorpolicy", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeSnapmirrorPoliciesResource> getNodeSnapmirrorPolicies1(@PathVariable String netappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// The check runs before any assembler or registrar call, so if it throws, nothing is read
		// and nothing is audited.
		rbac.assertPermissionByNetappId(netappId, "netapp.view");
		// The options are built from the raw parameter map first. The typed filters, sorters and
		// embed are set afterwards, even when they are null.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		NodeSnapmirrorPoliciesResource rootNode = nodeSnapmirrorPoliciesResourceAssembler.toResource(netappId,
				queryOptions);
		// The Netapp is read only to put its name in the audit line. Because this runs after the
		// assembler, a failure in either call stops the handler before anything is logged.
		Netapp netapp = netappRegistar.read(netappId, null);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Netapp Snap mirror policies for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());

		// A successful list always returns 200 with the assembled resource as the body.
		return new ResponseEntity<NodeSnapmirrorPoliciesResource>(rootNode, HttpStatus.OK);
	}

	/**
	 * Same flow as the node-wide list, but scoped to one vserver. The permission is checked
	 * against both the vserver id and the netapp id.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/snapmirrorpolicy", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeSnapmirrorPoliciesResource> getNodeSnapmirrorPolicies2(@PathVariable String netappId,
			@PathVariable String vserverId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		NodeSnapmirrorPoliciesResource rootNode = nodeSnapmirrorPoliciesResourceAssembler.toResource(netappId,
				vserverId, queryOptions);
		Netapp netapp = netappRegistar.read(netappId, null);
		// The vserver is looked up separately from the resource, and only its name is used, in the
		// audit message.
		NetappVserver vServer = netappQuery.getVserverById(netappId, vserverId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Netapp Snap mirror policies for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());

		return new ResponseEntity<NodeSnapmirrorPoliciesResource>(rootNode, HttpStatus.OK);
	}

	/**
	 * Returns one policy, picked by the name in the path. The audit text is the same one the
	 * vserver list writes.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/snapmirrorpolicy/{policyName}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeSnapmirrorPolicyDetailResource> getNodeSnapmirrorPolicy(@PathVariable String netappId, @PathVariable String vserverId,
			@PathVariable String policyName) {
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
		
		NodeSnapmirrorPolicyDetailResource resource = nodeSnapmirrorPolicyDetailResourceAssembler.toResource(netappId, vserverId, policyName);
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVserver vServer = netappQuery.getVserverById(netappId, vserverId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Netapp Snap mirror policies for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());
		
		return new ResponseEntity<NodeSnapmirrorPolicyDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Creates a policy from the request body and returns it with 201. The edit permission is
	 * required instead of view.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/snapmirrorpolicy", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeSnapmirrorPolicyDetailResource> createNodeSnapmirrorPolicy(@PathVariable String netappId, @PathVariable String vserverId,
			@RequestBody NetappSnapmirrorPolicyCreate createParams) {
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		NodeSnapmirrorPolicyDetailResource resource = nodeSnapmirrorPolicyDetailResourceAssembler.createResource(netappId, vserverId, createParams);
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVserver vServer = netappQuery.getVserverById(netappId, vserverId);

		// The policy name in the audit text comes from the resource the assembler returned, not
		// from the request body.
		httpAuditLogger.logAuditMessage("POST",
				"Created Netapp Snap mirror policy " + resource.getPolicy().getName() + "  for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());
		
		return new ResponseEntity<NodeSnapmirrorPolicyDetailResource>(resource, HttpStatus.CREATED);
	}

	/**
	 * Replaces a policy's settings with the body, for the policy named in the path. The audit line
	 * uses the name from the returned resource, and the response is 200.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/vserver/{vserverId}/snapmirrorpolicy/{policyName}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeSnapmirrorPolicyDetailResource> modifyNodeSnapmirrorPolicy(@PathVariable String netappId, @PathVariable String vserverId,
			@PathVariable String policyName,
			@RequestBody NetappSnapmirrorPolicyCreate modifyParams) {
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		NodeSnapmirrorPolicyDetailResource resource = nodeSnapmirrorPolicyDetailResourceAssembler.modifyResource(netappId, vserverId, policyName, modifyParams);
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVserver vServer = netappQuery.getVserverById(netappId, vserverId);

		httpAuditLogger.logAuditMessage("PUT",
				"Updated Netapp Snap mirror policy " + resource.getPolicy().getName() + "  for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());
		
		return new ResponseEntity<NodeSnapmirrorPolicyDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Deletes a policy and answers 204 with no body. The policy is fetched first so its name is
	 * available for the audit line. If that fetch throws, neither the audit nor the delete
	 * happens.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/vserver/{vserverId}/snapmirrorpolicy/{policyName}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	public void deletePolicy(@PathVariable String netappId, @PathVariable String vserverId, @PathVariable String policyName) {
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		NodeSnapmirrorPolicyDetailResource resource = nodeSnapmirrorPolicyDetailResourceAssembler.toResource(netappId, vserverId, policyName);
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVserver vServer = netappQuery.getVserverById(netappId, vserverId);
		
		// This audit line is written before the delete call below runs.
		httpAuditLogger.logAuditMessage("DELETE",
				"Deleted Netapp Snap mirror policy " + resource.getPolicy().getName() + "  for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());

		// The delete goes straight to the query service, not through the assembler, and nothing is
		// returned to the caller.
		netappQuery.deleteSnapmirrorPolcy(netappId, vserverId, policyName);
	}

	/**
	 * Spring routes a POST to this path here only when the query string carries action=addrule.
	 * The editrule and removerule handlers share the path and differ only in that value. The rule
	 * in the body is added to the named policy, and the updated policy is returned.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/snapmirrorpolicy/{policyName}", params = {"action=addrule"}, produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeSnapmirrorPolicyDetailResource> addSnapmirrorPolicyRule(@PathVariable String netappId, @PathVariable String vserverId,
			@PathVariable String policyName,
			@RequestBody NetappSnapmirrorPolicyRuleInfo rule) {
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		NodeSnapmirrorPolicyDetailResource resource = nodeSnapmirrorPolicyDetailResourceAssembler.addPolicyRule(netappId, vserverId, policyName, rule);
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVserver vServer = netappQuery.getVserverById(netappId, vserverId);

		// All three rule actions log with the POST verb, whatever the action parameter is.
		httpAuditLogger.logAuditMessage("POST",
				"Added rule to Netapp Snap mirror policy " + resource.getPolicy().getName() + "  for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<NodeSnapmirrorPolicyDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Chosen when action=editrule. It sends the body's rule to the assembler to change the
	 * matching rule in the named policy, and returns the updated policy with 200.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/snapmirrorpolicy/{policyName}", params = {"action=editrule"}, produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeSnapmirrorPolicyDetailResource> modifySnapmirrorPolicyRule(@PathVariable String netappId, @PathVariable String vserverId,
			@PathVariable String policyName,
			@RequestBody NetappSnapmirrorPolicyRuleInfo rule) {
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		NodeSnapmirrorPolicyDetailResource resource = nodeSnapmirrorPolicyDetailResourceAssembler.modifyPolicyRule(netappId, vserverId, policyName, rule);
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVserver vServer = netappQuery.getVserverById(netappId, vserverId);

		httpAuditLogger.logAuditMessage("POST",
				"Updated rule for Netapp Snap mirror policy " + resource.getPolicy().getName() + "  for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<NodeSnapmirrorPolicyDetailResource>(resource, HttpStatus.OK);
	}

	/**
	 * Chosen when action=removerule. The rule is identified by the snapmirrorLabel query
	 * parameter, not by a body. That parameter is required, so Spring rejects a request without it
	 * before the handler runs.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/snapmirrorpolicy/{policyName}", params = {"action=removerule"}, produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeSnapmirrorPolicyDetailResource> removeSnapmirrorPolicyRule(@PathVariable String netappId, @PathVariable String vserverId,
			@PathVariable String policyName,
			@RequestParam String snapmirrorLabel) {
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		// The assembler returns the policy as it stands after the removal, and the audit line
		// reads the policy name from it.
		NodeSnapmirrorPolicyDetailResource resource = nodeSnapmirrorPolicyDetailResourceAssembler.removePolicyRule(netappId, vserverId, policyName, snapmirrorLabel);
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVserver vServer = netappQuery.getVserverById(netappId, vserverId);

		httpAuditLogger.logAuditMessage("POST",
				"Removed rule for  Netapp Snap mirror policy " + resource.getPolicy().getName() + "  for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());
		return new ResponseEntity<NodeSnapmirrorPolicyDetailResource>(resource, HttpStatus.OK);
	}
}
