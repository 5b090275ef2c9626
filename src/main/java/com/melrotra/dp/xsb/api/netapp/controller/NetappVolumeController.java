/*
 * Serves the REST routes under "/{netappId}/volume" for reading and changing volumes, qtrees,
 * LUNs, snapshots and space info on a registered node. Each handler first passes a permission
 * gate: one of the three assert methods at the bottom, rbac.hasPermission, or
 * netappRegistar.verifyAdminPermission. It then hands the storage work to netappQuery and turns
 * results or ids into response resources through the matching assembler. Finally it writes an
 * audit line through httpAuditLogger, tagged with the session id from securityHelper. Several
 * routes share one path and are told apart only by the "action" query parameter, and the audit
 * text takes the node name from netappRegistar.read and usually the volume name from
 * assertVolumeReadPermission.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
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
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeLunCloneParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeLunDelParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeLunMapParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeModifyParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeSnapshotCreateParams;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeLunDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeLunDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeLunsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeLunsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeQtreeDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeQtreeDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeQtreesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeQtreesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSnapshotDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSnapshotDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSnapshotsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSnapshotsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSpaceInfoDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSpaceInfoDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumesResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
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

/**
 * Spring keeps one instance of this controller for all requests, so the injected fields are shared
 * and every handler holds its per-request data in local variables.
 */
@Controller
public class NetappVolumeController {

	/**
	 * Reads the Netapp node record, whose name goes into the audit lines, and gives the node-level
	 * admin check used by createVolume and modifyVolume.
	 */
	@Autowired
	private NetappRegistar netappRegistar;

	/**
	 * Makes the storage calls for every handler and supplies the per-volume permission summary
	 * that the assert methods check.
	 */
	@Autowired
	private NetappQuery netappQuery;
	
	/**
	 * The collection assemblers build their response from BaseQueryOptions, so filter, sort and
	 * embed shape the listed items.
	 */
	@Autowired
	private NodeVolumesResourceAssembler nodeVolumesResourceAssembler;

	/**
	 * The detail assemblers take either an object already fetched by netappQuery or plain ids,
	 * depending on the handler that calls them.
	 */
	@Autowired
	private NodeVolumeDetailResourceAssembler nodeVolumeDetailResourceAssembler;

	@Autowired
	private NodeVolumeQtreesResourceAssembler nodeVolumeQtreesResourceAssembler;

	@Autowired
	private NodeVolumeSnapshotsResourceAssembler nodeVolumeSnapshotsResourceAssembler;
	
	@Autowired
	private NodeVolumeQtreeDetailResourceAssembler nodeVolumeQtreeDetailResourceAssembler;
	
	@Autowired
	private NodeVolumeSnapshotDetailResourceAssembler nodeVolumeSnapshotDetailResourceAssembler;

	@Autowired
	private NodeVolumeLunsResourceAssembler nodeVolumeLunsResourceAssembler;

	@Autowired
	private NodeVolumeLunDetailResourceAssembler nodeVolumeLunDetailResourceAssembler;

	@Autowired
	private NodeVolumeSpaceInfoDetailResourceAssembler nodeVolumeSpaceInfoDetailResourceAssembler;
	
	/**
	 * hasPermission gives a yes/no answer used to pick a branch in getNodeVolumes, while
	 * assertPermission is called only for its effect and its result is ignored.
	 */
	@Autowired
	private NetappRbac rbac;
	
