package com.melrotra.dp.xsb.api.netapp.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappContent;
import com.melrotra.dp.xsb.api.netapp.domain.NetappIGroupCreateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappIGroupDelParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappIGroupInitiatorParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappIGroupUpdateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.domain.NetappStorageExistsInPolicyException;
import com.melrotra.dp.xsb.api.netapp.resource.NodeContentsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeContentsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeIGroupDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeIGroupDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeIGroupsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeIGroupsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 *  Spring MVC Controller for REST API operations which can be performed for Netapp Storage
 *  
 */

@Controller
public class NetappController {

	/**
	 * Used only by the policy check, to log each policy reference found.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NetappController.class);
	
	/**
	 * These are keys read from the policy spec JSON and the storage profile spec in
	 * checkAssociatedPolicy. Changing any of them changes which references are detected.
	 */
	public static final String STORAGEWORKFLOW = "storageworkflow"; 
	public static final String STORAGETYPE = "type";
	public static final String STORAGEPROFILE = "/storageprofile";
	public static final String STORAGEPROFILEID = "id";	
	public static final String SOURCE = "source";
	public static final String HREF = "href";
	public static final String RECOVERY = "recovery";
	public static final String NETAPP ="netapp";
	
	/**
	 * This is the href prefix that the policy check matches node references against.
	 */
	public static final String APINETAPP = "/api/netapp";
	
	public static final String SUBPOLICY = "subpolicy";
	public static final String SPEC = "spec";
	public static final String DESTINATION = "destination";
	public static final String TARGET = "target";
    
    @Autowired
    private NetappRegistar netappRegistar;
    
    @Autowired
    private NetappQuery netappQuery;
    
    @Autowired
    private NodesResourceAssembler nodesResourceAssembler;  
    
    @Autowired
    private NodeDetailResourceAssembler nodeDetailResourceAssembler;
    
    @Autowired
    private NodeIGroupsResourceAssembler nodeIGroupsResourceAssembler;
    
    @Autowired
    private NodeIGroupDetailResourceAssembler nodeIGroupDetailResourceAssembler;
    
    @Autowired
    private NodeContentsResourceAssembler nodeContentsResourceAssembler;
    
    @Autowired
    private NetappProviderHelper netappProviderHelper;
    
    @Autowired
    private NetappRbac rbac;
    
    @Autowired
    private HttpAuditLogger httpAuditLogger;
    
    @Autowired
    private SecurityHelper securityHelper;
    
    @Autowired
    private EndeavourPolicyDAO policyDAO;

    @Autowired
    private StorageProfileDAO storageProfileDAO;
    
    /**
     * These are message templates for MessageFormat. The arguments passed fill their placeholders
     * in order, for example the resource kind first and then the node name.
     */
    private OperationMessages om = new OperationMessages();    
    
    /**
     *  POST /api/netapp
     *  @param netapp - the details of the netapp which will be registered with the XSB service
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeDetailResource> registerNetapp(@RequestBody @Valid Netapp netapp) {
        
        // The registrar returns the stored Netapp. Its id is needed to build the Location header
        // below.
        Netapp netappAdded = netappRegistar.create(netapp);
                        
        NodeDetailResource resource = nodeDetailResourceAssembler.toResource(netappAdded);        
        HttpHeaders headers = new HttpHeaders();
        
        /**
         * Set the URL which can be used to query details of the newly created Netapp
         */
        
        headers.setLocation(linkTo(NetappController.class).slash(netappAdded.getId()).toUri());
        
        httpAuditLogger.logAuditMessage("POST",
                     MessageFormat.format(om.CREATED_RESOURCE, "Netapp node", netappAdded.getName()),
                     securityHelper.getSessionId());
        
        // ResponseEntity is built raw here with body, headers and status, which is why the
        // unchecked warning has to be suppressed.
        @SuppressWarnings("unchecked")
        HttpEntity<NodeDetailResource> body = new ResponseEntity(resource, headers, HttpStatus.CREATED);
        
