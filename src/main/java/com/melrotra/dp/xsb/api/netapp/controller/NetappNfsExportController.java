/*
 * Exposes REST endpoints that create, list, read, update and delete NFS exports at three scopes: a
 * volume, a vserver, or the whole netapp node. Every handler starts with an RBAC assert call, then
 * uses NetappQuery for changes and lookups and the two resource assemblers to build response
 * bodies. Most handlers also read the Netapp record, plus the volume or vserver where there is
 * one, only to put their names into an audit message. The second id passed to NetappQuery and the
 * assemblers is the volume UUID, the vserver id or null, and the boolean beside it is true only on
 * volume routes. The order of assembling, changing and auditing differs between handlers, as noted
 * at each one.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappNfsExportCreateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeNfsExportDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeNfsExportDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeNfsExportsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeNfsExportsResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Map;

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
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class NetappNfsExportController {

	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodeVolumeNfsExportsResourceAssembler nodeVolumeNfsExportsResourceAssembler;

	@Autowired
	private NodeVolumeNfsExportDetailResourceAssembler nodeVolumeNfsExportDetailResourceAssembler;
	
	/**
	 * The rbac asserts are the first statement in every handler. Volume routes pass NetappRbac
	 * constants with (netappId, volumeUUID); vserver routes pass literal permission strings with
	 * the arguments reversed as (vserverId, netappId); node routes pass only netappId.
	 */
	@Autowired
	private  NetappRbac rbac;
	
	@Autowired
	private NetappRegistar netappRegistar;
	
	@Autowired
	private HttpAuditLogger httpAuditLogger;

	@Autowired
	private SecurityHelper securityHelper;
	
	/**
	 * Built with new rather than injected, so each controller instance has its own; no handler
	 * below reads it.
	 */
	private OperationMessages om = new OperationMessages();
	// ==================== Volume NFS Exports
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}/nfsexport", produces = { "application/json;charset=UTF-8" })
	public ResponseEntity<NodeVolumeNfsExportDetailResource> createVolumeNfsExport(@PathVariable String netappId,
			@PathVariable String volumeUUID, @RequestBody @Valid  NetappNfsExportCreateParams nodeNfsExport) {
		
		// Permission is checked before any lookup, so a refused caller reaches neither the
		// registry nor the storage query.
		rbac.assertPermissionByVolumeId(netappId, volumeUUID,NetappRbac.PERM_DEFAULT_EDIT);
		
		// The netapp and volume are read only to name them in the audit text. The message is
		// logged before the export is created, unlike the vserver and node create handlers, which
		// log after the resource is built.
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVolume netappVolume = netappQuery.getVolumeById(netappId, volumeUUID);
		
		httpAuditLogger.logAuditMessage("POST", "Created Netapp NFS export for volume " + netappVolume.getName()
				+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		

		// Creation, the response body and the Location header are shared with the action-style
		// route through createVolumeNfsExportInternal.
		return createVolumeNfsExportInternal(netappId, volumeUUID, nodeNfsExport);
	}
	
	/**
	 * Same behaviour as createVolumeNfsExport on a different path. The params condition makes this
	 * mapping match only POSTs that carry action=createExport, which keeps it apart from other
	 * POSTs to the bare volume path.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}", params = "action=createExport", produces = { "application/json;charset=UTF-8" })
	public ResponseEntity<NodeVolumeNfsExportDetailResource> createVolumeNfsExportAsAction(@PathVariable String netappId,
			@PathVariable String volumeUUID, @RequestBody @Valid  NetappNfsExportCreateParams nodeNfsExport) {
		
		rbac.assertPermissionByVolumeId(netappId, volumeUUID,NetappRbac.PERM_DEFAULT_EDIT );
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVolume netappVolume = netappQuery.getVolumeById(netappId, volumeUUID);
		
		httpAuditLogger.logAuditMessage("POST", "Created Netapp NFS export for volume " + netappVolume.getName()
				+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		
		return createVolumeNfsExportInternal(netappId, volumeUUID, nodeNfsExport);
	}

	/**
	 * Creates the export, then builds the 201 response. Both request-mapped create handlers have
	 * already checked permission and logged the audit entry before calling this.
	 */
	private ResponseEntity<NodeVolumeNfsExportDetailResource> createVolumeNfsExportInternal(String netappId, String volumeUUID,
			NetappNfsExportCreateParams nodeNfsExport) {
		// The true flag marks the id as a volume UUID; the vserver and node handlers pass false.
		netappQuery.createNfsExport(netappId, volumeUUID, true, nodeNfsExport);
				
		// The primary key is read from the same params object after createNfsExport returns, so
		// creation must leave the key on nodeNfsExport for the body and the Location header to
		// refer to the new export.
		String pk=nodeNfsExport.getPrimaryKey();
		
		// The body is assembled from a fresh read keyed by that primary key, not copied from the
		// request params.
		NodeVolumeNfsExportDetailResource resource = this.nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				volumeUUID, true, pk);
		
		HttpHeaders httpHeaders = new HttpHeaders();
		// The Location is NetappController's link with the key appended as one more path segment;
		// a key "k1" gives that controller's base URI followed by "/k1".
		httpHeaders.setLocation(
				WebMvcLinkBuilder.linkTo(NetappController.class).slash(pk).toUri());
		
		
		
		// 201 Created carries both the assembled export and the Location header.
		return new ResponseEntity<>(resource, httpHeaders, HttpStatus.CREATED);
	}
	
	/**
	 * Lists a volume's NFS exports with optional filtering, sorting and embedding.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeUUID}/nfsexport", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportsResource> getNodeVolumeNfsExports(@PathVariable String netappId,
			@PathVariable String volumeUUID, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		
		rbac.assertPermissionByVolumeId(netappId, volumeUUID,NetappRbac.PERM_DEFAULT_VIEW);
		
		// The options object is built from the whole query-parameter map, which also holds the raw
		// filter, sort and embed strings.
		BaseQueryOptions queryOptions=new BaseQueryOptions(requestParams);
		
		// The setters then supply the typed Filters, Sorters and Embed that Spring converted from
		// those same-named parameters; each may be null when the parameter is absent.
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		
		// The list is assembled before the audit lookups, so the audit entry is written only after
		// retrieval returns.
		NodeVolumeNfsExportsResource resource = nodeVolumeNfsExportsResourceAssembler.toResource(netappId, volumeUUID, true, queryOptions);
		// These two reads serve only the audit text.
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVolume netappVolume = netappQuery.getVolumeById(netappId, volumeUUID);
		
		httpAuditLogger.logAuditMessage("GET", "Retrived Netapp NFS exports for volume " + netappVolume.getName()
				+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		
		
		return new ResponseEntity<NodeVolumeNfsExportsResource>(resource,HttpStatus.OK);
	}
	
	
	/**
	 * Returns one export of a volume, identified by its primary key in the path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeUUID}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportDetailResource> getNodeVolumeNfsExport(@PathVariable String netappId,
			@PathVariable String volumeUUID, @PathVariable String nfsexportPK) {
		
		rbac.assertPermissionByVolumeId(netappId, volumeUUID,NetappRbac.PERM_DEFAULT_VIEW);
		
		// Assembled first because the audit message includes the export's own name.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				volumeUUID, true, nfsexportPK);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVolume netappVolume = netappQuery.getVolumeById(netappId, volumeUUID);
		
		httpAuditLogger.logAuditMessage("GET", "Retrived Netapp NFS export " + resource.getName() + " for volume "
				+ netappVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
        
		
		return new ResponseEntity<NodeVolumeNfsExportDetailResource>(resource,HttpStatus.OK);
	}

	
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/volume/{volumeUUID}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportDetailResource> updateVolumeNfsExport(@PathVariable String netappId,
			@PathVariable String volumeUUID, 
			@PathVariable String nfsexportPK,
			@RequestBody  NetappNfsExportCreateParams igUpdateParams) {
		
		
		rbac.assertPermissionByVolumeId(netappId, volumeUUID,NetappRbac.PERM_DEFAULT_EDIT);
	
		// Assembled before the update so the audit message records the export's name as it was
		// before the change.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				volumeUUID, true, nfsexportPK);
		
		// The change is applied after the pre-update read and before the audit lookups.
		netappQuery.updateNfsExport(netappId, volumeUUID,true, nfsexportPK, igUpdateParams);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVolume netappVolume = netappQuery.getVolumeById(netappId, volumeUUID);
		
		httpAuditLogger.logAuditMessage("PUT", "Updated Netapp NFS export " + resource.getName() + " for volume "
				+ netappVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		
		// Assembled a second time so the response shows the export after the update, not the
		// earlier snapshot held in resource.
		return new ResponseEntity<>(nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,volumeUUID, true, nfsexportPK),HttpStatus.OK);
	}
	

	/**
	 * Deletes one volume export and returns 204 with no body.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/volume/{volumeUUID}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteVolumeNfsExport(@PathVariable String netappId,
			@PathVariable String volumeUUID, 
			@PathVariable String nfsexportPK) {
		
		
		rbac.assertPermissionByVolumeId(netappId, volumeUUID,NetappRbac.PERM_DEFAULT_EDIT);
	
		// The export is read while it still exists, because its name is needed for the audit entry
		// written before the deletion.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				volumeUUID, true, nfsexportPK);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVolume netappVolume = netappQuery.getVolumeById(netappId, volumeUUID);
		
		httpAuditLogger.logAuditMessage("DELETE", "DELETED Netapp  NFS export " + resource.getName() + " for volume "
				+ netappVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		
		
		// Deletion is the last step, after permission, lookup and audit.
		netappQuery.deleteNfsExport(netappId, volumeUUID,true, nfsexportPK);
	}
	
	/**
	 * Action-style alternative to the DELETE route, matched only when action=removeExport is
	 * present. It checks permission and deletes but writes no audit entry and reads no names.
	 */
	@RequestMapping(method = RequestMethod.POST,value = "/{netappId}/volume/{volumeUUID}/nfsexport/{nfsexportPK}", params = "action=removeExport", produces = {"application/json;charset=UTF-8" })
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteNfsExportAsAction(@PathVariable String netappId,
			@PathVariable String volumeUUID, 
			@PathVariable String nfsexportPK) {
		
		rbac.assertPermissionByVolumeId(netappId, volumeUUID,NetappRbac.PERM_DEFAULT_EDIT);
		
		netappQuery.deleteNfsExport(netappId, volumeUUID,true,nfsexportPK);
		
		


	}
	//====================== Vserver NFS Export
	
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/nfsexport", produces = { "application/json;charset=UTF-8" })
	public ResponseEntity<NodeVolumeNfsExportDetailResource> createVserverNfsExport(@PathVariable String netappId,
			@PathVariable String vserverId, @RequestBody @Valid  NetappNfsExportCreateParams nodeNfsExport) {
		
		
		// Argument order is vserverId first, then netappId, the reverse of the volume assert.
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");

		
		// The vserver id takes the place the volume UUID has on volume routes, with the flag
		// false.
		netappQuery.createNfsExport(netappId, vserverId, false, nodeNfsExport);
		
		// As with volume creation, the key is taken from the params object after createNfsExport
		// has run.
		String pk=nodeNfsExport.getPrimaryKey();
		
		NodeVolumeNfsExportDetailResource resource = this.nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				vserverId, false, pk);
		// The Location is built the same way as in createVolumeNfsExportInternal:
		// NetappController's link plus the key.
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setLocation(
				WebMvcLinkBuilder.linkTo(NetappController.class).slash(pk).toUri());
		
	
		// The audit happens after creation here, so the message can include the new export's name
		// from the assembled resource.
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVserver netappVserver = netappQuery.getVserverById(netappId, vserverId);
		
		httpAuditLogger.logAuditMessage("POST", "Created Netapp NFS export " + resource.getName() + " for Vserver "
				+ netappVserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		
		
		return new ResponseEntity<>(resource, httpHeaders, HttpStatus.CREATED);
	}
	
	
	/**
	 * Lists a vserver's NFS exports; query-option handling matches the volume list.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/nfsexport", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportsResource> getNodeVserverNfsExports(@PathVariable String netappId,
			@PathVariable String vserverId, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
		
		// The raw map goes to the constructor, then the typed filter, sort and embed values are
		// set on top, as in the volume list.
		BaseQueryOptions queryOptions=new BaseQueryOptions(requestParams);
		
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		
		// The vserver id and false select vserver scope in the assembler.
		NodeVolumeNfsExportsResource resource = nodeVolumeNfsExportsResourceAssembler.toResource(netappId, vserverId, false, queryOptions);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		// The vserver is read only to name it in the audit text.
		NetappVserver netappVserver = netappQuery.getVserverById(netappId, vserverId);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp NFS exports for Vserver " + netappVserver.getName()
				+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());

		return new ResponseEntity<NodeVolumeNfsExportsResource>(resource,HttpStatus.OK);
	}
	
	
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportDetailResource> getNodeVserverNfsExport(@PathVariable String netappId,
			@PathVariable String vserverId, @PathVariable String nfsexportPK) {
		
		// Same reversed argument order as the other vserver asserts.
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
		
		// Assembled before auditing because the message uses the export's name.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				vserverId, false, nfsexportPK);
		
		
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVserver netappVserver = netappQuery.getVserverById(netappId, vserverId);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp NFS export " + resource.getName() + " for Vserver "
				+ netappVserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
        
		return new ResponseEntity<NodeVolumeNfsExportDetailResource>(resource,HttpStatus.OK);
	}

	
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/vserver/{vserverId}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportDetailResource> updateVserverNfsExport(@PathVariable String netappId,
			@PathVariable String vserverId, 
			@PathVariable String nfsexportPK,
			@RequestBody  NetappNfsExportCreateParams igUpdateParams) {
		
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
	
		// Unlike the volume and node updates, the change runs before the first assemble, so the
		// audit message names the export as it is after the update.
		netappQuery.updateNfsExport(netappId, vserverId,false, nfsexportPK, igUpdateParams);
		
		
		// This read already reflects the update, so its name is the post-update one.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				vserverId, false, nfsexportPK);
		
		
		
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVserver netappVserver = netappQuery.getVserverById(netappId, vserverId);
		
		httpAuditLogger.logAuditMessage("PUT", "Updated Netapp NFS export " + resource.getName() + " for Vserver "
				+ netappVserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		
        
		// The response is assembled yet again instead of reusing resource, giving a third read of
		// the export in this handler.
		return new ResponseEntity<>(nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,vserverId, false, nfsexportPK),HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/vserver/{vserverId}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteVserverNfsExport(@PathVariable String netappId,
			@PathVariable String vserverId, 
			@PathVariable String nfsexportPK) {
		

		// Permission check for vserver-scoped deletion with the reversed argument order.
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit"); 
		


		// Read before deletion so its name is still available for the audit entry.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				vserverId, false, nfsexportPK);
		Netapp netapp = netappRegistar.read(netappId,null);
		NetappVserver netappVserver = netappQuery.getVserverById(netappId, vserverId);
		
		httpAuditLogger.logAuditMessage("DELETE", "Deleted Netapp NFS export " + resource.getName() + " for Vserver "
				+ netappVserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());

		
		// Deletion runs last, after the audit entry has been written.
		netappQuery.deleteNfsExport(netappId, vserverId, false, nfsexportPK);
	}
	
	
	
	// ================================== Netapp NFS exports ========
	
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/nfsexport", produces = { "application/json;charset=UTF-8" })
	public ResponseEntity<NodeVolumeNfsExportDetailResource> createNetappNfsExport(@PathVariable String netappId,
			 @RequestBody @Valid  NetappNfsExportCreateParams nodeNfsExport) {
		
		// Node scope checks permission on the netapp id alone.
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");

		// Null for the second id together with false selects node scope; these handlers never pass
		// a volume or vserver id.
		netappQuery.createNfsExport(netappId,null, false, nodeNfsExport);
		
	    // The key is read from the params object after creation, as in the other create handlers.
	    String pk=nodeNfsExport.getPrimaryKey();
		
		// The null id and false flag given to the assembler must match those used for creation so
		// the same export is found.
		NodeVolumeNfsExportDetailResource resource = this.nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				null, false, pk);
		// Location is built the same way as on the other create routes.
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setLocation(
				WebMvcLinkBuilder.linkTo(NetappController.class).slash(pk).toUri());
		
		// Only the netapp record is read, since no volume or vserver is involved at this scope.
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("POST", "Created Netapp NFS export " + resource.getName()
				+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());

		
		
		// Returns 201 with the new export and its Location.
		return new ResponseEntity<>(resource, httpHeaders, HttpStatus.CREATED);
	}
	
	
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/nfsexport", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportsResource> getNodeNetappNfsExports(@PathVariable String netappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams
			) {
		
		
		
		// Listing at node scope needs only the view permission on the netapp.
		rbac.assertPermissionByNetappId(netappId, "netapp.view");

		
		// The raw map seeds the options, then the typed filter, sort and embed values are set, as
		// in the other lists.
		BaseQueryOptions queryOptions=new BaseQueryOptions(requestParams);
		
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		// Null id and false flag select node-scoped exports.
		NodeVolumeNfsExportsResource resource = nodeVolumeNfsExportsResourceAssembler.toResource(netappId, null, false, queryOptions);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp NFS exports for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());

		
		
		return new ResponseEntity<NodeVolumeNfsExportsResource>(resource,HttpStatus.OK);
	}
	
	
	/**
	 * Returns one node-scoped export by primary key.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportDetailResource> getNodeNfsNetappExport(@PathVariable String netappId,
			 @PathVariable String nfsexportPK) {
		
		
		
		
		rbac.assertPermissionByNetappId(netappId, "netapp.view");
		
		// Assembled first because the audit text uses its name.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				null, false, nfsexportPK);
		
		Netapp netapp = netappRegistar.read(netappId,null);

		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp NFS export " + resource.getName()
				+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());

		return new ResponseEntity<NodeVolumeNfsExportDetailResource>(resource,HttpStatus.OK);
	}

	
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<NodeVolumeNfsExportDetailResource> updateNetappNfsExport(@PathVariable String netappId,
			@PathVariable String nfsexportPK, 
			@RequestBody  NetappNfsExportCreateParams igUpdateParams) {
		
		
		
		
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");
		
		// Read before the update, as on the volume route, so the audit entry records the earlier
		// name.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				null, false, nfsexportPK);
		
		// The update uses the same null id and false flag as the reads around it.
		netappQuery.updateNfsExport(netappId, null,false, nfsexportPK, igUpdateParams);
		
		Netapp netapp = netappRegistar.read(netappId,null);

		httpAuditLogger.logAuditMessage("PUT", "Updated Netapp NFS export " + resource.getName()
				+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());

		// Re-assembled so the response reflects the update rather than the snapshot taken before
		// it.
		return new ResponseEntity<>(nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,null, false, nfsexportPK),HttpStatus.OK);
	}
	
	/**
	 * Deletes a node-scoped export and answers 204 with no body.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/nfsexport/{nfsexportPK}", produces = { "application/json;charset=UTF-8" })
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteNetappNfsExport(@PathVariable String netappId,
			 @PathVariable String nfsexportPK) {
		

		
		
		rbac.assertPermissionByNetappId(netappId, "netapp.edit");


		// Read while the export still exists so its name can be logged.
		NodeVolumeNfsExportDetailResource resource = nodeVolumeNfsExportDetailResourceAssembler.toResource(netappId,
				null, false, nfsexportPK);
		 

		// The netapp is read only for its name in the audit message.
		Netapp netapp = netappRegistar.read(netappId,null);

		httpAuditLogger.logAuditMessage("DELETE", "DELETED Netapp NFS export " + resource.getName()
				+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());

		
		// Deletion runs after the audit entry, with the same null id and false flag as the read
		// above.
		netappQuery.deleteNfsExport(netappId, null,false, nfsexportPK);
	}
	
}