	/**
	 * Takes the HTTP verb, a readable message and the caller's session id for each audited
	 * request.
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	private OperationMessages om = new OperationMessages();
	
	/**
	 * Lists a node's volumes. A caller with "netapp.view" sees the full array from netappQuery; a
	 * caller with only "system.limitedview" gets it after rbac.filterNetappVolumes; anyone else is
	 * refused. The view check comes first, so a caller holding both permissions gets the
	 * unfiltered list.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumesResource> getNodeVolumes(@PathVariable String netappId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {    

        // The untyped map holds every request parameter. The typed filter, sort and embed values
        // are set on top of it next, and each is null when its parameter is absent.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams); 
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);            
        
        // The node record is read before the permission checks because rbac.hasPermission judges
        // access against the node itself, and the audit line later reuses its name.
        Netapp netapp = netappRegistar.read(netappId, null);
        NodeVolumesResource resource = null;

        // Both permission branches call netappQuery.getVolumes. They differ only in whether the
        // array goes through the rbac filter before it is assembled.
        if (rbac.hasPermission(netapp, "netapp.view")) {
        	resource = 
    				nodeVolumesResourceAssembler.toResource(netappId, 
    						queryOptions, 
    						netappQuery.getVolumes(netappId));
        } else if (rbac.hasPermission(netapp, "system.limitedview")) {
        	// The full array is fetched first and then narrowed by rbac.filterNetappVolumes, so
        	// filtering happens in memory after the storage call.
        	NetappVolume[] volumes = netappQuery.getVolumes(netappId);
        	resource = 
    				nodeVolumesResourceAssembler.toResource(netappId, 
    						queryOptions, 
    						rbac.filterNetappVolumes(netappId, volumes));        	
        } else {
        	// The request is refused without any storage call, and no audit line is written.
        	throw new XSBAuthorizationException();
        }
        
        // This line is reached only after authorization and assembly succeed, so refused requests
        // leave no "Retrieved" audit entry.
        httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp volumes for Netapp node " + netapp.getName(), securityHelper.getSessionId());                

        return new ResponseEntity<NodeVolumesResource>(resource, HttpStatus.OK);
	}	

	/**
	 * Returns one volume's detail. The volume returned by the read permission check is also the
	 * data for the resource, so a single summary lookup serves both the gate and the response.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeDetailResource> getNodeVolume(@PathVariable String netappId, @PathVariable String volId) {    
        
        NetappVolume volume = assertVolumeReadPermission(netappId, volId);
        NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResource(netappId, volume, false);
        // The node is read here only to put its name in the audit message.
        Netapp netapp = netappRegistar.read(netappId, null);
        
        httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp volume " + resource.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());        
        
        return new ResponseEntity<NodeVolumeDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists the qtrees of a volume. The read check runs before the query options are built, so an
	 * unauthorized caller never reaches the assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volId}/qtree", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeQtreesResource> getNodeVolumeQtrees(@PathVariable String netappId, @PathVariable String volId, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {    

        assertVolumeReadPermission(netappId, volId);
        // The parameter map becomes the base options, and the typed filter, sort and embed values
        // then replace whatever the map held for them.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams); 
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);        
        
        // The assembler gets ids rather than a volume object, so it does its own lookup of the
        // qtrees.
        NodeVolumeQtreesResource resource = 
				nodeVolumeQtreesResourceAssembler.toResource(netappId,
						volId,
						queryOptions);
        Netapp netapp = netappRegistar.read(netappId, null);
        // Calls the read check again to get the volume object whose name goes into the audit line;
        // the result of the first call is not kept.
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved Qtrees for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());        

        return new ResponseEntity<NodeVolumeQtreesResource>(resource, HttpStatus.OK);
	}		

	/**
	 * Returns one qtree, addressed by its name inside the volume, after the caller passes the
	 * volume read check.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volId}/qtree/{qtreeName}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeQtreeDetailResource> getNodeVolumeQtree(@PathVariable String netappId, @PathVariable String volId, @PathVariable String qtreeName) {    

        assertVolumeReadPermission(netappId, volId);
 
        NodeVolumeQtreeDetailResource resource = 
				nodeVolumeQtreeDetailResourceAssembler.toResource(netappId,
						volId, qtreeName);
        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        // The qtree name comes from the assembled resource and the volume name from the permission
        // summary, so the audit line needs both lookups to have succeeded.
        httpAuditLogger.logAuditMessage("GET", "Retrieved Qtree " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                       
        
        return new ResponseEntity<NodeVolumeQtreeDetailResource>(resource, HttpStatus.OK);
	}			

	/**
	 * Lists a volume's LUNs. It applies the same options and read check as the qtree listing, with
	 * the LUN collection assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volId}/lun", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeLunsResource> getNodeVolumeLuns(@PathVariable String netappId, @PathVariable String volId, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {    

        assertVolumeReadPermission(netappId, volId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams); 
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);    
        
        NodeVolumeLunsResource resource = 
				nodeVolumeLunsResourceAssembler.toResource(netappId,
						volId,
						queryOptions);
        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved LUNs for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                

        return new ResponseEntity<NodeVolumeLunsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Returns one LUN, addressed by the lunPK path value, to callers who pass the volume read
	 * check.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volId}/lun/{lunPK}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeLunDetailResource> getNodeVolumeLun(
			@PathVariable String netappId, @PathVariable String volId, 
			@PathVariable String lunPK) {    
        
        assertVolumeReadPermission(netappId, volId);
        NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, lunPK);
        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                

        return new ResponseEntity<NodeVolumeLunDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Creates a LUN from the request body under the edit permission. The LUN returned by
	 * netappQuery.createLun is handed straight to the assembler, and the reply is 200 with no
	 * Location header.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volId}/lun", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeLunDetailResource> createNodeVolumeLun(
			@PathVariable String netappId, @PathVariable String volId,
			@RequestBody NetappLunCreate lunCreateParams) {    

		assertVolumeEditPermission(netappId, volId);
		NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, 
						volId, 
						netappQuery.createLun(netappId, volId, lunCreateParams));
		// The audit line is built only after creation returns, so it names the LUN as the storage
		// layer reports it.
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("POST", "Created LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                    
        
        return new ResponseEntity<NodeVolumeLunDetailResource>(resource, HttpStatus.OK);
	}		
	
	/**
	 * Updates a LUN by primary key under the edit permission and returns the updated detail that
	 * netappQuery.updateLun gives back.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/volume/{volId}/lun/{lunPK}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeLunDetailResource> modifyVolumeLun(@PathVariable String netappId,
			@PathVariable String volId, @PathVariable String lunPK,
			@RequestBody NetappLunModify lunModifyParams) {    
		
		assertVolumeEditPermission(netappId, volId);
		NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, 
						volId, 
						netappQuery.updateLun(netappId, volId, lunPK, lunModifyParams));
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("PUT", "Updated LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                    
		
		return new ResponseEntity<NodeVolumeLunDetailResource>(resource, HttpStatus.OK);
	}	
	
	/**
	 * Deletes a LUN, replying 204. The request body is optional, and without one both delete flags
	 * default to false.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/volume/{volId}/lun/{lunPK}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	public void deleteLun(@PathVariable String netappId,
			@PathVariable String volId, @PathVariable String lunPK,
			@RequestBody(required = false) NetappVolumeLunDelParams lunDelParams) {
		
		assertVolumeEditPermission(netappId, volId);
		// The LUN detail is assembled before deletion because its name is needed for the audit
		// message, and the LUN cannot be looked up after it is removed.
		NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, lunPK);
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("DELETE", "Deleted LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
        
		// Example: a DELETE with no body calls deleteLun with force false and destroyFencedLun
		// false, while a body with force true and no fenced flag passes true and false.
		netappQuery.deleteLun(netappId, volId, lunPK, 
				(null == lunDelParams? false : lunDelParams.isForce()), 
				(null == lunDelParams? false : lunDelParams.isDestroyFencedLun()));
              
	}
	
	/**
	 * Clones a LUN under the name given in the body, then uses the new LUN's primary key both to
	 * assemble its detail and to build the Location header. It replies 201 with that header.
	 */
	private ResponseEntity<NodeVolumeLunDetailResource> cloneLunInternal(String netappId, String volId,
			String lunPK,
			NetappVolumeLunCloneParams cloneLunParams) {
		// The clone's own primary key, not the source lunPK, is the key for every later step, so
		// the response describes the new LUN.
		String cloneLunPk = netappQuery.cloneLun(netappId, volId, lunPK, cloneLunParams.getName()).getPrimaryKey();
        NodeVolumeLunDetailResource resource = nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, cloneLunPk);

