/*
 * Handles HTTP requests for the aggregates of one registered NetApp filer, under
 * /{netappId}/aggregate. Each handler checks a permission through NetappRbac and calls NetappQuery
 * to read or change the filer. It builds JSON resources with the assemblers and reads the Netapp
 * record through NetappRegistar only to name the filer in an audit message tagged with the session
 * id. Listing narrows its result by permission level; every other handler calls an assert method
 * before doing any other work. The rename, online and delete actions look up the aggregate name
 * first, make the change, and write the audit entry last.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappAggregateCreateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAggregateDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAggregateDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAggregatesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAggregatesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodesResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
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

@Controller
public class NetappAggregateController {

	/**
	 * All collaborators are injected by Spring. The fields are never reassigned, so a single
	 * controller instance shares them across requests.
	 */
	@Autowired
	private NetappRegistar netappRegistar;

	@Autowired
	private NetappRbac rbac;

	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodesResourceAssembler nodesResourceAssembler;

	@Autowired
	private NodeVolumesResourceAssembler nodeVolumesResourceAssembler;

	@Autowired
	private NodeAggregatesResourceAssembler nodeAggregatesResourceAssembler;

	@Autowired
	private NodeAggregateDetailResourceAssembler nodeAggregateDetailResourceAssembler;

	@Autowired
	private HttpAuditLogger httpAuditLogger;

	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * This field supplies the RETRIEVED_RESOURCE message pattern used only by the list handler's
	 * audit entry.
	 */
	private OperationMessages om = new OperationMessages();

	/**
	 * This function will list all the aggregates of a Netapp filer
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/aggregate", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeAggregatesResource> getNodeAggregates(
			@PathVariable String netappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// handle query options
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		// The typed filter, sort and embed parameters are set on options built from the raw
		// request map, which still holds every query parameter.
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		// get all the available aggregates for the Netapp
		NodeAggregatesResource resource = null;
		// The aggregates are fetched before any permission check, so the filer is queried even
		// when the caller will receive an empty list.
		NetappAggregate[] aggregates = netappQuery.getAggregates(netappId);

		// filter the aggregates based on the permission.

		if (rbac.hasPermissionByNetappId(netappId,
				"netapp.view")) {
			// With "netapp.view", the caller gets every aggregate the query returned, with no
			// filtering.
			resource = nodeAggregatesResourceAssembler
					.toResource(netappId, null, aggregates, queryOptions);
		} else if (rbac.hasPermissionByNetappId(netappId,
				"system.limitedview")) {
			// With only "system.limitedview", the caller gets the subset that
			// filterNetappAggregates keeps for that permission.
			resource = nodeAggregatesResourceAssembler
					.toResource(
							netappId,
							null,
							rbac.filterNetappAggregates(netappId, aggregates,
									"system.limitedview"),
							queryOptions);
		} else {
			// With neither permission, the caller gets an empty array. The response is then an
			// empty list with status 200, not an error.
			resource = nodeAggregatesResourceAssembler.toResource(netappId,
					null, new NetappAggregate[0], queryOptions);
		}
		// The record is read only for its name. MessageFormat places the description and that name
		// into the RETRIEVED_RESOURCE placeholders.
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit the event.
		httpAuditLogger
				.logAuditMessage(
						"GET",
						MessageFormat
								.format(om.RETRIEVED_RESOURCE,
										"Netapp Node aggregates for netapp",
										netapp.getName()),
						securityHelper.getSessionId());

		// return response
		return new ResponseEntity<NodeAggregatesResource>(resource,
				HttpStatus.OK);
	}

	/**
	 * This function returns the details of a single aggregate of a Netapp filer
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/aggregate/{aggrUUID}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeAggregateDetailResource> getNodeAggr(
			@PathVariable String netappId, @PathVariable String aggrUUID) {

		// check permission
		rbac.assertPermissionByNetappId(netappId, "netapp.view");

		// assemble the resource
		NodeAggregateDetailResource resource = nodeAggregateDetailResourceAssembler
				.toResource(netappId, aggrUUID);

		// The aggregate name comes from the assembled detail resource and the filer name from the
		// registrar record. Both appear only in the audit text.
		Netapp netapp = netappRegistar.read(netappId, null);
		// Audit the event.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Netapp Node aggregate " + resource.getName()
						+ " for netapp " + netapp.getName(),
				securityHelper.getSessionId());

		// The detail resource is returned with 200, after the permission assertion has run.
		return new ResponseEntity<NodeAggregateDetailResource>(resource,
				HttpStatus.OK);
	}

	/**
	 * This function returns the list of volumes for an aggregate.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/aggregate/{aggrUUID}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumesResource> getNodeAggrVolume(
			@PathVariable String netappId,
			@PathVariable String aggrUUID,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// The permission is asserted before the query options are built or any volumes are
		// fetched.
		rbac.assertPermissionByNetappId(netappId,
				"netapp.view");

		// handle query options
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		// The same option assembly as in the list handler is used, so filter, sort and embed
		// behave the same for volumes.
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		// assemble the resource
		NodeVolumesResource resource = nodeVolumesResourceAssembler.toResource(
				netappId, aggrUUID, queryOptions);

		// The filer record and a second detail resource for the aggregate are built only to name
		// both in the audit message, so the aggregate is looked up again after the volumes.
		Netapp netapp = netappRegistar.read(netappId, null);
		NodeAggregateDetailResource node = nodeAggregateDetailResourceAssembler
				.toResource(netappId, aggrUUID);
		// Audit the event.
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved volumes Netapp Node aggregate " + node.getName()
						+ " for netapp " + netapp.getName(),
				securityHelper.getSessionId());

		// The volume list is returned with 200; the method declares HttpEntity but builds a
		// ResponseEntity.
		return new ResponseEntity<NodeVolumesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Removes an aggregate from the Netapp filer
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/aggregate/{aggrUUID}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void destoryAggregate(@PathVariable String netappId,
			@PathVariable String aggrUUID,
			@RequestParam(value = "force", required = false) Boolean force,
			@RequestParam(value = "plexname", required = false)String plexName) {
		// check permission
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");

		// The name lookup comes before destroyAggregate; the audit entry comes after it, so a
		// deletion is logged only if the destroy call does not throw.
		NodeAggregateDetailResource resource = nodeAggregateDetailResourceAssembler
				.toResource(netappId, aggrUUID);
		// The filer name is read before the destroy call, while the record can still be read.
		Netapp netapp = netappRegistar.read(netappId, null);
		// The force and plexname parameters are optional, so either may be null here; they are
		// passed to destroyAggregate exactly as received.
		netappQuery.destroyAggregate(netappId, aggrUUID, plexName, force);
		httpAuditLogger.logAuditMessage("DELETE",
				"Deleted Netapp Node aggregate " + resource.getName()
						+ " for netapp " + netapp.getName(),
				securityHelper.getSessionId());
	}

	/**
	 * This function will rename the aggregate
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/aggregate/{aggrUUID}", params = "action=renameAggregate",
			produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void renameAggregate(@PathVariable String netappId,
			@PathVariable String aggrUUID,
			@RequestParam(value = "newaggregatename")String newAggregateName) {
		// check permission
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");

		// The detail resource is built before the rename, so the audit entry records the
		// aggregate's old name.
		NodeAggregateDetailResource resource = nodeAggregateDetailResourceAssembler
				.toResource(netappId, aggrUUID);
		Netapp netapp = netappRegistar.read(netappId, null);
		// The new name is a required request parameter, so a request without newaggregatename
		// never reaches this method.
		netappQuery.renameAggregate(netappId, aggrUUID, newAggregateName);
		httpAuditLogger.logAuditMessage("POST",
				"Renamed Netapp Node aggregate " + resource.getName()
						+ " for netapp " + netapp.getName(),
				securityHelper.getSessionId());
	}

	/**
	 * This function will bring the aggregate online
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/aggregate/{aggrUUID}", params = "action=onlineAggregate",
			produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void onlineAggregate(@PathVariable String netappId,
			@PathVariable String aggrUUID,
			@RequestParam(value = "forceonline", required = false)Boolean forceOnline,
			@RequestParam(value = "plexname", required = false)String plexName,
			@RequestParam(value = "keepsameuuid", required = false)Boolean keepSameUuid) {
		// check permission
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");

		// As with delete, the audit entry is written only after the online request succeeds.
		NodeAggregateDetailResource resource = nodeAggregateDetailResourceAssembler
				.toResource(netappId, aggrUUID);
		// The filer record is read before the online request, for the audit text.
		Netapp netapp = netappRegistar.read(netappId, null);
		// forceonline, plexname and keepsameuuid are optional and arrive as null when they are
		// omitted.
		netappQuery.onLineAggregate(netappId, aggrUUID, forceOnline, plexName, keepSameUuid);
		httpAuditLogger.logAuditMessage("POST",
				"Brought online Netapp Node aggregate " + resource.getName()
						+ " for netapp " + netapp.getName(),
				securityHelper.getSessionId());
	}

	/**
	 * This function will bring the aggregate offline
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/aggregate/{aggrUUID}", params = "action=offlineAggregate",
			produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void offlineAggregate(@PathVariable String netappId,
			@PathVariable String aggrUUID,
			@RequestParam(value = "plexname", required = false)String plexName,
			@RequestParam(value = "cifsDelaySeconds", required = false)Integer cifsDelaySeconds,
			@RequestParam(value = "unmoutVolumes", required = false)Boolean unmoutVolumes) {
		// check permission
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");

		// Offline only checks the permission and forwards the parameters. It reads no names and
		// writes no audit entry, and any optional parameter may be null.
		netappQuery.offLineAggregate(netappId, aggrUUID, plexName, cifsDelaySeconds, unmoutVolumes);
	}
	/**
	 * This function will create the aggregate
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/aggregate", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeAggregateDetailResource> createAggregate(
			@PathVariable String netappId,
			@RequestBody NetappAggregateCreateParams aggregateCreateParams) {
		// check permission
		rbac.assertPermissionByNetappId(netappId,
				"netapp.edit");

		// The value returned by createAggregate is passed to the assembler as the aggregate
		// identifier, so the response describes the newly created aggregate.
		NodeAggregateDetailResource resource = nodeAggregateDetailResourceAssembler
				.toResource(netappId, netappQuery.
						createAggregate(netappId, aggregateCreateParams));
		// The filer record is read after creation, only to name the filer in the audit entry.
		Netapp netapp = netappRegistar.read(netappId, null);
		httpAuditLogger.logAuditMessage("POST",
				"Created Netapp Node aggregate " + resource.getName()
						+ " for netapp " + netapp.getName(),
				securityHelper.getSessionId());
		// The new aggregate's detail is returned with 201 CREATED, unlike the other write actions,
		// which return 204 with no body.
		return new ResponseEntity<NodeAggregateDetailResource>(resource,
				HttpStatus.CREATED);
	}

}
