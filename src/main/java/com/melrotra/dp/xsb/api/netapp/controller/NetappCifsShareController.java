/*
 * Serves REST endpoints that list, read, create, modify and delete CIFS shares on a storage node.
 * Each operation can be scoped to the node alone, to a volume, to a vserver, or to a vserver and a
 * volume. Every handler follows the same sequence: a permission check through NetappRbac, then the
 * work through one of the two resource assemblers or through NetappQuery, then lookups of the
 * node, vserver and volume whose names go into an audit entry tied to the session id. Scope
 * reaches the assemblers positionally as vserverId and volumeId, with null meaning that level is
 * absent from the path. The only state held here is the injected collaborators plus one message
 * bundle.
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
import com.melrotra.dp.xsb.api.netapp.resource.NodeCifsShareDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeCifsShareDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeCifsSharesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeCifsSharesResourceAssembler;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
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
public class NetappCifsShareController {
	
	
	/**
	 * Builds single-share resources. toResource reads one share, createResource adds one and
	 * modifyResource changes one, each taking the node, vserver and volume ids in that order, with
	 * null where the path has no such level.
	 */
	@Autowired
	private NodeCifsShareDetailResourceAssembler nodeCifsShareDetailResourceAssembler;

	/**
	 * Builds share collections from the node, vserver and volume ids plus the query options that
	 * each list handler assembles from the request.
	 */
	@Autowired
	private NodeCifsSharesResourceAssembler nodeCifsSharesResourceAssembler;

	/**
	 * Used in this controller only through read(netappId, null), which fetches the node whose name
	 * is written into each audit entry.
	 */
	@Autowired
	private NetappRegistar netappRegistar;	
	
	/**
	 * Resolves vserver and volume names for audit entries. It also checks that a share exists
	 * within a volume and performs every delete issued by this controller.
	 */
	@Autowired
	private NetappQuery netappQuery;	
	
	/**
	 * Permission gate called first in every handler. The vserver form takes vserverId before
	 * netappId, while the volume form takes netappId before volumeId, so arguments must not be
	 * copied between the two.
	 */
	@Autowired	
	private NetappRbac rbac;
	
	/**
	 * Takes the HTTP verb, a readable line of text and the session id for each operation that gets
	 * past its main call.
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	/**
	 * Supplies the session id that is attached to every audit entry.
	 */
	@Autowired
	private SecurityHelper securityHelper;
	
	/**
	 * Message Bundle
	 */
	private OperationMessages om = new OperationMessages();
	
	/**
	 * NODE/CIFSSHARE
	 */   
	
    @RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/cifsshare" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsSharesResource> getCifsShares1(@PathVariable String netappId,
    								@RequestParam(value = "filter", required = false) Filters filters,
    								@RequestParam(value = "sort", required = false) Sorters sort,
    								@RequestParam(value = "embed", required = false) Embed embed,
    								@RequestParam(required=false) Map<String, Object> requestParams) {

    	// Runs before anything is read, so when the check throws, no share data is assembled or
    	// returned.
    	rbac.assertPermissionByNetappId(netappId, "netapp.view");
		// Spring binds an unnamed Map parameter to every query parameter, so the raw filter, sort
		// and embed strings arrive in this map as well. The three setters below then hand over the
		// converted objects.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
    	// The two nulls mean no vserver and no volume, so the list covers the whole node. The
    	// volume and vserver list handlers make the same call with their ids in the second and
    	// third slots.
    	NodeCifsSharesResource rootNode = nodeCifsSharesResourceAssembler.toResource(netappId, null, null, queryOptions);  
       	// The node is read after the resource is built and only for its name. If this read throws,
       	// the list already built is never returned.
       	Netapp netapp = netappRegistar.read(netappId, null);
   		// The only handler that formats its audit text through the message bundle. MessageFormat
   		// fills the pattern's placeholders with the fixed phrase first and the node name second.
   		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "cif shares for Netapp node ", netapp.getName()), securityHelper.getSessionId());         
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }
	
    /**
     * Shares its method name with the volume-scoped handler further down. Java tells the two apart
     * by their parameter lists, and Spring tells them apart by path.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> getCifsShare7m(@PathVariable String netappId,
    																	@PathVariable String shareName) {

    	rbac.assertPermissionByNetappId(netappId, "netapp.view");
    	// With both scope slots null, the share is looked up by name across the whole node.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.toResource(netappId, null, null, shareName);
		
       	Netapp netapp = netappRegistar.read(netappId, null);
   		// The audit text takes the share name from the returned resource rather than from the path
   		// value.
   		httpAuditLogger.logAuditMessage("GET", "Retrieved Cif share "+rootNode.getName()+" for Netapp node "+netapp.getName() , securityHelper.getSessionId());         

    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }	
	
	/**
	 *  VOLUME/VOLUMEID/CIFSSHARE
	 */   
	
    @RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/volume/{volumeId}/cifsshare" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsSharesResource> getCifsShares7m(@PathVariable String netappId,
    																  @PathVariable String volumeId,
    								  							      @RequestParam(value = "filter", required = false) Filters filters,
    															      @RequestParam(value = "sort", required = false) Sorters sort,
    															      @RequestParam(value = "embed", required = false) Embed embed,
    			                                                      @RequestParam(required=false) Map<String, Object> requestParams) {

    	// Volume-scoped routes pass the NetappRbac view constant, whereas the node and vserver
    	// routes pass a literal permission string.
    	rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
    	// Example: GET /n1/volume/v7/cifsshare reaches this line as toResource("n1", null, "v7",
    	// options), so only shares of volume v7 on node n1 are listed.
    	NodeCifsSharesResource rootNode = nodeCifsSharesResourceAssembler.toResource(netappId, null, volumeId, queryOptions);  
     
      	Netapp netapp = netappRegistar.read(netappId, null);
      	// With no vserver in the path, the volume is resolved by node id and volume id alone. The
      	// routes that name a vserver use getVolumeByVserverId instead.
      	NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
  		httpAuditLogger.logAuditMessage("GET", "Retrieved Cif shares for volume "+volume.getName()+" for Netapp node "+netapp.getName() , securityHelper.getSessionId());         
    	
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }    

    @RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/volume/{volumeId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> getCifsShare7m(@PathVariable String netappId,
    																	  @PathVariable String volumeId,
    																	  @PathVariable String shareName) {

    	rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);
    	// The vserver slot is null and the volume slot is set, so the named share is looked up
    	// among that volume's shares.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.toResource(netappId, null, volumeId, shareName);

    	Netapp netapp = netappRegistar.read(netappId, null);
      	// This volume lookup serves only the audit text. It runs after the share has been read, so
      	// if it fails, the request fails even though the share was found.
      	NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
  		httpAuditLogger.logAuditMessage("GET", "Retrieved Cif share "+rootNode.getName()+" for volume "+volume.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());         
    		
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }   	
	

	/**
	 *  VSERVER/VSERVERID/CIFSSHARE
	 */   
	
    @RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/vserver/{vserverId}/cifsshare" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsSharesResource> getCifsShares2(@PathVariable String netappId,
    																   @PathVariable String vserverId,
    								  							       @RequestParam(value = "filter", required = false) Filters filters,
    															       @RequestParam(value = "sort", required = false) Sorters sort,
    															       @RequestParam(value = "embed", required = false) Embed embed,
    			                                                       @RequestParam(required=false) Map<String, Object> requestParams) {

    	// This is the vserver form of the check, with vserverId passed before netappId.
    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
    	// Example: GET /n1/vserver/s2/cifsshare becomes toResource("n1", "s2", null, options),
    	// which lists every share under vserver s2.
    	NodeCifsSharesResource rootNode = nodeCifsSharesResourceAssembler.toResource(netappId, vserverId, null, queryOptions);  
     
      	Netapp netapp = netappRegistar.read(netappId, null);
      	// Resolved only to put the vserver's name into the audit entry.
      	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
  		httpAuditLogger.logAuditMessage("GET", "Retrieved Cif shares for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());         
    		
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }    

    @RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/vserver/{vserverId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> getCifsShare(@PathVariable String netappId,
    																	   @PathVariable String vserverId,
    																	   @PathVariable String shareName) {

    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
    	// The vserver slot is set and the volume slot is null, so the share is found by name
    	// within the vserver.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.toResource(netappId, vserverId, null, shareName);

      	Netapp netapp = netappRegistar.read(netappId, null);
      	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
 			
		// The share name again comes from the assembled resource, which means the lookup must have
		// succeeded before anything is logged.
		httpAuditLogger.logAuditMessage("GET", "Retrieved Cif shares "+rootNode.getName()+"for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());         
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }       
    
    
	/**
	 *  VSERVER/VSERVERID/Volume/{volumeId}/CIFSSHARE
	 */   
	
    @RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/vserver/{vserverId}/volume/{volumeId}/cifsshare" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsSharesResource> getCifsShares3(@PathVariable String netappId,
    																   @PathVariable String vserverId,
    																   @PathVariable String volumeId,
    								  							      	   @RequestParam(value = "filter", required = false) Filters filters,
    															       @RequestParam(value = "sort", required = false) Sorters sort,
    															       @RequestParam(value = "embed", required = false) Embed embed,
    			                                                       @RequestParam(required=false) Map<String, Object> requestParams) {

    	// Every vserver route, including those that also name a volume, checks permission at
    	// vserver level. The volume id takes no part in the check.
    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
    	// All three scope ids are filled, which narrows the list to shares of one volume inside
    	// one vserver.
    	NodeCifsSharesResource rootNode = nodeCifsSharesResourceAssembler.toResource(netappId, vserverId, volumeId, queryOptions);  
     
   		Netapp netapp = netappRegistar.read(netappId, null);
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	// Resolved through the vserver, unlike the volume-only routes, which call getVolumeById.
    	NetappVolume volume = netappQuery.getVolumeByVserverId(netappId, vserverId, volumeId);
    			
		httpAuditLogger.logAuditMessage("GET", "Retrieved Cif shares for volume "+volume.getName()+"for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());         
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }    

    @RequestMapping(method = RequestMethod.GET, value = { "/{netappId}/vserver/{vserverId}/volume/{volumeId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> getCifsShare(@PathVariable String netappId,
    																	   @PathVariable String vserverId,
    																	   @PathVariable String volumeId,
    																	   @PathVariable String shareName) {

    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
    	// The fullest scope: node, vserver, volume and share name are all passed to the assembler.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.toResource(netappId, vserverId, volumeId, shareName);

   		Netapp netapp = netappRegistar.read(netappId, null);
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	NetappVolume volume = netappQuery.getVolumeByVserverId(netappId, vserverId, volumeId);
    			
		// The node, the vserver and the volume are all fetched before this line, only so that
		// their names can go into the message.
		httpAuditLogger.logAuditMessage("GET", "Retrieved Cif share "+rootNode.getName()+" for volume "+volume.getName()+"for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }       
    
	
	
	
	
	/*  create operations
	 */
    @RequestMapping(method = RequestMethod.POST, value = { "/{netappId}/vserver/{vserverId}/volume/{volumeId}/cifsshare" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> createCifsShare1(@PathVariable String netappId,
    																			    @PathVariable String vserverId,
    																			    @PathVariable String volumeId,
    																			    @RequestBody NetappCifsShareCreate create) {

    	// Create and modify routes differ from the reads in the permission string they check, not
    	// in the level the check is made at.
    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
    	// The four-argument createResource carries the volume id from the path. The request body
    	// supplies the share's settings.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.createResource(netappId, vserverId, volumeId, create);

      	// These lookups run after the share has been created. If one of them throws, the client
      	// receives an error even though the share now exists.
      	Netapp netapp = netappRegistar.read(netappId, null);
      	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	NetappVolume volume = netappQuery.getVolumeByVserverId(netappId, vserverId, volumeId);
    			
		httpAuditLogger.logAuditMessage("POST", "Created Cif share "+rootNode.getName()+" for volume "+volume.getName()+"for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 
    	// Creation answers 200 with the new share's detail rather than 201.
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }      

    @RequestMapping(method = RequestMethod.POST, value = { "/{netappId}/vserver/{vserverId}/cifsshare" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> createCifsShare2(@PathVariable String netappId,
    																		  @PathVariable String vserverId,
    																		  @RequestBody NetappCifsShareCreate create) {

    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
    	// The three-argument createResource takes the node, the vserver and the body, with no
    	// volume slot. The node-level create below uses the same form with null as the vserver.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.createResource(netappId, vserverId, create);
    	
       	Netapp netapp = netappRegistar.read(netappId, null);
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
 		
		// Only the vserver and node names are looked up, because this route names no volume.
		httpAuditLogger.logAuditMessage("POST", "Created Cif share "+rootNode.getName()+" for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 
        return new ResponseEntity(rootNode, HttpStatus.OK);

    }       

    @RequestMapping(method = RequestMethod.POST, value = { "/{netappId}/volume/{volumeId}/cifsshare" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> createCifsShare7m1(@PathVariable String netappId,
    																		  @PathVariable String volumeId,
    																		  @RequestBody NetappCifsShareCreate create) {

    	// The edit check at volume level uses the NetappRbac edit constant, matching the view
    	// constant used by the volume reads.
    	rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_EDIT);
    	// The four-argument form with a null vserver, so the volume alone places the new share.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.createResource(netappId, null, volumeId, create);
  
    	Netapp netapp = netappRegistar.read(netappId, null);
    	NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
    				
		httpAuditLogger.logAuditMessage("POST", "Created Cif share " +rootNode.getName()+" for volume "+volume.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 

        return new ResponseEntity(rootNode, HttpStatus.OK);

    }    
    
    @RequestMapping(method = RequestMethod.POST, value = { "/{netappId}/cifsshare" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> createCifsShare7m2(@PathVariable String netappId,
    																			@RequestBody NetappCifsShareCreate create) {

    	// A node-level edit check, since this route names neither a vserver nor a volume.
    	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
    	// A null vserver in the three-argument form leaves the node as the only scope for the new
    	// share.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.createResource(netappId, null, create);

    	Netapp netapp = netappRegistar.read(netappId, null);
 
		httpAuditLogger.logAuditMessage("POST", "Created Cif share " +rootNode.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 
        return new ResponseEntity(rootNode, HttpStatus.OK);

    }    
    
    
	/**
	 *  Modify
	 */    
    @RequestMapping(method = RequestMethod.PUT, value = { "/{netappId}/vserver/{vserverId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> modifyCifsShare1(@PathVariable String netappId,
    																	   	   @PathVariable String vserverId,
    																	   	   @PathVariable String shareName,
    																	   	   @RequestBody NetappCifsShareCreate modify) {

    	// Modify routes use the same edit permission as create.
    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
    	// The volume slot is null, so the share is found by name under the vserver and the body's
    	// values are applied to it. The body uses the same type as create.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.modifyResource(netappId, vserverId, null, shareName, modify);

    	Netapp netapp = netappRegistar.read(netappId, null);
      	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
  			
		httpAuditLogger.logAuditMessage("PUT", "Updated Cif share "+rootNode.getName()+" for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }        
    
    /**
     * The same as the vserver modify above, but with the volume id passed in the third slot.
     */
    @RequestMapping(method = RequestMethod.PUT, value = { "/{netappId}/vserver/{vserverId}/volume/{volumeId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> modifyCifsShare2(@PathVariable String netappId,
    																	   	   @PathVariable String vserverId,
    																	   	   @PathVariable String volumeId,
    																	   	   @PathVariable String shareName,
    																	   	   @RequestBody NetappCifsShareCreate modify) {

    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
    	// Passing the volume id narrows where the named share is searched for before it is
    	// changed.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.modifyResource(netappId, vserverId, volumeId, shareName, modify);
	
       	Netapp netapp = netappRegistar.read(netappId, null);
      	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
      	NetappVolume volume = netappQuery.getVolumeByVserverId(netappId, vserverId, volumeId);
  			
		httpAuditLogger.logAuditMessage("PUT", "Updated Cif share "+rootNode.getName()+" for volume "+volume.getName()+"for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    }         
    
      
    @RequestMapping(method = RequestMethod.PUT, value = { "/{netappId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> modifyCifsShare7m1(@PathVariable String netappId,
    																	    @PathVariable String shareName,
    																	    @RequestBody NetappCifsShareCreate modify) {

    	rbac.assertPermissionByNetappId(netappId, "netapp.edit");
    	// Both scope slots are null, so the share is found by name across the node before being
    	// changed.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.modifyResource(netappId, null, null, shareName, modify);
   
       	Netapp netapp = netappRegistar.read(netappId, null);
 			
		httpAuditLogger.logAuditMessage("PUT", "Updated Cif share "+rootNode.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    } 
    
    @RequestMapping(method = RequestMethod.PUT, value = { "/{netappId}/volume/{volumeId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    public ResponseEntity<NodeCifsShareDetailResource> modifyCifsShare7m2(@PathVariable String netappId,
    																		  	@PathVariable String volumeId,
    																		  	@PathVariable String shareName,
    																		  	@RequestBody NetappCifsShareCreate modify) {

    	rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_EDIT);
    	// The share is looked up in the volume first, so a share elsewhere on the node is not found
    	// and not modified.
    	netappQuery.getCifsShare(netappId, null, volumeId, shareName);
    	// The same null-vserver, volume-scoped arguments as the lookup above are passed to
    	// modifyResource.
    	NodeCifsShareDetailResource rootNode = nodeCifsShareDetailResourceAssembler.modifyResource(netappId, null, volumeId, shareName, modify);

       	Netapp netapp = netappRegistar.read(netappId, null);
       	// Fetched after the change only for its name. A failure here reports an error after the
       	// share has already been modified.
       	NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
    				
		httpAuditLogger.logAuditMessage("PUT", "Updated Cif share "+rootNode.getName()+" for volume "+volume.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 
		       	
    	return new ResponseEntity(rootNode, HttpStatus.OK);

    } 
    
	/**
	 *  DELETE
	 */    
    
    @RequestMapping(method = RequestMethod.DELETE, value = { "/{netappId}/vserver/{vserverId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    @ResponseStatus( HttpStatus.NO_CONTENT )
    public void deleteCifsShare1(@PathVariable String netappId,
    					       		       @PathVariable String vserverId,
    					       		       @PathVariable String shareName) {

    	// Delete routes check permission, then write the audit entry, then delete. The delete
    	// itself goes through NetappQuery, not through the assembler.
    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
 				       	
     	Netapp netapp = netappRegistar.read(netappId, null);
     	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
  			
		// The audit entry is written before the delete runs. A delete that throws therefore still
		// leaves a "Deleted" entry, while the client receives the error.
		httpAuditLogger.logAuditMessage("DELETE", "Deleted Cif share "+shareName+" for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());          	

    	// If this returns normally, the method ends and Spring answers 204 with an empty body, as
    	// set by @ResponseStatus.
    	netappQuery.deleteCifsShare(netappId, vserverId, shareName);

    }      
    
    @RequestMapping(method = RequestMethod.DELETE, value = { "/{netappId}/vserver/{vserverId}/volume/{volumeId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    @ResponseStatus( HttpStatus.NO_CONTENT )
    public void deleteCifsShare2(@PathVariable String netappId,
    					       		       @PathVariable String vserverId,
    					       			   @PathVariable String volumeId,
    					       		       @PathVariable String shareName) {

    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
 				       	
    	Netapp netapp = netappRegistar.read(netappId, null);
     	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
  			
		httpAuditLogger.logAuditMessage("DELETE", "Deleted Cif share "+shareName+" for Vserver "+vserver.getName()+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());          	

		// The same three-argument delete call as the vserver route above.
		netappQuery.deleteCifsShare(netappId, vserverId, shareName);

    }      
    

    
    @RequestMapping(method = RequestMethod.DELETE, value = { "/{netappId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    @ResponseStatus( HttpStatus.NO_CONTENT )
    public void deleteCifsShare7m1(@PathVariable String netappId,
    					        @PathVariable String shareName) {

    	rbac.assertPermissionByNetappId(netappId, "netapp.edit");

    	// The node is read only for the audit text, but it is read before the delete, so an
    	// unknown node id stops the request here.
    	Netapp netapp = netappRegistar.read(netappId, null);
 
		httpAuditLogger.logAuditMessage("DELETE", "Deleted Cif share "+shareName+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 

    	// A null vserver removes the share by name at node level.
    	netappQuery.deleteCifsShare(netappId, null, shareName);

    }        

    @RequestMapping(method = RequestMethod.DELETE, value = { "/{netappId}/volume/{volumeId}/cifsshare/{shareName}" }, produces = { "application/json;charset=UTF-8" })
    @ResponseStatus( HttpStatus.NO_CONTENT )
    public void deleteCifsShare7m2(@PathVariable String netappId,
    					        @PathVariable String volumeId,
                                    @PathVariable String shareName) {

    	rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_EDIT);
    	// The share is looked up in the volume first, so a share elsewhere on the node is not found
    	// and not deleted.
    	netappQuery.getCifsShare(netappId, null, volumeId, shareName);

       	Netapp netapp = netappRegistar.read(netappId, null);

		// Only the node name appears in this entry; the volume is checked for the share but not
		// looked up for its name.
		httpAuditLogger.logAuditMessage("DELETE", "Deleted Cif share "+shareName+" for Netapp node"+netapp.getName() , securityHelper.getSessionId());                 

		// The delete is issued at node scope with a null vserver. Its volume scoping comes only
		// from the existence check above, so that check must stay ahead of this call.
		netappQuery.deleteCifsShare(netappId, null, shareName);
    	
    }  
}