        return body;
    }

    /**
     *  GET /api/netapp/{netappId}
     *  @param netappId - the primary key of the netapp to be retrieved
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{netappId}", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeDetailResource> getNetapp(@PathVariable String netappId) {

    	// The node is read before the permission check because rbac decides against the loaded
    	// Netapp object. A lookup failure therefore surfaces before any authorization error.
    	Netapp netapp = netappRegistar.read(netappId, null);
    	NodeDetailResource resource = null;
    	
    	// Full view is checked first, so a caller holding both permissions gets the complete
    	// resource. Limited view falls back to the reduced resource, and holding neither
    	// permission is rejected.
    	if (rbac.hasPermission(netapp, "netapp.view")) {
	        resource = nodeDetailResourceAssembler.toResource(netapp);
    	} else if (rbac.hasPermission(netapp, "system.limitedview")) {
    		resource = nodeDetailResourceAssembler.toLimitedResource(netapp);
    	} else {
    		throw new XSBAuthorizationException();
    	}
        
        httpAuditLogger.logAuditMessage("GET",
                MessageFormat.format(om.RETRIEVED_RESOURCE, "Netapp node", netapp.getName()),
                securityHelper.getSessionId());        

        return new ResponseEntity<NodeDetailResource>(resource, HttpStatus.OK);
    }

    /**
     *  GET /api/netapp
     * @param filters - the filters which are used to determine which Netapps to retrieve
     * @param sort - any sort properties which should be applied
     * @param embed - the embed option applied to the query
     * @param requestParams - any additional request parameters coming from the request
     */
    @RequestMapping(method = RequestMethod.GET, value = "/", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodesResource> getNetapps(@RequestParam(value = "filter", required = false) Filters filters,
                                                @RequestParam(value = "sort", required = false) Sorters sort,
                                                @RequestParam(value = "embed", required = false) Embed embed,  
                                                @RequestParam(required=false) Map<String, Object> requestParams) {

    	// All request parameters seed the options. The typed filter, sort and embed values are
    	// then set explicitly on top of them.
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);
                
        /*
         * Retrieve the netapps for the site taken from the query options
         */
        List<Netapp> netapps = netappRegistar.listAllBySite(netappProviderHelper.getSiteIdFromQueryOptions(queryOptions), null);      
        
        // Netapps are kept if the caller has either permission. The assembler then builds the list
        // only from what survives this filter.
        NodesResource resource = nodesResourceAssembler.toResource(rbac.filterNetapps(netapps, 
        																								 new String[] { "netapp.view", "system.limitedview" }), 
        																										 																								   queryOptions);
    	
        
        httpAuditLogger.logAuditMessage("GET",
                MessageFormat.format(om.RETRIEVED_ALL, "Netapps nodes"),
                securityHelper.getSessionId());
                
        return new ResponseEntity<NodesResource>(resource, HttpStatus.OK);
    }


    /**
     *  PUT /api/netapp/{id}
     *
     * @param id - the id of the netapp to update
     * @param upgradeIdentity - optional flag passed on to the update
     * @return the updated Netapp
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{id}", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeDetailResource> updateNetapp(@RequestBody @Valid Netapp netapp, @PathVariable String id, @RequestParam(value = "upgradeIdentity", required = false) Boolean upgradeIdentity) {

    	// upgradeIdentity is null when the query parameter is omitted, and it is passed to the
    	// registrar unchanged.
    	Netapp netappUpdated = netappRegistar.update(netapp,id,upgradeIdentity);
    	NodeDetailResource resource = nodeDetailResourceAssembler.toResource(netappUpdated);
    	
    	// The audit name comes from the request body, not from the object returned by the update.
    	httpAuditLogger.logAuditMessage("PUT",MessageFormat.format(om.UPDATED_RESOURCE, "Netapp node", netapp.getName()),securityHelper.getSessionId());
    	
    	return new ResponseEntity<NodeDetailResource>(resource, HttpStatus.OK);
    }


    /**
     * DELETE /api/netapp/{id}
     *
     * @param id
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{id}", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void unregisterNetapp(@PathVariable String id){

    	Netapp netapp = netappRegistar.read(id);

    	httpAuditLogger.logAuditMessage("DELETE",MessageFormat.format(om.DELETED_RESOURCE, "Netapp node", netapp.getName()),securityHelper.getSessionId());

        // This check must run before the delete. It throws NetappStorageExistsInPolicyException
        // when any policy still refers to this node, which leaves the registration in place.
        checkAssociatedPolicy(id,netapp.getName());
        
        //If check for associated policies succeeds then delete
    	netappRegistar.delete(id);
    }
    
    /**
     * Function used to check whether the NetApp object being deleted is associated to any policy
     * If found an exception is thrown
     * 
     */
    private void checkAssociatedPolicy(String id,String name) {

        // With no id there is nothing to match against, so the check returns and the delete is
        // allowed to proceed.
        if (id == null)
        return;
        
        // Both forms are needed for the match rule below. The bare path catches an href that names
        // the node itself. The slash-terminated path catches hrefs to objects beneath it without
        // also matching a longer id that starts with the same digits.
        String netappId = APINETAPP + "/" + id;
        String netappIdPath = APINETAPP + "/" + id + "/";
        Boolean found = false;
        String policyName = "";
        String str = "";
        
        // Every stored policy is loaded and scanned on each delete. The cost grows with the total
        // number of policies, not just those tied to this node.
        List<EndeavourPolicyDTO> policies = policyDAO.listAll();
        for (EndeavourPolicyDTO policy : policies) {
            
            //skip recovery policies which have the first flag bit set
            if (policy.getType().equalsIgnoreCase(RECOVERY) && ((policy.getFlags() & 0x01)!=0)) continue;
            
            //skip policies without a spec
            if (policy.getSpecStr() == null) continue;
            
            // A failure while parsing or casting one policy's spec is caught here. That policy
            // counts as not referencing the node, and the scan moves on to the next one.
            try {
                Map<String, Object> spec = 
                    new ObjectMapper().readValue(policy.getSpecStr(), Map.class);
                // The "source" entry is expected to be a list of maps, each of which may carry an
                // href. Null entries and entries without an href are skipped below.
                List<Object> sources = (List<Object>)spec.get(SOURCE);
                
                //if this policy has source node as the Netapp node 
                //then check if it exists
                if (sources != null) {
                    for (Object source : sources) {
                        Map<String, Object> s = (Map<String, Object>)source;
                        if (s == null) continue;
                        if (s.get(HREF) == null) continue;
                        
                        String href = (String) s.get(HREF);
                        if (href != null) {
                            // A source matches when its href holds "/api/netapp/{id}/" anywhere or
                            // ends with "/api/netapp/{id}". For id 42 this matches
                            // "/api/netapp/42" and "/api/netapp/42/vserver/7" but not
                            // "/api/netapp/420", because the trailing slash or end-of-string rule
                            // stops prefix collisions between ids.
                            if ( href.contains(netappIdPath) || href.endsWith(netappId)) {
                                found = true;
                                policyName = policy.getName();
                                str = "NetApp storage " + name + "(" + id + ") exists in policy (" +
                                        policyName + ") source.";
                                logger.info(str);
                                // This break leaves only the source loop. The outer policy loop
                                // keeps scanning, so found stays true and policyName is
                                // overwritten by each later match.
                                break;
                            }
                        }
                    }
                }
                
                //for this policy check the netapp storage profiles of its workflows for subpolicy destinations on this node
                List<Object> workFlows = (List<Object>)spec.get(STORAGEWORKFLOW);
                if (workFlows != null) {
                    for (Object workFlow : workFlows) {
                        Map<String, Object> s = (Map<String, Object>)workFlow;
                        
                        // Only workflows whose type is "netapp", compared ignoring case, are
                        // followed into their storage profiles. Other storage types never block
                        // the delete.
                        String storageType = (String)s.get(STORAGETYPE);
                        if(storageType != null && storageType.equalsIgnoreCase(NETAPP)) {
                            String storageProfileId = (String)s.get(STORAGEPROFILEID);
                                if (storageProfileId != null) {
                                    // A non-numeric profile id, or a profile whose spec lacks the
                                    // expected structure, lands in the catch below. Only that
                                    // workflow is skipped; the rest of the policy's spec was
                                    // already checked or is checked next.
                                    try {
                                    	Long profileId = Long.parseLong(storageProfileId);
                                    	// The storage profile is read once per matching workflow.
                                    	// A policy with several netapp workflows causes several
                                    	// DAO reads.
                                    	StorageProfileDTO dto = storageProfileDAO.read(profileId);
                                    	Map<String, Object> sp = dto.getSpec();
                                        List<Map<String,Object>> subPolicies = (List<Map<String,Object>>)sp.get(SUBPOLICY);
                                        if(subPolicies.size() > 0) {
                                            for(Map<String,Object> subPolicy: subPolicies) {
                                                // The path followed is
                                                // subpolicy[].spec.destination.target.href. A
                                                // missing level at any point skips that subpolicy
                                                // without error.
                                                Map<String,Object> subPolicySpec = (Map<String,Object>) subPolicy.get(SPEC);
                                                if ( subPolicySpec != null) {
                                                    Map<String,Object> dest = (Map<String,Object>) subPolicySpec.get(DESTINATION);
                                                    if (dest != null) {
                                                        Map<String,Object> target = (Map<String,Object>) dest.get(TARGET);
                                                        if (target != null) {
                                                            String href = (String) target.get(HREF);
                                                            if (href != null) {
                                                                if ( href.contains(netappIdPath) || href.endsWith(netappId)) {
                                                                    found = true;
                                                                    policyName = policy.getName();
                                                                    str = "NetApp storage " + name + "(" + id + ") exists in policy (" +
                                                                            policyName + ") destination.";
                                                                    logger.info(str);
                                                                    // This break leaves only the subpolicy loop. The
                                                                    // workflow and policy loops continue, so the policy
                                                                    // named in the final exception is the last match
                                                                    // found, not the first.
                                                                    break;
                                                                }
                                                            }                                                            
                                                        }                                                        
                                                    }
                                                }                                                
                                            }
                                        }                                        
                                    } catch (Exception e) {} 
                                }                            
                        }                        
                    }
                }                
            } catch (Exception e) {} 
        }        
        // The check throws only after every policy has been scanned. Any match blocks the delete,
        // and the message names the last matching policy.
        if (found) {
            str = "NetApp storage " + name + "(" + id + ") exists in policy (" +
                    policyName + ").";      
            throw new NetappStorageExistsInPolicyException(str);
        }
    }

    /**
     *  GET /api/netapp/{netappId}/content
     *
     * @param netappId - The primary key of the Netapp whose contents is to be retrieved
     * @param filters - the filters which are used to determine which contents to retrieve
     * @param sort - any sort properties which should be applied
     * @param embed - the embed option applied to the query
     * @param requestParams - any additional request parameters coming from the request
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{netappId}/content", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ResponseEntity<NodeContentsResource> getNetappContent(@PathVariable String netappId,
                                                                 @RequestParam(value = "filter", required = false) Filters filters,
                                                                 @RequestParam(value = "sort", required = false) Sorters sort,
                                                                 @RequestParam(value = "embed", required = false) Embed embed,
                                                                 @RequestParam(required=false) Map<String, Object> requestParams) {

    	// The query options are built the same way as in getNetapps, so paging and sort parameters
    	// behave alike on both listings.
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);
        
    	Netapp netapp = netappRegistar.read(netappId, new String[] {});
        // Contents are fetched before the permission decision, because the limited-view branch
        // needs them in order to filter.
        NetappContent[] contents = netappQuery.getNetappContents(netappId, new String[] {});
        NodeContentsResource resource = null;
        
    	// With full view every content entry is returned. With limited view the contents are first
    	// narrowed by rbac, and the same assembler builds the response either way.
    	if (rbac.hasPermission(netapp, "netapp.view")) {        
            resource = nodeContentsResourceAssembler.toResource(contents, netappId, queryOptions);
    	} else if (rbac.hasPermission(netapp, "system.limitedview")) {
    		resource = nodeContentsResourceAssembler.toResource(rbac.filterNetappContents(contents, 
    				 new String[] { "netapp.view", "system.limitedview" }), 
    				                                            netappId, queryOptions);
    	} else {
    		throw new XSBAuthorizationException();
    	}
    	
    	httpAuditLogger.logAuditMessage("GET",
                MessageFormat.format(om.RETRIEVED_RESOURCE, "content for Netapp node", netapp.getName()),
                securityHelper.getSessionId());

    	return new ResponseEntity<NodeContentsResource>(resource, HttpStatus.OK);
    }
    
    //********************************************
    //  igroup CRUD
    //********************************************

    /**
     *  POST /api/netapp/{netappId}/vserver/{vserverId}/igroup
     *  @param netappId - the primary key of the netapp
     *  @param vserverId - the vserver of the netapp
     *  @param nodeIGroup - the IGroup parameters needed for the create operation
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/igroup", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ResponseEntity<NodeIGroupDetailResource> createVserverIGroup(@PathVariable() String netappId,
                                                                        @PathVariable() String vserverId,
                                                                        @RequestBody @Valid NetappIGroupCreateParams nodeIGroup) {
     	
    	// Vserver-scoped routes check "netapp.edit" through rbac using the vserver and node ids.
    	// The node-level routes instead go through the registrar's admin permission check.
    	rbac.assertPermissionByVserverId(vserverId,netappId, "netapp.edit");	
    	
    	Netapp netapp = netappRegistar.read(netappId, null);
    	ResponseEntity<NodeIGroupDetailResource> resource = createIgroup(netappId,vserverId,nodeIGroup);

    	httpAuditLogger.logAuditMessage("POST", "Created IGroup " + resource.getBody().getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
        return resource;
    }

    /**
     *  POST /api/netapp/{netappId}/igroup
     *  @param netappId - the primary key of the netapp
     *  @param nodeIGroup - the IGroup parameters needed for the create operation
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/igroup", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ResponseEntity<NodeIGroupDetailResource> createNodeIGroup(@PathVariable() String netappId,@RequestBody @Valid NetappIGroupCreateParams nodeIGroup) {
    	// The node-level create requires admin permission on the node. The check runs before the
    	// igroup is created, so a refused caller changes nothing.
    	netappRegistar.verifyAdminPermission(netappId);
    	ResponseEntity<NodeIGroupDetailResource> resource = createIgroup(netappId,null,nodeIGroup);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	httpAuditLogger.logAuditMessage("POST", "Created IGroup " + resource.getBody().getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	return resource;
    }
    
    private ResponseEntity<NodeIGroupDetailResource> createIgroup(String netappId, String vserverId, NetappIGroupCreateParams nodeIGroup) {

    	// A null vserverId here means the igroup is created at node level. The primary key
    	// returned by the create is what the response resource and Location header are built from.
    	String pk = netappQuery.createIGroup(netappId, vserverId, nodeIGroup.getName(), nodeIGroup.getGroupType(), nodeIGroup.getOsType()).getPrimaryKey();

    	NodeIGroupDetailResource resource = nodeIGroupDetailResourceAssembler.toResource(netappId, vserverId, pk);
    	HttpHeaders headers = new HttpHeaders();

        /**
         * Set the URL which can be used to query details of the newly created node IGroup
         */
        headers.setLocation(linkTo(NetappController.class).slash(pk).toUri());

        return new ResponseEntity<NodeIGroupDetailResource>(resource, headers, HttpStatus.CREATED);
    }

    /**
     *  GET /api/netapp/{netappId}/vserver/{vserverId}/igroup/
     * @param netappId - the primary key of the Netapp instance of interest
     * @param filters - the filters which are used to determine which igroups to retrieve
     * @param sort - any sort properties which should be applied
     * @param embed - the embed option applied to the query
     * @param requestParams - any additional request parameters coming from the request
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/igroup", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeIGroupsResource> getVserverIGroups(@PathVariable() String netappId,
    														 @PathVariable() String vserverId,
                                                             @RequestParam(value="filter", required=false) Filters filters,
                                                             @RequestParam(value = "sort", required = false) Sorters sort,
                                                             @RequestParam(value="embed", required=false) Embed embed,
                                                             @RequestParam(required=false) Map<String, Object> requestParams) {

    	// The permission is asserted before any lookup. The vserver and node are read only so
    	// their names can go into the audit text.
    	rbac.assertPermissionByVserverId(vserverId,netappId, "netapp.view");
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	
    	httpAuditLogger.logAuditMessage("GET", "Retrieved IGroups for vserver " + vserver.getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	return getIgroups(netappId,vserverId,filters,sort,embed,requestParams);
    }

    /**
     *  GET /api/netapp/{netappId}/igroup/
     * @param netappId - the primary key of the Netapp instance of interest
     * @param filters - the filters which are used to determine which igroups to retrieve
     * @param sort - any sort properties which should be applied
     * @param embed - the embed option applied to the query
     * @param requestParams - any additional request parameters coming from the request
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{netappId}/igroup", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeIGroupsResource> getNodeIGroups(@PathVariable() String netappId,
                                                          @RequestParam(value="filter", required=false) Filters filters,
                                                          @RequestParam(value = "sort", required = false) Sorters sort,
                                                          @RequestParam(value="embed", required=false) Embed embed,
                                                          @RequestParam(required=false) Map<String, Object> requestParams) {

    	// Read permission on the node is verified before anything is loaded or logged.
    	netappRegistar.verifyReadPermission(netappId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	httpAuditLogger.logAuditMessage("GET", "Retrieved IGroups for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	return getIgroups(netappId,null,filters,sort,embed,requestParams);
    	
    }
    
    /**
     * This is shared by the node-level and vserver-level list routes. A null vserverId selects
     * node-level igroups.
     */
    private HttpEntity<NodeIGroupsResource> getIgroups(String netappId,String vserverId,Filters filters,Sorters sort,Embed embed,Map<String, Object> requestParams) {
    	
    	// The query options are assembled here once, so both igroup list routes treat filter, sort
    	// and embed identically.
    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);        
        NodeIGroupsResource resource = nodeIGroupsResourceAssembler.toResource(netappId,vserverId,queryOptions);
        return new ResponseEntity<NodeIGroupsResource>(resource, HttpStatus.OK);
    }
  

    /**
     *  GET /api/netapp/{netappId}/vserver/{vserverId}/igroup/{igroupPK}
     *  @param netappId - the primary key of the netapp
     *  @param vserverId - the vserver-id of the vserver in the netapp
     *  @param igroupPK - the primary key of the IGroup to be retrieved
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/igroup/{igroupPK}", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeIGroupDetailResource> getVserverIGroup(@PathVariable() String netappId,
    															 @PathVariable() String vserverId,
    															 @PathVariable() String igroupPK) {

    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.view");
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	
    	HttpEntity<NodeIGroupDetailResource> resource = getIgroup(netappId,vserverId,igroupPK);
    	httpAuditLogger.logAuditMessage("GET", "Retrieved IGroup " + resource.getBody().getName() + " for vserver " + vserver.getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	return getIgroup(netappId,vserverId,igroupPK);
    }

    /**
     *  GET /api/netapp/{netappId}/igroup/{igroupPK}
     *  @param netappId - the primary key of the netapp
     *  @param igroupPK - the primary key of the IGroup to be retrieved
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{netappId}/igroup/{igroupPK}", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeIGroupDetailResource> getNodeIGroup(@PathVariable() String netappId,@PathVariable() String igroupPK) {

    	netappRegistar.verifyReadPermission(netappId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	HttpEntity<NodeIGroupDetailResource> resource = getIgroup(netappId,null,igroupPK);
    	httpAuditLogger.logAuditMessage("GET", "Retrieved IGroup " + resource.getBody().getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	return resource;
    }
        
    /**
     * This is shared by the detail, delete and initiator routes. A null vserverId addresses the
     * igroup at node level.
     */
    private HttpEntity<NodeIGroupDetailResource> getIgroup(String netappId,String vserverId,String igroupPK) {

    	NodeIGroupDetailResource resource = nodeIGroupDetailResourceAssembler.toResource(netappId, vserverId, igroupPK);    	    	    	
        return new ResponseEntity<NodeIGroupDetailResource>(resource, HttpStatus.OK);
    }
    

    /**
     *  PUT /api/netapp/{netappId}/vserver/{vserverId}/igroup/{igroupPK}
     *  @param netappId - the primary key of the netapp
     *  @param vserverId - the vserver-id of the vserver in the netapp
     *  @param igroupPK - the primary key of the IGroup to update
     *  @param igUpdateParams - parameters used to update the igroup
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/vserver/{vserverId}/igroup/{igroupPK}", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeIGroupDetailResource> updateVserverIGroup(@PathVariable() String netappId,
    																@PathVariable() String vserverId,
    																@PathVariable() String igroupPK,
    																@RequestBody NetappIGroupUpdateParams igUpdateParams) {

    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	
    	HttpEntity<NodeIGroupDetailResource> resource = updateIgroup(netappId,vserverId,igroupPK,igUpdateParams);
    	httpAuditLogger.logAuditMessage("PUT", "Updated IGroup " + resource.getBody().getName() + " for vserver " + vserver.getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	return resource;
    }


    /**
     *  PUT /api/netapp/{netappId}/igroup/{igroupPK}
     *  @param netappId - the primary key of the netapp
     *  @param igroupPK - the primary key of the IGroup to be updated
     *  @param igUpdateParams - parameters used to update this IGroup
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{netappId}/igroup/{igroupPK}", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public HttpEntity<NodeIGroupDetailResource> updateNodeIGroup(@PathVariable() String netappId,@PathVariable() String igroupPK,@RequestBody NetappIGroupUpdateParams igUpdateParams) {
    	netappRegistar.verifyAdminPermission(netappId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	HttpEntity<NodeIGroupDetailResource> resource = updateIgroup(netappId,null,igroupPK,igUpdateParams);
    	httpAuditLogger.logAuditMessage("PUT", "Updated IGroup " + resource.getBody().getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	return resource;
    }
    
    /**
     * Each update applies a single attribute/value pair and passes the caller's force flag. The
     * response is assembled after the update, so it reflects the igroup's new state.
     */
    private HttpEntity<NodeIGroupDetailResource> updateIgroup(String netappId,String vserverId,String igroupPK,NetappIGroupUpdateParams igUpdateParams) {

    	// The update must complete before the resource is assembled on the next line, otherwise
    	// the response would show the old values.
    	netappQuery.updateIGroup(netappId, vserverId, igroupPK, igUpdateParams.getAttribute(), igUpdateParams.getValue(), igUpdateParams.isForce());    	
    	return new ResponseEntity<NodeIGroupDetailResource>(nodeIGroupDetailResourceAssembler.toResource(netappId,vserverId,igroupPK),HttpStatus.OK);
    }

    /**
     *  DELETE /api/netapp/{netappId}/vserver/{vserverId}/igroup/{igroupPK}
     *  @param netappId - the primary key of the netapp
     *  @param igroupPK - the primary key of the IGroup to delete
     *  @param igParams - optional request body holding the "force" flag
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/vserver/{vserverId}/igroup/{igroupPK}", produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteVserverIGroup(@PathVariable() String netappId,
    								@PathVariable() String vserverId,
    								@PathVariable() String igroupPK,
                                    @RequestBody(required=false) NetappIGroupDelParams igParams) {
    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");	   	
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	// The igroup is read before it is deleted so its name is still available for the audit
    	// message. Once the delete has run, it could no longer be looked up.
    	HttpEntity<NodeIGroupDetailResource> resource = getIgroup(netappId,vserverId,igroupPK);
    	
    	httpAuditLogger.logAuditMessage("DELETE", "Deleted IGroup " + resource.getBody().getName() + " for vserver " + vserver.getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	deleteIgroup(netappId,vserverId,igroupPK,igParams);
    }

    /**
     *  DELETE /api/netapp/{netappId}/igroup/{igroupPK}
     *  @param netappId - the primary key of the netapp
     *  @param igroupPK - the primary key of the IGroup to delete
     *  @param igParams - optional request body holding the "force" flag
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/igroup/{igroupPK}", produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteNodeIGroup(@PathVariable() String netappId,@PathVariable() String igroupPK,@RequestBody(required=false) NetappIGroupDelParams igParams) {

    	netappRegistar.verifyAdminPermission(netappId);    	
    	Netapp netapp = netappRegistar.read(netappId, null);
    	// This read must come before deleteIgroup for the same reason: the audit text needs the
    	// igroup name while it still exists.
    	HttpEntity<NodeIGroupDetailResource> resource = getIgroup(netappId,null,igroupPK);
    	httpAuditLogger.logAuditMessage("DELETED", "Deleted IGroup " + resource.getBody().getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	deleteIgroup(netappId,null,igroupPK,igParams);
    }
    
    private void deleteIgroup(String netappId, String vserverId,String igroupPK, NetappIGroupDelParams igParams) {

    	// A DELETE sent without a body gives null params, which means force is false.
    	netappQuery.deleteIGroup(netappId, vserverId, igroupPK, (igParams == null ? false : igParams.isForce()));
    }

    /**
     *  POST /api/netapp/{netappId}/vserver/{vserverId}/igroup/{igroupPK}?action=addInitiator
     *  @param netappId - the primary key of the netapp
     *  @param igroupPK - the primary key of the igroup
     *  @param igInitParams - the params for the add initiator operation
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/igroup/{igroupPK}", params="action=addInitiator",produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void vserverIGroupAddInitiator(@PathVariable() String netappId,
    								      @PathVariable() String vserverId,
    								      @PathVariable() String igroupPK,
                                          @RequestBody NetappIGroupInitiatorParams igInitParams) {

   
    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");   
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	
    	HttpEntity<NodeIGroupDetailResource> resource = getIgroup(netappId,null,igroupPK);
    	httpAuditLogger.logAuditMessage("POST","Added initiator for IGroup " + resource.getBody().getName() + " for vserver " + vserver.getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	igroupAddInitiator(netappId,vserverId,igroupPK,igInitParams);    	
    }

    /**
     *  POST /api/netapp/{netappId}/igroup/{igroupPK}?action=addInitiator
     *  @param netappId - the primary key of the netapp
     *  @param igroupPK - the primary key of the igroup
     *  @param igInitParams - the params for the add initiator operation
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/igroup/{igroupPK}", params="action=addInitiator",produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void nodeIGroupAddInitiator(@PathVariable() String netappId,@PathVariable() String igroupPK,@RequestBody NetappIGroupInitiatorParams igInitParams) {

    	netappRegistar.verifyAdminPermission(netappId);    	
    	Netapp netapp = netappRegistar.read(netappId, null);
    	HttpEntity<NodeIGroupDetailResource> resource = getIgroup(netappId,null,igroupPK);
    	httpAuditLogger.logAuditMessage("GET","Added initiator for IGroup " + resource.getBody().getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());    	
    	igroupAddInitiator(netappId,null,igroupPK,igInitParams);    	
    }
    
    private void igroupAddInitiator(String netappId,String vserverId,String igroupPK,NetappIGroupInitiatorParams igInitParams) {
    	
    	// The initiator and force flag are passed through unchanged; this controller does not
    	// validate the initiator itself.
    	netappQuery.addIGroup(netappId, vserverId, igroupPK, igInitParams.getInitiator(), igInitParams.isForce());
    }


    /**
     *  POST /api/netapp/{netappId}/vserver/{vserverId}/igroup/{igroupPK}?action=removeInitiator
     *  @param netappId - the primary key of the netapp
     *  @param igroupPK - the primary key of the igroup
     *  @param igInitParams - the params for the remove initiator operation
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/vserver/{vserverId}/igroup/{igroupPK}", params="action=removeInitiator",produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void vserverIGroupRemoveInitiator(@PathVariable() String netappId,
    								         @PathVariable() String vserverId,
    								         @PathVariable() String igroupPK,
                                             @RequestBody NetappIGroupInitiatorParams igInitParams) {

    	rbac.assertPermissionByVserverId(vserverId, netappId, "netapp.edit");   
    	NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
    	Netapp netapp = netappRegistar.read(netappId, null);
    	
    	HttpEntity<NodeIGroupDetailResource> resource = getIgroup(netappId,vserverId,igroupPK);
    	httpAuditLogger.logAuditMessage("POST","Removed initiator for IGroup " + resource.getBody().getName() + " for vserver " + vserver.getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	igroupRemoveInitiator(netappId,vserverId,igroupPK,igInitParams);
    }

    /**
     *  POST /api/netapp/{netappId}/igroup/{igroupPK}?action=removeInitiator
     *  @param netappId - the primary key of the netapp
     *  @param igroupPK - the primary key of the igroup
     *  @param igInitParams - the params for the remove initiator operation
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{netappId}/igroup/{igroupPK}", params="action=removeInitiator",produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void nodeIGroupRemoveInitiator(@PathVariable() String netappId,@PathVariable() String igroupPK,@RequestBody NetappIGroupInitiatorParams igInitParams) {

    	netappRegistar.verifyAdminPermission(netappId);    	
    	Netapp netapp = netappRegistar.read(netappId, null);
    	HttpEntity<NodeIGroupDetailResource> resource = getIgroup(netappId,null,igroupPK);
    	httpAuditLogger.logAuditMessage("POST","Removed initiator for IGroup " + resource.getBody().getName() + " for Netapp node " + netapp.getName(),securityHelper.getSessionId());
    	igroupRemoveInitiator(netappId,null,igroupPK,igInitParams);
    }
    
    private void igroupRemoveInitiator(String netappId, String vserverId, String igroupPK, NetappIGroupInitiatorParams igInitParams) {
    	
    	// The remove mirrors the add: the same parameter type is used, and the force flag is
    	// passed through.
    	netappQuery.removeIGroup(netappId, vserverId, igroupPK, igInitParams.getInitiator(), igInitParams.isForce());
    }

    /**
     * OPTIONS /api/netapp/**
     */
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    @SuppressWarnings({"unchecked"})
    public HttpEntity handleOptionsRequest() {
        // Any OPTIONS request under this controller gets this fixed Allow list and an empty body,
        // whatever the path.
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity(headers, HttpStatus.OK);
    }
}