        HttpHeaders headers = new HttpHeaders();
        // The link starts from NetappController's mapping and appends segments. For example,
        // netappId "n1", volId "v1" and clone key "k7" give a URI ending in "n1/volume/v1/lun/k7".
        URI detail = WebMvcLinkBuilder.linkTo(NetappController.class).
        		slash(netappId).slash("volume").slash(volId).slash("lun").slash(cloneLunPk).
        		toUri();
        headers.setLocation(detail);
            
        return new ResponseEntity<NodeVolumeLunDetailResource>(resource, headers, HttpStatus.CREATED);
	}
	
    /**
     * Matches a POST on a LUN only when "action=cloneLun" is in the query string. It shares the
     * work with cloneLun2, and the two differ only in that action value.
     */
    @RequestMapping(method = RequestMethod.POST, 
    		params = "action=cloneLun",
    		value = "/{netappId}/volume/{volId}/lun/{lunPK}", 
    		produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVolumeLunDetailResource> cloneLun(@PathVariable String netappId, 
    		@PathVariable String volId,
    		@PathVariable String lunPK, 
			@RequestBody NetappVolumeLunCloneParams cloneLunParams
    		) {
    	
    	assertVolumeEditPermission(netappId, volId);
    	// This resource describes the source LUN. It is used only to name the LUN in the audit
    	// line, and the response body comes from cloneLunInternal.
    	NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, lunPK);
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("POST", "Cloned LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
        
    	// The audit line is written before the clone is made, so it names the source LUN rather
    	// than the copy.
    	return cloneLunInternal(netappId, volId, lunPK, cloneLunParams);
    }		
	
	/**
	 * Reports the clone progress of the LUN named in the body as a JSON object with one field,
	 * "state". The string is built by hand, which is why the Content-Type header is set explicitly
	 * here.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			params = "action=checkCloneState",
			value = "/{netappId}/volume/{volId}/lun", 
			produces = "application/json;charset=UTF-8")
    public ResponseEntity<String> checkCloneState(@PathVariable String netappId, 
    		@PathVariable String volId,
			@RequestBody NetappVolumeLunCloneParams cloneLunParams
			) {
    	assertVolumeEditPermission(netappId, volId); 		
    	HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json; charset=utf-8");
        
        // The Location header points at the volume's LUN collection, because the body names a
        // clone rather than giving a key.
        URI selfLink = WebMvcLinkBuilder.linkTo(NetappController .class).
        		slash(netappId).slash("volume").slash(volId).slash("lun").
        		toUri();

        headers.setLocation(selfLink);
        // A fresh ObjectMapper creates the node, and toString later serialises it. For example, a
        // state string "S" becomes the body {"state":"S"}, with any quotes in it escaped.
        ObjectNode stateNode = (new ObjectMapper()).createObjectNode();
        String state = netappQuery.getCloneState(netappId, volId, cloneLunParams.getName());
        stateNode.put("state", state);

        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("POST", "Checked Cloning LUN state for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
        
        return new ResponseEntity<String> (stateNode.toString(), headers, HttpStatus.OK);    	
    }
	
    /**
     * Maps a LUN to the igroup named in the body, using the force flag from the body, and replies
     * 204.
     */
    @RequestMapping(method = RequestMethod.POST, 
    		params = "action=mapLun",
    		value = "/{netappId}/volume/{volId}/lun/{lunPK}", 
    		produces = "application/json;charset=UTF-8")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void mapLun(@PathVariable String netappId, 
    		@PathVariable String volId,
    		@PathVariable String lunPK, 
			@RequestBody NetappVolumeLunMapParams lunMapParams
			) {
    	
    	assertVolumeEditPermission(netappId, volId);
    	// In this route the mapping runs before the LUN detail is read, so the audit line is
    	// written only if mapping succeeds.
    	mapLunInternal(netappId, volId, lunPK,
				lunMapParams.getIgroupName(), lunMapParams.isForce());
    	NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, lunPK);
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("POST", "Mapped LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
        
    }
    
    /**
     * Removes a LUN's mapping to the named igroup. The unmap call runs before the detail lookup
     * and the audit line.
     */
    @RequestMapping(method = RequestMethod.POST, 
    		params = "action=unmapLun",
    		value = "/{netappId}/volume/{volId}/lun/{lunPK}", 
    		produces = "application/json;charset=UTF-8")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void unmapLun(@PathVariable String netappId, 
    		@PathVariable String volId, 
    		@PathVariable String lunPK, 
			@RequestBody NetappVolumeLunMapParams lunMapParams
			) {
    	assertVolumeEditPermission(netappId, volId);
    	unmapLunInternal(netappId, volId, lunPK,
				lunMapParams.getIgroupName());
    	NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, lunPK);
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("POST", "Unmapped LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
    }
    
	/**
	 * Same behaviour as cloneLun, reached through "action=clone" instead of "action=cloneLun", and
	 * with the same audit wording.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			params = "action=clone",
			value = "/{netappId}/volume/{volId}/lun/{lunPK}", 
			produces = "application/json;charset=UTF-8")
	public ResponseEntity<NodeVolumeLunDetailResource> cloneLun2(@PathVariable String netappId, 
			@PathVariable String volId,
			@PathVariable String lunPK, 
			@RequestBody NetappVolumeLunCloneParams cloneLunParams) {
		assertVolumeEditPermission(netappId, volId);
		NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, lunPK);
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("POST", "Cloned LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
        
		return cloneLunInternal(netappId, volId, lunPK, cloneLunParams);
	}        

	/**
	 * A single pass-through to netappQuery.mapLun, shared by the "mapLun" and "map" routes.
	 */
	private void mapLunInternal(String netappId, String volId, String lunPK,
			String iGroupName, boolean isForce) {		
		netappQuery.mapLun(netappId, volId, lunPK, iGroupName, isForce);
	}	
	
	/**
	 * Route for "action=map". Unlike mapLun, it assembles the resource and writes the audit line
	 * before calling mapLunInternal, so the "Mapped" entry exists even if the mapping call then
	 * throws.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			params = "action=map",
			value = "/{netappId}/volume/{volId}/lun/{lunPK}", 
			produces = "application/json;charset=UTF-8")
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	public void mapLun2(@PathVariable String netappId, 
			@PathVariable String volId,
			@PathVariable String lunPK, 
			@RequestBody NetappVolumeLunMapParams lunMapParams
			) {
		assertVolumeEditPermission(netappId, volId);
		NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, lunPK);
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("POST", "Mapped LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
		mapLunInternal(netappId, volId, lunPK,
				lunMapParams.getIgroupName(), lunMapParams.isForce());
	} 	
	
	/**
	 * A single pass-through to netappQuery.unmapLun, shared by the "unmapLun" and "unmap" routes.
	 */
	private void unmapLunInternal(String netappId, String volId, String lunPK,
			String iGroupName) {		
		netappQuery.unmapLun(netappId, volId, lunPK, iGroupName);
	}	
	
	/**
	 * Route for "action=unmap". It writes the audit line first and unmaps last, the reverse of the
	 * unmapLun route's order.
	 */
	@RequestMapping(method = RequestMethod.POST, 
			params = "action=unmap",
			value = "/{netappId}/volume/{volId}/lun/{lunPK}", 
			produces = "application/json;charset=UTF-8")
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	public void unmapLun2(@PathVariable String netappId, 
										@PathVariable String volId,
										@PathVariable String lunPK, 
										@RequestBody NetappVolumeLunMapParams lunMapParams
										) {
		assertVolumeEditPermission(netappId, volId);
		NodeVolumeLunDetailResource resource = 
				nodeVolumeLunDetailResourceAssembler.toResource(netappId, volId, lunPK);
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("POST", "Unmapped LUN " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
		unmapLunInternal(netappId, volId, lunPK,
				lunMapParams.getIgroupName());
	} 	
	
    /**
     * Creates a snapshot and replies 201. The body comes from a lookup by name, while the Location
     * header uses the id of the created snapshot.
     */
    private ResponseEntity<NodeVolumeSnapshotDetailResource> addSnapshotInternal (String netappId, String volId, 
    													NetappVolumeSnapshotCreateParams nodeVolumeSnapshot) {

    	// The name from the request body is both the creation argument and the key for the detail
    	// lookup that follows.
    	String snapName = nodeVolumeSnapshot.getName();
    	// Create the snapshot.
    	NetappSnapshot netappSnapshot = netappQuery.snapshotCreate(netappId, volId, snapName);
    	// For example, a snapshot named "daily" that comes back with id "42" is fetched by
    	// "daily", and its Location ends in "volume/v1/snapshot/42".
    	NodeVolumeSnapshotDetailResource resource = nodeVolumeSnapshotDetailResourceAssembler.toResource(netappId, volId, snapName);
    	HttpHeaders headers = new HttpHeaders();
        URI detail = WebMvcLinkBuilder.linkTo(NetappController.class).
        		slash(netappId).slash("volume").slash(volId).slash("snapshot").slash(netappSnapshot.getId()).
        		toUri();
        headers.setLocation(detail);
        return new ResponseEntity<NodeVolumeSnapshotDetailResource>(resource, headers, HttpStatus.CREATED); 	
    }
	
    /**
     * Adds a snapshot via POST to the snapshot collection, after the volume edit check.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volId}/snapshot", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVolumeSnapshotDetailResource> addSnapshot (@PathVariable String netappId, 
    													@PathVariable String volId, 
    													@RequestBody NetappVolumeSnapshotCreateParams nodeVolumeSnapshot) {

    	assertVolumeEditPermission(netappId, volId);  
    	Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        ResponseEntity<NodeVolumeSnapshotDetailResource> resource = addSnapshotInternal(netappId, volId, nodeVolumeSnapshot);
    	// The name is taken from the body of the built response, so this line runs only after
    	// creation and assembly have succeeded.
    	httpAuditLogger.logAuditMessage("POST", "Added snapshot " + resource.getBody().getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());    	                

        return resource; 	
    }
    
    /**
     * Same creation path as addSnapshot, reached as "action=createSnapshot" on the volume itself,
     * with different audit wording.
     */
    @RequestMapping(method = RequestMethod.POST,
    		params = "action=createSnapshot", 
    		value = "/{netappId}/volume/{volId}", 
    		produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVolumeSnapshotDetailResource> addSnapshotAsAction (@PathVariable String netappId, 
    													@PathVariable String volId, 
    													@RequestBody NetappVolumeSnapshotCreateParams nodeVolumeSnapshot) {

    	assertVolumeEditPermission(netappId, volId);  
    	Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        ResponseEntity<NodeVolumeSnapshotDetailResource> resource = addSnapshotInternal(netappId, volId, nodeVolumeSnapshot);
    	httpAuditLogger.logAuditMessage("POST", "Created snapshot " + resource.getBody().getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                    
    	
        return resource; 	
    }    
    
    /**
     * Lists a volume's snapshots. This read is gated by the edit permission, not the view
     * permission that guards the qtree and LUN listings.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volId}/snapshot", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeSnapshotsResource> getNodeVolumeSnapshots(@PathVariable String netappId, @PathVariable String volId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	        assertVolumeEditPermission(netappId, volId);
	        
	        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams); 
	        queryOptions.setFilters(filters);
	        queryOptions.setSorters(sort);
	        queryOptions.setEmbed(embed);                       
	        
			NodeVolumeSnapshotsResource resource = 
					nodeVolumeSnapshotsResourceAssembler.toResource(netappId,
							volId,
							queryOptions);
	        Netapp netapp = netappRegistar.read(netappId, null);
	        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
	        httpAuditLogger.logAuditMessage("GET", "Retrieved snapshots for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                   
	        

	        return new ResponseEntity<NodeVolumeSnapshotsResource>(resource, HttpStatus.OK);
	}	
    
    /**
     * Returns one snapshot. The path value may be a name or an id, and it is passed unchanged to
     * the assembler, again under the edit permission.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volId}/snapshot/{snapshotNameOrId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeSnapshotDetailResource> getNodeVolumeSnapshot(@PathVariable String netappId, @PathVariable String volId,
			@PathVariable String snapshotNameOrId) {
        assertVolumeEditPermission(netappId, volId);
        
		NodeVolumeSnapshotDetailResource resource = 
				nodeVolumeSnapshotDetailResourceAssembler.toResource(netappId,
						volId,
						snapshotNameOrId);
        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved snapshot " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                   
        
        return new ResponseEntity<NodeVolumeSnapshotDetailResource>(resource, HttpStatus.OK);
	}
    
    /**
     * Deletes a snapshot, replying 204. The detail is fetched first so its name can go into the
     * audit line before the snapshot is gone.
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/volume/{volId}/snapshot/{snapshotNameOrId}", produces = "application/json;charset=UTF-8")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void removeSnapshot (@PathVariable String netappId, @PathVariable String volId, @PathVariable String snapshotNameOrId) {
        assertVolumeEditPermission(netappId, volId); 
        NodeVolumeSnapshotDetailResource resource = 
				nodeVolumeSnapshotDetailResourceAssembler.toResource(netappId,
						volId,
						snapshotNameOrId);
        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("DELETE", "Deleted snapshot " + resource.getName() + " for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                           
        
    	netappQuery.snapshotDelete(netappId, volId, snapshotNameOrId);
    }	
    
    /**
     * Takes the volume offline, replying 204. The optional cifsDelayMinutes is passed to
     * netappQuery as given, including null when the parameter is absent.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}", produces = "application/json;charset=UTF-8", params = {"action=offline"})
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void offlineVolume (@PathVariable String netappId, @PathVariable String volumeUUID, 
    		@RequestParam(value = "cifsDelayMinutes", required = false) Integer cifsDelayMinutes) {
        assertVolumeActionPermission(netappId, volumeUUID);
        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volumeUUID);
        httpAuditLogger.logAuditMessage("POST", "Turned offline Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                                   
        
        // The second argument is passed as null, as in every netappQuery volume-state call in this
        // class.
        netappQuery.offlineVolume(netappId, null, volumeUUID, cifsDelayMinutes);
    }
    
    /**
     * Brings the volume online under the action permission. It writes the audit line before the
     * storage call.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}", produces = "application/json;charset=UTF-8", params = {"action=online"})
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void onlineVolume (@PathVariable String netappId, @PathVariable String volumeUUID) {
        assertVolumeActionPermission(netappId, volumeUUID);
        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volumeUUID);
        httpAuditLogger.logAuditMessage("POST", "Turned online Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());                          
        
    	netappQuery.onlineVolume(netappId, null, volumeUUID);
    }  
    
    /**
     * Destroys the volume, replying 204, under the edit permission. The optional force flag
     * reaches netappQuery as a Boolean and may be null.
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/volume/{volumeUUID}", produces = "application/json;charset=UTF-8")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void destroyVolume (@PathVariable String netappId, @PathVariable String volumeUUID,
    		@RequestParam(value = "force", required = false) Boolean force) {
        assertVolumeEditPermission(netappId, volumeUUID);
        Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volumeUUID);
        httpAuditLogger.logAuditMessage("DELETE", "Deleted Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());   
        
    	// The destroy call runs after the audit read, because the volume's name cannot be fetched
    	// once it is destroyed.
    	netappQuery.destroyVolume(netappId, null, volumeUUID, force);
    }  
    
    /**
     * Restricts the volume, taking the same optional CIFS delay as offlineVolume, passed through
     * unchanged.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}", produces = "application/json;charset=UTF-8", params = {"action=restrict"})
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void restrictVolume (@PathVariable String netappId, @PathVariable String volumeUUID,
    		@RequestParam(value = "cifsDelayMinutes", required = false) Integer cifsDelayMinutes) {
    	assertVolumeActionPermission(netappId, volumeUUID);
    	Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volumeUUID);
        httpAuditLogger.logAuditMessage("POST", "Restricted Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());  
        
    	netappQuery.restrictVolume(netappId, null, volumeUUID, cifsDelayMinutes);
    }  
    
    /**
     * Renames the volume. The rename runs before the audit lookup, so the audit line shows the
     * name as read after the change.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}", produces = "application/json;charset=UTF-8", params = {"action=rename"})
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void renameVolume (@PathVariable String netappId, @PathVariable String volumeUUID,
    		@RequestParam(value = "newName", required = false) String newName) {
    	assertVolumeActionPermission(netappId, volumeUUID);
    	
    	// newName is optional, and a missing value reaches netappQuery.renameVolume as null.
    	netappQuery.renameVolume(netappId, null, volumeUUID, newName);
    	Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volumeUUID);
        httpAuditLogger.logAuditMessage("POST", "Renamed Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());          
    	
    }       
    
    /**
     * Resizes the volume to newSize, passed as the raw string from the query. The audit read
     * follows the change.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}", produces = "application/json;charset=UTF-8", params = {"action=resize"})
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void resizeVolume (@PathVariable String netappId, @PathVariable String volumeUUID,
    		@RequestParam(value = "newSize", required = false) String newSize) {
    	assertVolumeActionPermission(netappId, volumeUUID);    	
    	netappQuery.resizeVolume(netappId, null, volumeUUID, newSize); 	
    	Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volumeUUID);
        httpAuditLogger.logAuditMessage("POST", "Resized Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());         	
    	
    }       
 
	/**
	 * Creates a volume, replying 201 with no Location header. Access is checked at node level with
	 * verifyAdminPermission, because the per-volume checks need an existing volume id to look up.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume", produces = "application/json;charset=UTF-8")
    public HttpEntity<NodeVolumeDetailResource> createVolume (@PathVariable String netappId, 
    		@RequestBody NetappVolumeCreateParams volumeCreateParams) {		
		netappRegistar.verifyAdminPermission(netappId);
		
		// The volume returned by netappQuery.createVolume goes straight into the detail assembler,
		// so the reply reflects what the storage layer created.
		NodeVolumeDetailResource resource = 
				nodeVolumeDetailResourceAssembler.toResource(netappId, 
						netappQuery.createVolume(netappId, null, volumeCreateParams), 
						false);
        Netapp netapp = netappRegistar.read(netappId, null);
        httpAuditLogger.logAuditMessage("POST", "Created Netapp volume " + resource.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());   		
		
        return new ResponseEntity<NodeVolumeDetailResource>(resource, HttpStatus.CREATED);	   
    }
	
	/**
	 * Modifies a volume under the node-level admin check rather than the per-volume checks, and
	 * returns the modified volume's detail with 200.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/volume/{volId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeDetailResource> modifyVolume (@PathVariable String netappId, @PathVariable String volId, 
    		@RequestBody NetappVolumeModifyParams volumeModifyParams) {
		netappRegistar.verifyAdminPermission(netappId);
		NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toResource(netappId, 
						netappQuery.modifyVolume(netappId, null, volId, volumeModifyParams), 
						false);
        Netapp netapp = netappRegistar.read(netappId, null);
        httpAuditLogger.logAuditMessage("PUT", "Updated Netapp volume " + resource.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());   		
		
	    return new ResponseEntity<NodeVolumeDetailResource>(resource, HttpStatus.OK);	    
	}	
	
	/**
	 * Returns volume space figures. It is a GET selected by "action=getSpaceInfo" and gated by the
	 * edit permission.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volId}", params = {"action=getSpaceInfo"},
			produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeSpaceInfoDetailResource> getSpaceInfo(@PathVariable String netappId, 
			@PathVariable String volId) {
		assertVolumeEditPermission(netappId, volId);
		
		NodeVolumeSpaceInfoDetailResource resource = 
				nodeVolumeSpaceInfoDetailResourceAssembler.toResourceFromVolume(netappId, null, volId);
		
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved space info for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());   		
        
        return new ResponseEntity<NodeVolumeSpaceInfoDetailResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Clones a volume using the body's parameters, replying 201 with the clone's detail. The audit
	 * line names the source volume, read by volumeUUID.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}", 
			params = {"action=cloneVolume"}, 
			produces = "application/json;charset=UTF-8")
	public HttpEntity<NodeVolumeDetailResource> cloneVolume(@PathVariable String netappId,
			@PathVariable String volumeUUID,
			@RequestBody NetappVolumeCloneParams volumeCloneParams) {
		assertVolumeActionPermission(netappId, volumeUUID);
		
		NodeVolumeDetailResource resource =
				nodeVolumeDetailResourceAssembler.toResource(netappId, 
						netappQuery.cloneVolume(netappId, null, volumeUUID, volumeCloneParams), 
						false);
		
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volumeUUID);
        httpAuditLogger.logAuditMessage("POST", "Cloned for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());   		
        
        return new ResponseEntity<NodeVolumeDetailResource> (resource, HttpStatus.CREATED);
	}
	
	/**
	 * Splits a cloned volume, replying 204. The audit line is written before
	 * netappQuery.splitCloneVolume is called.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeUUID}",
			params = {"action=splitCloneVolume"}, produces = "application/json;charset=UTF-8")
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	public void splitCloneVolumeAction(@PathVariable String netappId, @PathVariable String volumeUUID) {
		assertVolumeActionPermission(netappId, volumeUUID);
		Netapp netapp = netappRegistar.read(netappId, null);
        NetappVolume auditVolume = assertVolumeReadPermission(netappId, volumeUUID);
        httpAuditLogger.logAuditMessage("POST", "Split cloned volume for Netapp volume " + auditVolume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());           
        
        netappQuery.splitCloneVolume(netappId, null, volumeUUID);
	}
	
	
	/**
	 * Fetches the volume's permission summary and checks it against the default view permission,
	 * then returns the summary so callers can reuse it for names or detail.
	 */
	public NetappVolume assertVolumeReadPermission(String netappId, String volId) {
        NetappVolume volume = netappQuery.getVolumePermissionSummaryById(netappId, volId);
        rbac.assertPermission(volume, netappId, NetappRbac.PERM_DEFAULT_VIEW);
        return volume;
	}
	
	/**
	 * Same lookup as the read check, but tested against the default edit permission. It guards
	 * every LUN and snapshot change as well as the snapshot reads.
	 */
	public NetappVolume assertVolumeEditPermission(String netappId, String volId) {
        NetappVolume volume = netappQuery.getVolumePermissionSummaryById(netappId, volId);
        rbac.assertPermission(volume, netappId, NetappRbac.PERM_DEFAULT_EDIT);
        return volume;
	}
	
	/**
	 * Applies exactly the check of assertVolumeEditPermission, also with PERM_DEFAULT_EDIT. It is
	 * the gate for the volume state actions: offline, online, restrict, rename, resize, clone and
	 * split.
	 */
	public NetappVolume assertVolumeActionPermission(String netappId, String volId) {
        NetappVolume volume = netappQuery.getVolumePermissionSummaryById(netappId, volId);
        rbac.assertPermission(volume, netappId, NetappRbac.PERM_DEFAULT_EDIT);
        return volume;
	}

}
