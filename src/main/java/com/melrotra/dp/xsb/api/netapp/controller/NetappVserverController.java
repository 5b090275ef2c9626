/*
 * Serves JSON REST endpoints under /{netappId}/vserver for a registered NetApp node. They list,
 * create, read, modify, start, stop and delete vservers, and they list, create, modify, clone,
 * split, rename, resize and change the state of volumes inside a vserver, along with aggregate and
 * content listings. Each handler follows one pattern: a NetappRbac permission call, then work
 * handed to NetappQuery or a resource assembler, then netappRegistar.read to get the node name.
 * Last it writes an audit line through HttpAuditLogger, tagged with the SecurityHelper session id.
 * For the void action endpoints the audit line is written before the storage call, except rename,
 * which runs the storage call first.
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
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeCloneParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeCreateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeModifyParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVserverCreateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVserverModifyParams;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAggregatesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeAggregatesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeContentsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeContentsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSpaceInfoDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverDetailResourceCreateAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserversResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserversResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.net.URI;
import java.util.Map;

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
public class NetappVserverController {
	
	
	/**
	 * Runs the storage-side operations (vserver and volume create, modify, state changes, delete)
	 * and the raw vserver lookup used by the listing endpoint.
	 */
	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private  NodeVserversResourceAssembler nodeVserversResourceAssembler;
	

	/**
	 * Builds vserver detail from the node and vserver ids. Besides answering getNodeVserver, most
	 * volume, aggregate and content handlers call it only to get the vserver name for their audit
	 * message.
	 */
	@Autowired
	private NodeVserverDetailResourceAssembler nodeVserverDetailResourceAssembler;	

	/**
	 * Wraps a vserver object that was just created into a response, and also applies modifications
	 * through ModifyResource for the PUT endpoint.
	 */
	@Autowired
	private NodeVserverDetailResourceCreateAssembler nodeVserverDetailResourceCreateAssembler;

	
	@Autowired
	private NodeAggregatesResourceAssembler nodeAggregatesResourceAssembler;	
	
	@Autowired
	private NodeVolumesResourceAssembler nodeVolumesResourceAssembler;
	
	@Autowired
	private NodeContentsResourceAssembler nodeContentsResourceAssembler;
	

	/**
	 * Has two entry points: toResource wraps a volume object returned by a NetappQuery call
	 * (always passed true here), and toResourceByVserverId looks up an existing volume by node,
	 * vserver and volume UUID.
	 */
	@Autowired
	private NodeVolumeDetailResourceAssembler nodeVolumeDetailResourceAssembler;

	@Autowired
	private NodeVolumeSpaceInfoDetailResourceAssembler nodeVolumeSpaceInfoDetailResourceAssembler;
	
	/**
	 * Every handler calls read(netappId, null) on this and uses only the node's name, to build the
	 * audit text.
	 */
	@Autowired
	private NetappRegistar netappRegistar;
	
	/**
	 * Performs node-level and vserver-level permission assertions, filters vserver arrays by
	 * permission, and grants ownership on newly created vservers.
	 */
	@Autowired
	private NetappRbac rbac;	

	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	private OperationMessages om = new OperationMessages();			

	
	/**
	 * Lists the node's vservers. The list is trimmed by the caller's permissions instead of being
	 * rejected, so the response is 200 OK in every branch, and the audit line is written even when
	 * the result is empty.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{netappId}/vserver", produces="application/json;charset=UTF-8")	
	public ResponseEntity<NodeVserversResource> getNodeVservers
	(
			@PathVariable String netappId, 
			@RequestParam(value="filter",required=false) Filters filters,
			@RequestParam(value="sort",required=false) Sorters sort,
			@RequestParam(value="embed",required=false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams
    )
    {
		
		// The full vserver array is fetched before any permission check. Each branch below then
		// decides how much of it reaches the assembler.
		NetappVserver[] vservers = netappQuery.getVservers(netappId);
		NodeVserversResource resource = null;
		
		// The raw request-parameter map seeds the options. The filter, sort and embed values that
		// Spring has already converted to their types are then set on the options object.
		BaseQueryOptions queryOptions = new  BaseQueryOptions(requestParams);		

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);		
		
		// limited-view users only see the vservers they may view
		if(rbac.hasPermissionByNetappId(netappId, "system.limitedview"))
		{  
			resource = nodeVserversResourceAssembler.toResource(netappId,queryOptions,rbac.filterNetappVservers(netappId, vservers, "netapp.view"));
		}
		else if (rbac.hasPermissionByNetappId(netappId, "netapp.view"))
		{
			// The caller has node-wide view permission and no limited-view restriction, so the
			// full array from netappQuery is passed on unfiltered.
			resource = nodeVserversResourceAssembler.toResource(netappId,queryOptions,vservers);
		}
		else  
		{
			// Callers without either permission get a resource built from a zero-length array, so
			// the assembler still receives a non-null array. The response is an empty listing, not
			// an error status.
			resource = nodeVserversResourceAssembler.toResource(netappId,queryOptions,new NetappVserver[0]);
		}
		
		
		
		// Only the node's name is used here, for the audit message. The node is read after the
		// response resource has been built.
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp Vservers for Netapp node " + netapp.getName(), securityHelper.getSessionId());
			
        return new ResponseEntity<NodeVserversResource>(resource,HttpStatus.OK);
		
    }



	/**
	 * Creates a vserver. Permission is asserted twice: on the node before anything is created, and
	 * on the new vserver afterwards. Ownership permissions are granted only once the vserver
	 * object exists, because giveOwnershipPermissions needs it. The response is 201 with a
	 * Location header.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeVserverDetailResource> addVserver(
			@PathVariable String netappId,
			@RequestBody NetappVserverCreateParams vserverCreateParams) {

		rbac.assertPermissionByNetappId(netappId, "netapp.register");
		NetappVserver vserver = netappQuery.vserverCreate(netappId, vserverCreateParams);
		// This check runs after vserverCreate has already returned a vserver, so it applies to the
		// created object rather than to the node as a whole.
		rbac.assertPermission(vserver, netappId, "netapp.register");
		rbac.giveOwnershipPermissions(vserver, netappId);
		NodeVserverDetailResource resource = nodeVserverDetailResourceCreateAssembler.toResource(netappId, vserver);

		HttpHeaders headers = new HttpHeaders();
		// The Location URI starts from NetappController's mapping, not this controller's, and
		// appends netappId, the literal "vserver" and the new vserver's UUID. For example, a node
		// "n1" and UUID "u1" give <NetappController base>/n1/vserver/u1, the same path shape that
		// getNodeVserver serves.
		URI detail = WebMvcLinkBuilder.linkTo(NetappController.class).slash(netappId).slash("vserver").slash(resource.getVserver().getUuid()).toUri();
		headers.setLocation(detail);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("POST", "Created Netapp Vserver " + resource.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		// The created resource, the Location header and status 201 are returned together.
		return new ResponseEntity<NodeVserverDetailResource>(resource, headers, HttpStatus.CREATED);
	}	
	
	/**
	 * Returns one vserver's detail once a vserver-scoped netapp.view assertion has been made.
	 * Unlike the listing endpoint, no filtered-or-empty fallback exists here.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeVserverDetailResource> getNodeVserver(
			@PathVariable String netappId,
			@PathVariable String vserverId) {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");			
		
		NodeVserverDetailResource resource = nodeVserverDetailResourceAssembler.toResource(netappId,vserverId);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp Vserver " + resource.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		return new ResponseEntity<NodeVserverDetailResource>(resource,HttpStatus.OK);		
	}
	
	
	/**
	 * Lists the aggregates of one vserver, using the same filter, sort and embed options as the
	 * other listings.
	 */
	@RequestMapping(method=RequestMethod.GET, value="/{netappId}/vserver/{vserverId}/aggregate", produces="application/json;charset=UTF-8")	
	public ResponseEntity<NodeAggregatesResource> getNodeAggregateByVserver
	(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@RequestParam(value="filter",required=false) Filters filters,
			@RequestParam(value="sort",required=false) Sorters sort,
			@RequestParam(value="embed",required=false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams			
    )
    {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");		
		
		BaseQueryOptions queryOptions = new  BaseQueryOptions(requestParams);
		
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);		

		NodeAggregatesResource resource = nodeAggregatesResourceAssembler.toResourceByVserverId(netappId, vserverId, queryOptions);
		// Builds the vserver detail a second time only to put its name in the audit message. The
		// aggregates resource itself does not supply it.
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved aggregates for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
        return new ResponseEntity<NodeAggregatesResource>(resource,HttpStatus.OK);
		
    }	
	
	
	/**
	 * Updates a vserver under the netapp.edit permission. ModifyResource both applies the change
	 * and returns the updated detail, which is sent back with status 200 and a Location header
	 * built the same way as in addVserver.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/vserver/{vserverId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeVserverDetailResource> ModifyNodeVserver(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@RequestBody NetappVserverModifyParams vserverModifyParams			
			) {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		NodeVserverDetailResource resource = nodeVserverDetailResourceCreateAssembler.ModifyResource(netappId, vserverId, vserverModifyParams);

		HttpHeaders headers = new HttpHeaders();
		URI detail = WebMvcLinkBuilder.linkTo(NetappController.class).slash(netappId).slash("vserver").slash(resource.getVserver().getUuid()).toUri();
		headers.setLocation(detail);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("PUT", "Updated Netapp Vserver " + resource.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		return new ResponseEntity<NodeVserverDetailResource>(resource, headers, HttpStatus.OK);
	}	
	
	
	
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}", params="action=start", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void StartNodeVserverAsAction(
			@PathVariable String netappId, 
			@PathVariable String vserverId) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");		
		
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		// The audit line is written before vserverStartById runs, so an entry exists even if the
		// start call then fails.
		httpAuditLogger.logAuditMessage("POST", "Started Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		netappQuery.vserverStartById(netappId, vserverId);
	}	

	
	/**
	 * Stops a vserver. It follows the same steps and order as the start action but routes on
	 * action=stop and calls vserverStopById.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}", params="action=stop", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void StopNodeVserverAsAction(
			@PathVariable String netappId, 
			@PathVariable String vserverId) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("POST", "Stopped Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		netappQuery.vserverStopById(netappId, vserverId);
	}	
	
	
	/**
	 * Deletes a vserver. This needs netapp.deregister, not the netapp.edit that the other vserver
	 * changes use.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/vserver/{vserverId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void removeNodeVserver(
			@PathVariable String netappId, 
			@PathVariable String vserverId) {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.deregister");
		
		// The vserver detail is read before vserverDeleteById runs, because its name goes into the
		// audit message.
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("DELETE", "Deleted Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		netappQuery.vserverDeleteById(netappId, vserverId);
	}		
	

	/**
	 * Returns one volume of a vserver, found by its UUID, under vserver-scoped view permission.
	 * The volume, node and vserver are each fetched only to build the response and the audit text.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeDetailResource> getNodeVolumeByVserver(
			@PathVariable String netappId, 
			@PathVariable String vserverId,
			@PathVariable String volumeUUID) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");			
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResourceByVserverId(netappId, vserverId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		return new ResponseEntity<NodeVolumeDetailResource>(resource,HttpStatus.OK);		
	}	
	
	/**
	 * Lists the volumes of one vserver. It builds its query options the same way as the vserver
	 * listing, but refuses callers through the vserver-scoped assertion rather than trimming the
	 * result.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/volume", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeVolumesResource> getNodeVolumesByVserver(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@RequestParam(value="filter",required=false) Filters filters,
			@RequestParam(value="sort",required=false) Sorters sort,
			@RequestParam(value="embed",required=false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams			
    		) {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");			

		BaseQueryOptions queryOptions = new  BaseQueryOptions(requestParams);

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);				
		
		NodeVolumesResource resource = nodeVolumesResourceAssembler.toResourceByVserverId(netappId, vserverId, queryOptions);
		
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);				
		
		httpAuditLogger.logAuditMessage("GET", "Retrieved volumes for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
        return new ResponseEntity<NodeVolumesResource>(resource,HttpStatus.OK);
	}		
	
	
	/**
	 * Creates a volume. The volume returned by createVolume is wrapped directly into the response,
	 * which is 201 Created with no Location header, unlike addVserver.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeDetailResource> createVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@RequestBody NetappVolumeCreateParams volumeCreateParams
			) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");					
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResource(netappId, netappQuery.createVolume(netappId, vserverId, volumeCreateParams), true);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);		
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("POST", "Created volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		return new ResponseEntity<NodeVolumeDetailResource>(resource, HttpStatus.CREATED);			
	}		
	
	/**
	 * Applies the modify parameters to the volume identified by volId. The volume object that
	 * modifyVolume returns is wrapped into a 200 response.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/vserver/{vserverId}/volume/{volId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeDetailResource> modifyVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,
			@PathVariable String volId,
			@RequestBody NetappVolumeModifyParams volumeModifyParams			
			) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");				
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResource(netappId, netappQuery.modifyVolume(netappId, vserverId, volId, volumeModifyParams), true);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);
		Netapp netapp = netappRegistar.read(netappId,null);
		
		httpAuditLogger.logAuditMessage("PUT", "Updated volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		return new ResponseEntity<NodeVolumeDetailResource>(resource, HttpStatus.OK);
	}		
	
	
	/**
	 * Destroys a volume under netapp.edit, the same permission as the other volume changes,
	 * whereas vserver deletion needs netapp.deregister.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void destroyVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@PathVariable String volumeUUID
			) {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");			
		
		
		// The volume is looked up before destroyVolume runs, so its name can still be read for the
		// audit message.
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResourceByVserverId(netappId, vserverId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);
		
		httpAuditLogger.logAuditMessage("DELETE", "Deleted volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());			
		
		netappQuery.destroyVolume(netappId, vserverId, volumeUUID, null);
		
	}		
	
	
	/**
	 * Takes a volume offline under action=offline. The volume and vserver names are read and
	 * logged first, then offlineVolume runs with null as its last argument.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", params="action=offline", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void offlineVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@PathVariable String volumeUUID
			) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");			
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResourceByVserverId(netappId, vserverId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);		
		
		httpAuditLogger.logAuditMessage("POST", "Turned offline volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());		
		
		netappQuery.offlineVolume(netappId, vserverId, volumeUUID, null);
	}	
	
	
	/**
	 * Brings a volume online under action=online. Names are logged before onlineVolume runs,
	 * which, unlike offline and restrict, takes only the three ids.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", params="action=online", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void onlineVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@PathVariable String volumeUUID
			) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");			
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResourceByVserverId(netappId, vserverId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);		
		
		httpAuditLogger.logAuditMessage("POST", "Turned online volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());			
		
		netappQuery.onlineVolume(netappId, vserverId, volumeUUID);
		
	}			

	
	/**
	 * Restricts a volume under action=restrict, following the same lookup, audit, then storage
	 * call order as offline.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", params="action=restrict", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void restrictVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@PathVariable String volumeUUID
			) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");			
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResourceByVserverId(netappId, vserverId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);	
		
		httpAuditLogger.logAuditMessage("POST", "Restricted volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());			

		netappQuery.restrictVolume(netappId, vserverId, volumeUUID, null);
	}				
	
	
	/**
	 * Renames a volume under action=rename. newName is an optional query parameter and is passed
	 * to renameVolume as given, which may be null.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", params="action=rename", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void renameVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@PathVariable String volumeUUID,
			@RequestParam(value="newName",required=false) String newName
			) {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");			
		
		// Rename is the one action that calls NetappQuery before the lookups. The volume resource
		// whose name is logged is fetched after renameVolume returns, and if that call fails
		// nothing is logged.
		netappQuery.renameVolume(netappId, vserverId, volumeUUID, newName);

		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResourceByVserverId(netappId, vserverId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);	
		
		httpAuditLogger.logAuditMessage("POST", "Renamed volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());			

	}		
	
	/**
	 * Resizes a volume under action=resize. newSize is an optional query parameter and reaches
	 * resizeVolume as an unparsed string, which may be null.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", params="action=resize", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void resizeVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,			
			@PathVariable String volumeUUID,
			@RequestParam(value="newSize",required=false) String newSize
			) {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");			
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResourceByVserverId(netappId, vserverId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);			
		
		httpAuditLogger.logAuditMessage("POST", "Resized volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());			
		
		netappQuery.resizeVolume(netappId, vserverId, volumeUUID, newSize);
	}			
	
	
	/**
	 * Clones a volume under action=cloneVolume. The parameters come from the request body, and the
	 * response describes the clone returned by cloneVolume, not the source volume, with status
	 * 201.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", params="action=cloneVolume", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeDetailResource> cloneVolume(
			@PathVariable String netappId, 
			@PathVariable String vserverId,
			@PathVariable String volumeUUID,
			@RequestBody NetappVolumeCloneParams volumeCloneParams
			) {

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResource(netappId, netappQuery.cloneVolume(netappId, vserverId, volumeUUID, volumeCloneParams), true);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);		
		
		// resource here is the clone, so the audit line names the clone rather than the source
		// volume that volumeUUID identifies.
		httpAuditLogger.logAuditMessage("POST", "Cloned volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());			

		
		return new ResponseEntity<NodeVolumeDetailResource>(resource, HttpStatus.CREATED);			
	}				
	

	
	/**
	 * Splits a cloned volume under action=splitCloneVolume. The names are logged before
	 * splitCloneVolume runs, and the response is 204 No Content.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/volume/{volumeUUID}", params="action=splitCloneVolume", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)	
	public void splitCloneVolumeAction(
			@PathVariable String netappId, 
			@PathVariable String vserverId,	
			@PathVariable String volumeUUID
			) {			

		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
		
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResourceByVserverId(netappId, vserverId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);			
		
		httpAuditLogger.logAuditMessage("POST", "Split cloned volume for volume " + resource.getName() + " for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());			
		
		netappQuery.splitCloneVolume(netappId, vserverId, volumeUUID);
	}	
	
	/**
	 * Lists the contents of one vserver under vserver-scoped view permission, using the same
	 * filter, sort and embed options as the other listings.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/content", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeContentsResource> getNetappContent(
			@PathVariable String netappId,
			@PathVariable String vserverId,			
			@RequestParam(value="filter",required=false) Filters filters,
			@RequestParam(value="sort",required=false) Sorters sort,
			@RequestParam(value="embed",required=false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams			
    		) {
		
		rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");			

		BaseQueryOptions queryOptions = new  BaseQueryOptions(requestParams);

		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);				
		
		// Unlike the other listing handlers, the contents assembler takes the node and vserver ids
		// plus the options through its plain toResource method.
		NodeContentsResource resource = nodeContentsResourceAssembler.toResource(netappId, vserverId, queryOptions);

		Netapp netapp = netappRegistar.read(netappId,null);
		NodeVserverDetailResource vserver = nodeVserverDetailResourceAssembler.toResource(netappId, vserverId);

		httpAuditLogger.logAuditMessage("GET", "Retrieved contents for Netapp Vserver " + vserver.getName() + " for Netapp node " + netapp.getName()
			, securityHelper.getSessionId());		

		
        return new ResponseEntity<NodeContentsResource>(resource,HttpStatus.OK);		
	}	

	
}
