/*
 * Serves the Netapp catalog over HTTP. GET handlers read nodes, vservers, volumes, snapshots,
 * versions, recovery points, contents and version copies, one handler streams a file version as a
 * download, and two POST handlers run catalog queries and searches. Each handler that names a node
 * checks read permission first, builds a BaseQueryOptions from the raw request parameters plus the
 * parsed filter, sort and embed values, and opens a provider context bound to the caller's session
 * and that node id. It then fetches data from the provider catalog, turns it into a response
 * resource with one of the injected assemblers, usually writes an audit entry, and returns status
 * 200. A site id in the query options is resolved through the node store into the list of stored
 * node ids for that site, which narrows catalog lookups; the injected beans and one
 * OperationMessages instance are the only state, shared by all requests.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQueryParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.domain.NetappStore;
import com.melrotra.dp.xsb.api.netapp.resource.NodeContentsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeContentsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeObjectVersionDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeQueryResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeQueryResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeRecoveryPointDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeRecoveryPointDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeRecoveryPointsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeRecoveryPointsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSearchResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeSearchResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeContentsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeContentsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSnapshotDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSnapshotDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSnapshotsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeSnapshotsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeVersionsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumeVersionsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVolumesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverVersionsResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserverVersionsResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserversResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeVserversResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodesResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodesResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.VersionCopyResource;
import com.melrotra.dp.xsb.api.netapp.resource.VersionCopyResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.VersionCopysResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderSelector;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.NetappCatalogSession;
import com.melrotra.dp.xsb.netappprovider.NetappProviderCatalog;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVersionNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

/**
 * controller implementation for Netapp catalog
 */
@Controller
public class NetappCatalogController {

    /**
     * Stored node records. listAll(siteId) feeds site filtering in getProviderNodeIds,
     * listAll(null) feeds the node-to-site map in getNodeSiteMap, and read(id) serves getNodeSite.
     */
    @Autowired
    private NetappStore             netappStore;

    /**
     * verifyReadPermission(netappId) is the first statement of every handler that takes a node id,
     * so a denied caller is stopped before any context is created, any catalog call is made or any
     * audit entry is written.
     */
    @Autowired
    private NetappRegistar          netappRegistar;

    /**
     * Supplies the session id that tags each provider context in createCatalogSession and that
     * identifies the caller in every audit entry, so a context and its audit entry carry the same
     * session value.
     */
    @Autowired
    private SecurityHelper          securityHelper;

    /**
     * required = false lets the application context start without a matching bean, in which case
     * Spring leaves this field null. Handlers use it for node info, vserver and volume versions
     * and recovery points, while current vserver, volume and snapshot reads go through
     * netappProviderSelector instead.
     */
    @Autowired(required = false)
    private NetappProviderCatalog   netappProviderCatalog;

    /**
     * getCatalog() is called anew at each use, including lookups made only to put a vserver or
     * volume name into an audit message, so one request may call it several times.
     */
    @Autowired
    private NetappProviderSelector  netappProviderSelector;

    /**
     * Two helpers are used here: getSiteIdFromQueryOptions pulls an optional site id out of the
     * query options, and getCatalogRelatedRequestParams derives the options handed to the
     * single-item detail assemblers in place of the full query options.
     */
    @Autowired
    private NetappProviderHelper    netappProviderHelper;

    /**
     * Each assembler below turns catalog data for one route into the resource sent to the client.
     * The contents, object version detail and version copy assemblers also receive the provider
     * context, so they work under the same session and node id as the handler that calls them.
     */
    @Autowired
    private NodeVserversResourceAssembler                nodeVserversResourceAssembler;
    @Autowired
    private NodeVserverDetailResourceAssembler           nodeVserverDetailResourceAssembler;
    @Autowired
    private NodeVserverVersionsResourceAssembler         nodeVserverVersionsResourceAssembler;
    @Autowired
    private NodeVolumesResourceAssembler                 nodeVolumesResourceAssembler;
    @Autowired
    private NodeVolumeDetailResourceAssembler            nodeVolumeDetailResourceAssembler;
    @Autowired
    private NodeVolumeSnapshotsResourceAssembler         nodeVolumeSnapshotsResourceAssembler;
    @Autowired
    private NodeVolumeSnapshotDetailResourceAssembler    nodeVolumeSnapshotDetailResourceAssembler;
    @Autowired
    private NodeVolumeVersionsResourceAssembler          nodeVolumeVersionsResourceAssembler;
    @Autowired
    private NodeObjectVersionDetailResourceAssembler     nodeObjectVersionDetailResourceAssembler;
    @Autowired
    private NodeContentsResourceAssembler                nodeContentsResourceAssembler;
    @Autowired
    private NodeResourceAssembler                        nodeResourceAssembler;
    @Autowired                                                                        
    private NodesResourceAssembler                       nodesResourceAssembler;
    @Autowired
    private NodeRecoveryPointsResourceAssembler          nodeRecoveryPointsResourceAssembler;
    @Autowired
    private NodeRecoveryPointDetailResourceAssembler     nodeRecoveryPointDetailResourceAssembler;
    @Autowired
    private NodeVolumeContentsResourceAssembler          nodeVolumeContentsResourceAssembler;
    @Autowired
    private VersionCopyResourceAssembler                 versionCopyResourceAssembler;
    @Autowired
    private VersionCopysResourceAssembler                versionCopysResourceAssembler;
    @Autowired
    private NetappQuery                              netappQuery;
    /**
     * Receives the validated POST /query body, the query options and the node-to-site map built by
     * getNodeSiteMap for that request.
     */
    @Autowired
    private NodeQueryResourceAssembler               nodeQueryResourceAssembler;
    /**
     * Receives the search resource type, the case flag, the search body, the query options and the
     * node-to-site map built for that request.
     */
    @Autowired                                                                        
    private NodeSearchResourceAssembler              nodeSearchResourceAssembler;
    /**
     * Takes one entry per audited request: the HTTP method, a message naming what was read (built
     * from looked-up node, vserver, volume or snapshot names) and the session id.
     */
    @Autowired
    private HttpAuditLogger httpAuditLogger;
    
    /**
     * Holds the RETRIEVED_ALL and RETRIEVED_RESOURCE patterns that MessageFormat fills in for the
     * node audit messages; one instance serves every request because a Spring controller bean is a
     * singleton by default.
     */
    private OperationMessages om = new OperationMessages();

    /**
     * Used only by the download handler, to record an IOException with its stack trace before it
     * is rethrown as XSBException.
     */
    private static final Logger logger = LoggerFactory.getLogger(NetappCatalogController.class);
    
    //
    // Private methods
    //
    
    /**
     * creates Netapp Provider context based on current user session and Netapp id
     */
    private NetappProvCtx createCatalogSession(String netappId) {
        // Every handler that reaches the catalog calls this once and passes the returned context
        // to all of its catalog and assembler calls, so those calls share one session id and node
        // id. getNetappNodes passes null because its route spans all nodes rather than one.
        NetappCatalogSession catalogSession = new NetappCatalogSession();
        // The session id stored here is the same value the handler later gives the audit logger,
        // tying the catalog session to the audited caller.
        catalogSession.setSessionId(securityHelper.getSessionId());
        catalogSession.setNodeId(netappId);

        // A new context is built on every call and never cached, so no two requests share one.
        return new NetappProvCtx(catalogSession);
    }

    //
    // Public REST API methods
    //

    /*
     * @/time - get all Netapp nodes and specific time
     * @return HttpEntity<NodesResource>
     */
    @RequestMapping(method = RequestMethod.GET, params="time", value = "/", produces = "application/json;charset=UTF-8")
    public HttpEntity<NodesResource> getNetappNodes(
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sort,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams
            ) {
        // The params="time" condition means this handler only matches requests that carry a time
        // parameter. requestParams holds every query parameter, time and the raw filter, sort and
        // embed strings included, and the parsed objects are then set on the options. No read
        // check runs here because the route names no single node.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);
       
        // if a siteId - get provider Ids for that site and filter catalog nodes based on those
        NetappProvCtx ctx = createCatalogSession(null);
        // With a site id, providerNodeIds becomes the stored node ids for that site; for example a
        // site holding nodes n1 and n2 gives ["n1", "n2"]. Without one it stays null and the
        // catalog is called with null.
        String siteId = netappProviderHelper.getSiteIdFromQueryOptions(queryOptions);
        List<String> providerNodeIds = null;
        if (siteId != null) {
            providerNodeIds = getProviderNodeIds(siteId);
        }
        
        // The context here carries a null node id, since the listing spans nodes; the node ids to
        // look at, if any, come only from providerNodeIds.
        NetappNodeInfo[] nodeInfos = netappProviderCatalog.getNetappNodes(ctx,providerNodeIds);
        NodesResource resource = nodesResourceAssembler.toResource(nodeInfos, queryOptions);
        // The audit entry is written only after the resource has been assembled, so a failing
        // catalog or assembler call leaves no audit record.
        httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Netapp Nodes from"), securityHelper.getSessionId());
        return new ResponseEntity<NodesResource>(resource, HttpStatus.OK);       
    }
    
    /**
     * get map of nodeIds and node site Ids 
     */
    private Map<String,String> getNodeSiteMap() {
        // Maps each stored node id to its site id by listing with a null site. If two records
        // share an id, the later one listed wins because HashMap.put replaces, and a node without
        // a site maps to null, which HashMap allows.
        Map<String,String> map = new HashMap<String,String>();
        List<Netapp> netapps = netappStore.listAll(null);
        for (Netapp netapp : netapps) {
            map.put(netapp.getId(), netapp.getSiteId());
        }
        // A new map is built on every call, so query and search see the node store as it is at
        // request time.
        return map;
        
    }
    /*
     * @/time - get a specific Netapp node info
     * @return HttpEntity<NodeResource>
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}", params="time", produces = "application/json;charset=UTF-8")
    public HttpEntity<NodeResource> getNetappNode(@PathVariable String netappId, @RequestParam(required=false) Map<String,Object> requestParams) {
        // Only the raw parameters are used for a single node; no filter, sort or embed is parsed.
        netappRegistar.verifyReadPermission(netappId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);       
        NetappProvCtx ctx = createCatalogSession(netappId);        
        // The node id reaches the catalog both inside ctx and as an explicit argument.
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        NodeResource resource = nodeResourceAssembler.toResource(nodeInfo, queryOptions);                   
        // The audit name is taken from the assembled resource, so this handler needs no second
        // node lookup for its message.
        httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog Netapp Node", resource.getName()), securityHelper.getSessionId());
        return new ResponseEntity<NodeResource>(resource, HttpStatus.OK);
    }
    
    /**
     * get site for a node
     * @param netappId
     * @return
     */
    private String getNodeSite(String netappId) {
        // Looks up one stored node by id and returns its site id.
        Netapp netapp = netappStore.read(netappId);
        return netapp.getSiteId();
    }
    /**
     * get a specific Netapp node recovery point
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/recoverypoint/{recoverypointId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<NodeRecoveryPointDetailResource> getNetappNodeRecoveryPoint(@PathVariable String netappId, @PathVariable String recoverypointId) {
        // Unlike most reads this route has no time condition and builds no query options.
        netappRegistar.verifyReadPermission(netappId);
        NetappProvCtx ctx = createCatalogSession(netappId);
        // The recovery point is looked up by its own id; the node id reaches the catalog only
        // through ctx.
        NetappRecoveryPoint recoveryPoint = netappProviderCatalog.getNetappRecoveryPoint(ctx, recoverypointId);        
        // The literal "recoverypoint" is passed as the resource type, next to the node id and the
        // recovery point id.
        NodeRecoveryPointDetailResource resource = nodeRecoveryPointDetailResourceAssembler.toResource(netappId, "recoverypoint", recoverypointId, recoveryPoint);
        httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog Netapp Node recovery point", resource.getName()), securityHelper.getSessionId());
        return new ResponseEntity<NodeRecoveryPointDetailResource>(resource, HttpStatus.OK);            
    }
    
    /**
     * get catalog Vservers for a Netapp node
     * 
     * @param netappId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/vserver", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVserversResource> getNodeVservers(@PathVariable String netappId,
                @RequestParam(value="filter", required=false) Filters filters,
                @RequestParam(value="sort", required=false) Sorters sorter,                
                @RequestParam(value="embed", required=false) Embed embed,
                @RequestParam(required=false) Map<String,Object> requestParams
            ) {
        // The read check runs before the options are built, so a denied caller triggers no catalog
        // work.
        netappRegistar.verifyReadPermission(netappId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sorter);
        queryOptions.setEmbed(embed);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        // Vservers come from the selector's catalog, while the node info used for the audit
        // message below comes from netappProviderCatalog.
        NetappVserver[] vservers = netappProviderSelector.getCatalog().getVservers(ctx);
        NodeVserversResource resource = nodeVserversResourceAssembler.toCatalogResource(netappId, vservers, queryOptions);           
        // Fetched after the resource is built and used only for the audit name; if this lookup
        // throws, the already built resource is never returned.
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET",
                MessageFormat.format(om.RETRIEVED_RESOURCE, "from catalog Vservers for Netapp Node", nodeInfo.getName()),
                securityHelper.getSessionId());
        return new ResponseEntity<NodeVserversResource>(resource, HttpStatus.OK);
    }
    
    /**
     * get catalog Vserver from a Netapp node
     * 
     * @param netappId
     * @param vserverId
     * @return
     */
    
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/vserver/{vserverId}",  params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVserverDetailResource> getNodeVserver(@PathVariable String netappId,
            @PathVariable String vserverId, @RequestParam(required=false) Map<String,Object> requestParams) {
        // A single vserver read takes only the raw request parameters; no filter, sort or embed is
        // bound.
        netappRegistar.verifyReadPermission(netappId);
        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        
        // The vserver is found by id within the node carried in ctx.
        NetappVserver vserver = netappProviderSelector.getCatalog().getVserverById(ctx, vserverId);
        
        // The detail assembler receives the catalog-related subset of the options rather than
        // queryOptions itself.
        NodeVserverDetailResource resource = nodeVserverDetailResourceAssembler.toCatalogResource(netappId, vserver, netappProviderHelper.getCatalogRelatedRequestParams(queryOptions));        
        
        // Node info is read only to name the node in the audit message, after the resource is
        // built.
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);        
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog Vserver " + vserver.getName() + " for Netapp Node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeVserverDetailResource>(resource, HttpStatus.OK);       
    }
        
    /**
     * get Vserver catalog versions from Netapp node
     * 
     * @param netappId
     * @param vserverId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/vserver/{vserverId}/version", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVserverVersionsResource> getNodeVserverVersions(@PathVariable String netappId,
            @PathVariable String vserverId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorter,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {
        
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sorter);
        queryOptions.setEmbed(embed);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        // Versions come from netappProviderCatalog, whereas the current vserver record below comes
        // from the selector's catalog.
        NetappVserver[] vserverVersions = netappProviderCatalog.getVserverVersions(ctx, vserverId);
        // The current vserver is read only for its name in the audit message, but because it runs
        // before assembly, a failed lookup stops the request before the resource is built.
        NetappVserver vserver = netappProviderSelector.getCatalog().getVserverById(ctx, vserverId);
                
        NodeVserverVersionsResource resource = nodeVserverVersionsResourceAssembler.toResource(netappId, vserverId, vserverVersions, queryOptions);        
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);        
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog Vserver " + vserver.getName() + " for Netapp Node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeVserverVersionsResource>(resource, HttpStatus.OK);
    }


    /**
     * get Vserver recovery points from Netapp vserver id
     * 
     * @param netappId
     * @param vserverId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/vserver/{vserverId}/recoverypoint", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeRecoveryPointsResource> getNodeVserverRecoveryPoints(@PathVariable String netappId,
            @PathVariable String vserverId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorter,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {
        
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sorter);
        queryOptions.setEmbed(embed);

        NetappProvCtx ctx = createCatalogSession(netappId);
        // Recovery points are read for the vserver id within the node carried in ctx.
        NetappRecoveryPoint[] recoveryPoints = netappProviderCatalog.getVserverRecoveryPoints(ctx, vserverId);
              
        // The literal "vserver" tells the assembler which kind of resource the recovery points
        // belong to; the volume handler passes "volume" to the same assembler.
        NodeRecoveryPointsResource resource = nodeRecoveryPointsResourceAssembler.toResource(netappId, "vserver", vserverId, recoveryPoints, queryOptions);

        // Both lookups here serve only the audit message and run after the resource is built.
        NetappVserver vserver = netappProviderSelector.getCatalog().getVserverById(ctx, vserverId);        
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);       
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog Vserver versions for " + vserver.getName() + " for Netapp Node " + nodeInfo.getName(), securityHelper.getSessionId());             
        return new ResponseEntity<NodeRecoveryPointsResource>(resource, HttpStatus.OK);
    }
    
    /**
     * get list of catalog volumes from Netapp node
     * 
     * @param netappId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/volume", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVolumesResource> getNodeVolumes(@PathVariable String netappId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {    
        
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sorters);
        queryOptions.setEmbed(embed);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        // Volumes for the whole node come from the selector's catalog.
        NetappVolume volumes[] = netappProviderSelector.getCatalog().getVolumes(ctx);
        // A null vserver id and false mark this as the node-wide listing; the vserver-scoped
        // listing passes its vserver id and true to the same assembler method.
        NodeVolumesResource resource = nodeVolumesResourceAssembler.toCatalogResource(netappId, null, volumes, queryOptions, false);
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog Netapp Volumes for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeVolumesResource>(resource, HttpStatus.OK);
    }
    
    /**
     * get catalog volume from Netapp node
     * 
     * @param netappId
     * @param volId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/volume/{volId}",  params = "time", produces = "application/json;charset=UTF-8")
    public HttpEntity<NodeVolumeDetailResource> getNodeVolume(@PathVariable String netappId, @PathVariable String volId,
            @RequestParam(required=false) Map<String,Object> requestParams) {
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        // The volume is found by id alone within the node in ctx, without naming a vserver.
        NetappVolume volume = netappProviderSelector.getCatalog().getVolumeById(ctx, volId);       
        // false marks the node-level detail; the vserver-scoped detail handler passes true to the
        // same assembler method.
        NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toCatalogResource(netappId, volume, false, netappProviderHelper.getCatalogRelatedRequestParams(queryOptions));             
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog Netapp Volumes " + volume.getName() + " for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeVolumeDetailResource>(resource, HttpStatus.OK);
    }   
    
    /**
     * get list of catalog volumes from vserver id
     * 
     * @param netappId
     * @param vserverId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/vserver/{vserverId}/volume", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVolumesResource> getNodeVolumesByVserver(
            @PathVariable String netappId, @PathVariable String vserverId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorter,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {    
        // Same option building as the node-wide volume list; only the catalog call and assembler
        // arguments differ.
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sorter);
        queryOptions.setEmbed(embed);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        // Only volumes belonging to the given vserver are requested.
        NetappVolume[] volumes = netappProviderSelector.getCatalog().getVolumesByVserverId(ctx, vserverId);
        
        // The vserver id and true are passed so the assembler builds the vserver-scoped form of
        // the volume list.
        NodeVolumesResource resource = nodeVolumesResourceAssembler.toCatalogResource(
                netappId, vserverId, volumes, queryOptions, true);   
        
        // Read only to name the vserver in the audit message, after the resource is built.
        NetappVserver vserver = netappProviderSelector.getCatalog().getVserverById(ctx, vserverId);        
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);        
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog Volumes for Vserver " + vserver.getName() + " for Netapp Node " + nodeInfo.getName(), securityHelper.getSessionId());
        
        return new ResponseEntity<NodeVolumesResource>(resource, HttpStatus.OK);
    }

    /**
     * get catalog volume from Vserver
     * 
     * @param netappId
     * @param vserverId
     * @param volId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/vserver/{vserverId}/volume/{volId}",  params = "time", produces = "application/json;charset=UTF-8")
    public HttpEntity<NodeVolumeDetailResource> getNodeVolumeByVserver(
            @PathVariable String netappId, @PathVariable String vserverId, @PathVariable String volId,
            @RequestParam(required=false) Map<String,Object> requestParams) {
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        // The volume is looked up through both the vserver id and the volume id, unlike
        // getNodeVolume which uses the volume id alone.
        NetappVolume volume = netappProviderSelector.getCatalog().getVserverVolumeById(ctx, vserverId, volId);        
        // true selects the vserver-scoped detail form; options are reduced to the catalog-related
        // subset as in the other detail handlers.
        NodeVolumeDetailResource resource = nodeVolumeDetailResourceAssembler.toCatalogResource(netappId, volume, true, netappProviderHelper.getCatalogRelatedRequestParams(queryOptions));        
        NetappVserver vserver = netappProviderSelector.getCatalog().getVserverById(ctx, vserverId);
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog Netapp Volume " + volume.getName() + " for Vserver " + vserver.getName() + " for Netapp Node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeVolumeDetailResource>(resource, HttpStatus.OK);
    }
    
    /**
     * get list of catalog snapshots for a volume
     * 
     * @param netappId
     * @param volId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/volume/{volId}/snapshot", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVolumeSnapshotsResource> getNodevolumeSnapshots(@PathVariable String netappId, @PathVariable String volId, 
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorter,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {
        // Same option building as the other list handlers: raw parameters first, then the parsed
        // filter, sort and embed.
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sorter);
        queryOptions.setEmbed(embed);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        // Snapshots are listed for one volume id within the node in ctx.
        NetappSnapshot[] snapshots = netappProviderSelector.getCatalog().getSnapshots(ctx, volId);
        
        // The volume id goes to the assembler alongside the node id and the snapshot array.
        NodeVolumeSnapshotsResource resource = nodeVolumeSnapshotsResourceAssembler.toCatalogResource(netappId, volId, snapshots, queryOptions);          
        // The volume record serves only the audit message and is read after the resource is built.
        NetappVolume volume = netappProviderSelector.getCatalog().getVolumeById(ctx, volId);        
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog snapshots for Netapp Volume " + volume.getName() + " for Netapp Node " + nodeInfo.getName(), securityHelper.getSessionId());               
        return new ResponseEntity<NodeVolumeSnapshotsResource>(resource, HttpStatus.OK);
    }

    /**
     * get catalog snapshot for a volume
     * 
     * @param netappId
     * @param volId
     * @param snapshotId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/volume/{volId}/snapshot/{snapshotId}",  params = "time", produces = "application/json;charset=UTF-8")
    public HttpEntity<NodeVolumeSnapshotDetailResource> getNodeVolumeSnapshot(@PathVariable String netappId,
            @PathVariable String volId, @PathVariable String snapshotId,
            @RequestParam(required=false) Map<String,Object> requestParams) {
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

        NetappProvCtx ctx = createCatalogSession(netappId);
        // The node id is passed explicitly here as well as being carried in ctx.
        NetappSnapshot snapshot = netappProviderSelector.getCatalog().getSnapshotById(ctx, netappId, volId, snapshotId);
        
        // The snapshot detail gets the catalog-related subset of the options, like the other
        // detail assemblers.
        NodeVolumeSnapshotDetailResource resource = nodeVolumeSnapshotDetailResourceAssembler.toCatalogResource(netappId, volId, snapshot, netappProviderHelper.getCatalogRelatedRequestParams(queryOptions));
        NetappVolume volume = netappProviderSelector.getCatalog().getVolumeById(ctx, volId);
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog snapshot " + snapshot.getName() + " for Netapp Volume " + volume.getName() + " for Netapp Node " + nodeInfo.getName(), securityHelper.getSessionId());        
        return new ResponseEntity<NodeVolumeSnapshotDetailResource>(resource, HttpStatus.OK);
    }

    /**
     * get Netapp volume versions from Netapp volume
     * 
     * @param netappId
     * @param volumeId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/volume/{volumeId}/version", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVolumeVersionsResource> getNodeVolumeVersions(@PathVariable String netappId,
            @PathVariable String volumeId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {        
        netappRegistar.verifyReadPermission(netappId);        
        // Filter, sort and embed go in through the four-argument constructor rather than the
        // setters used by most other handlers.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
       
        // if a siteId - get provider Ids for that site and filter catalog nodes based on those
        NetappProvCtx ctx = createCatalogSession(netappId);        
        // A site id narrows the version lookup to nodes stored for that site; with none, null is
        // passed and no node list is given to the catalog.
        String siteId = netappProviderHelper.getSiteIdFromQueryOptions(queryOptions);
        List<String> providerNodeIds = null;
        if (siteId != null) {
            providerNodeIds = getProviderNodeIds(siteId);
        }
        
        // Versions come from netappProviderCatalog, combining the optional node list with the
        // volume id.
        NetappVolumeCatalog[] volumes = netappProviderCatalog.getVolumeVersions(ctx, providerNodeIds, volumeId);
       
        NodeVolumeVersionsResource resource = nodeVolumeVersionsResourceAssembler.toResource(netappId, volumeId, volumes, queryOptions);
        // The current volume record is read from the selector's catalog only for the audit name.
        NetappVolume volume = netappProviderSelector.getCatalog().getVolumeById(ctx, volumeId);        
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog versions for Netapp Volume  " + volume.getName() + " for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeVolumeVersionsResource>(resource, HttpStatus.OK);
    }

    /**
     * get node provider Ids for a site
     * @param siteId
     * @return
     */
    private List<String> getProviderNodeIds(String siteId) {
        // Lists the stored nodes of one site and keeps only their ids, in the order listAll
        // returns them.
        List<Netapp> netapps = netappStore.listAll(siteId);
        // A site with no stored nodes yields an empty list rather than null, so callers then pass
        // an empty list to the catalog, not the null used when no site is given.
        List<String> nodeIds = new ArrayList<String>();
        for (Netapp netapp : netapps) {
            nodeIds.add(netapp.getId());
        }
        return nodeIds;
    }
    
    /**
     * get latest version of a netapp volume or vserver, newest protection time first
     * @param netappId
     * @param resourceType
     * @param resourceId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/{resourceType}/{resourceId}/version/latest", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<Object> getLatestVersions(
            @PathVariable String netappId,
            @PathVariable String resourceType,
            @PathVariable String resourceId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(required=false) Map<String,Object> requestParams) {        
        // The route has no sort or embed parameter.
        netappRegistar.verifyReadPermission(netappId);        

        // The assembler is always given protectionTime descending as its sort, and the handler
        // returns element 0 of the result.
        Sorters sorters = Sorters.fromString("[{\"property\":\"protectionTime\",\"direction\":\"DESC\"}]");
        // Embed is null; the caller's filter and raw parameters are kept.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,null);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        Object objectNode = null;
        // The comparison is case-sensitive, so only "volume" and "vserver" match; any other
        // resourceType skips both branches and the handler returns 200 with a null body.
        if (resourceType.equals("volume")) {
            // Site filtering applies only in the volume branch; the vserver branch below takes
            // none.
            String siteId = netappProviderHelper.getSiteIdFromQueryOptions(queryOptions);
            List<String> providerNodeIds = null;
            if (siteId != null) {
                providerNodeIds = getProviderNodeIds(siteId);
            }            
            // The same catalog call as getNodeVolumeVersions, so the candidate versions match that
            // list.
            NetappVolumeCatalog[] volumes = netappProviderCatalog.getVolumeVersions(ctx, providerNodeIds, resourceId);
       
            NodeVolumeVersionsResource resource = nodeVolumeVersionsResourceAssembler.toResource(netappId, resourceId, volumes, queryOptions);
            // An empty version list raises NetappVersionNotFoundException before any audit entry
            // is written.
            if (resource.getVersions().getElements().size() < 1) {
                throw new NetappVersionNotFoundException();
            }
            // Only one element is returned, not the versions resource; for example, with three
            // versions listed, the first of the three is sent.
            objectNode = resource.getVersions().getElements().get(0);
            NetappVolume volume = netappProviderSelector.getCatalog().getVolumeById(ctx, resourceId);        
            NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
            httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog latest version for Netapp Volume  " + volume.getName() + " for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        } else if(resourceType.equals("vserver")) {
            // Vserver versions are read without a node list, whatever site the options hold.
            NetappVserver[] vserverVersions = netappProviderCatalog.getVserverVersions(ctx, resourceId);
            NodeVserverVersionsResource resource = nodeVserverVersionsResourceAssembler.toResource(netappId, resourceId, vserverVersions, queryOptions);
            // As in the volume branch, no versions means NetappVersionNotFoundException instead of
            // an empty answer.
            if (resource.getVersions().getElements().size() < 1) {
                throw new NetappVersionNotFoundException();
            }
            // Element 0 of the sorted vserver versions becomes the response body.
            objectNode = resource.getVersions().getElements().get(0);
            NetappVserver vserver = netappProviderSelector.getCatalog().getVserverById(ctx, resourceId);        
            NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
            httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog latest version for Netapp Vserver  " + vserver.getName() + " for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        }
        return new ResponseEntity<Object>(objectNode, HttpStatus.OK);
    }

    /**
     * get Netapp volume recovery points
     * 
     * @param netappId
     * @param volumeId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/volume/{volumeId}/recoverypoint", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeRecoveryPointsResource> getNodeVolumeRecoveryPoints(@PathVariable String netappId,
            @PathVariable  String volumeId, 
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorter,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {        
        // The recovery point list uses the same option building as the other list handlers.
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sorter);
        queryOptions.setEmbed(embed);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        
        // Recovery points are read for the volume id within the node in ctx.
        NetappRecoveryPoint[] recoveryPoints = netappProviderCatalog.getVolumeRecoveryPoints(ctx, volumeId);
       
        // The literal "volume" marks the owner type for the shared recovery point assembler.
        NodeRecoveryPointsResource resource = nodeRecoveryPointsResourceAssembler.toResource(netappId, "volume", volumeId, recoveryPoints, queryOptions);
        NetappVolume volume = netappProviderSelector.getCatalog().getVolumeById(ctx, volumeId);        
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog recovery points for Netapp Volume  " + volume.getName() + " for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeRecoveryPointsResource>(resource, HttpStatus.OK);
    }
   
    /**
     * get specific Netapp node object version
     * @param netappId
     * @param versionId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/version/{versionId}", produces = "application/json;charset=UTF-8")
    public ResponseEntity<Object> getNodeVersion(@PathVariable String netappId, @PathVariable String versionId, @RequestParam(required=false) Map<String,Object> requestParams) {
        // This route has no time condition, and the request parameters are not passed on.
        netappRegistar.verifyReadPermission(netappId);
        
        NetappProvCtx ctx = createCatalogSession(netappId);      
        // Node info is read before the version is built, unlike the related-resource handler,
        // which builds first.
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        // The assembler decides the shape of the result from the version id; the untyped object is
        // sent back as is.
        Object resource = nodeObjectVersionDetailResourceAssembler.buildResource(ctx, netappId, versionId);        
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog versions for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<Object>(resource, HttpStatus.OK);
    }

    /**
     * get Netapp node related object version
     * @param netappId
     * @param versionId
     * @param requestParams
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/version/{versionId}/{relatedResource}", produces = "application/json;charset=UTF-8")
    public ResponseEntity<Object> getNodeVersionRelated(@PathVariable String netappId, @PathVariable String versionId, @PathVariable String relatedResource,
                    @RequestParam(value="filter", required=false) Filters filters,
                    @RequestParam(value="sort", required=false) Sorters sorters,
                    @RequestParam(value="embed", required=false) Embed embed,
                    @RequestParam(required=false) Map<String,Object> requestParams) {
        // Full options are built because the related resource may be a list.
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sorters);
        queryOptions.setEmbed(embed);
        
        NetappProvCtx ctx = createCatalogSession(netappId);
        // The relatedResource path segment goes straight to the assembler, which chooses what to
        // build; the returned object is serialized as given.
        Object resource = nodeObjectVersionDetailResourceAssembler.buildRelatedResource(ctx, netappId, versionId, relatedResource, queryOptions);
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog related resource versions for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<Object>(resource, HttpStatus.OK);
    }
    
    /**
     * get node version copies
     * 
     * @param netappId
     * @param versionId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/version/{versionId}/copy", 
        produces = "application/json;charset=UTF-8")
    public HttpEntity<JsonNode> getVersionCopies(
            @PathVariable String netappId, 
            @PathVariable String versionId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {        
        netappRegistar.verifyReadPermission(netappId);        
        // Options are built in one step with the four-argument constructor.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
      
        // if a siteId - get provider Ids for that site and filter catalog nodes based on those
        NetappProvCtx ctx = createCatalogSession(netappId);
        // A site id becomes the stored node ids for that site; without one providerNodeIds stays
        // null.
        String siteId = netappProviderHelper.getSiteIdFromQueryOptions(queryOptions);
        List<String> providerNodeIds = null;
        if (siteId != null) {
            providerNodeIds = getProviderNodeIds(siteId);
        }
        
        // The assembler receives the context, the ids, the options and the optional node list, and
        // its JsonNode is returned without change.
        JsonNode resource = versionCopysResourceAssembler.toResource(ctx, netappId, versionId, queryOptions, providerNodeIds);        
        return new ResponseEntity<JsonNode>(resource,HttpStatus.OK);
    }

    /**
     * get specific version copy
     * @param netappId netapp node id
     * @param versionId netapp version id
     * @param copyId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/version/{versionId}/copy/{copyId}", 
            produces = "application/json;charset=UTF-8")
    public HttpEntity<VersionCopyResource> getVersionCopy(
                @PathVariable String netappId, 
                @PathVariable String versionId,
                @PathVariable String copyId,
                @RequestParam(required=false) Map<String,Object> requestParams) {
        netappRegistar.verifyReadPermission(netappId);        
        // The filter, sort and embed arguments are null, since the route binds none.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,null,null,null);
        
        NetappProvCtx ctx = createCatalogSession(netappId);    
        // The copy is resolved by the assembler from node, version and copy ids under the
        // request's context.
        VersionCopyResource resource = versionCopyResourceAssembler.toResource(ctx, netappId, versionId, copyId, queryOptions);        
        // Read only for the audit name, after the copy resource is built.
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog Netapp node version copy for node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
     }

    /**
     * get list of items contained in latest node content
     * @param netappId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/content", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeContentsResource> getNetappContent(@PathVariable String netappId, 
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sort,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {     
        // Node contents use the usual option building.
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);

        NetappProvCtx ctx = createCatalogSession(netappId);        
        // A null vserver id asks for contents of the whole node; the vserver contents handler
        // passes its id to the same method.
        NodeContentsResource resource = nodeContentsResourceAssembler.toCatalogResource(ctx, netappId, null, queryOptions);
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog contents for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeContentsResource>(resource, HttpStatus.OK);       
    }

    /**
     * get list of items contained in latest vserver content
     * @param netappId
     * @param vserverId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/vserver/{vserverId}/content", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeContentsResource> getNetappVserverContent(
            @PathVariable String netappId,
            @PathVariable String vserverId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sort,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {     
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);

        NetappProvCtx ctx = createCatalogSession(netappId);        
        // The vserver id narrows contents to that vserver within the node in ctx.
        NodeContentsResource resource = nodeContentsResourceAssembler.toCatalogResource(ctx, netappId, vserverId, queryOptions);
        // Read only for the audit name, after the contents resource is built.
        NetappVserver vserver = netappProviderSelector.getCatalog().getVserverById(ctx, vserverId);        
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog contents for Vserver " + vserver.getName() + " for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeContentsResource>(resource, HttpStatus.OK);       
    }
    
    /**
     * get list of items contained in volume content
     * @param netappId
     * @param volumeId
     * @return
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/volume/{volumeId}/content", params = "time", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeVolumeContentsResource> getNodeVolumeContent(@PathVariable String netappId,
            @PathVariable String volumeId,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {        
        netappRegistar.verifyReadPermission(netappId);        
        // Options are built with the four-argument constructor.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
       
        NetappProvCtx ctx = createCatalogSession(netappId);
        // null is passed for the provider node ids, so no site-based node list reaches this
        // version lookup whatever the options hold.
        NetappVolumeCatalog[] volumes = netappProviderCatalog.getVolumeVersions(ctx, null, volumeId);
       
        // Volume contents are assembled from the volume's version records rather than from a
        // separate contents call.
        NodeVolumeContentsResource resource = nodeVolumeContentsResourceAssembler.toResource(netappId, volumeId, volumes, queryOptions);
        NetappNodeInfo nodeInfo = netappProviderCatalog.getNetappNodeById(ctx, netappId);
        NetappVolume volume = netappProviderSelector.getCatalog().getVolumeById(ctx, volumeId);
        httpAuditLogger.logAuditMessage("GET", "Retrieved from catalog contents for Volume " + volume.getName() + " for Netapp node " + nodeInfo.getName(), securityHelper.getSessionId());
        return new ResponseEntity<NodeVolumeContentsResource>(resource, HttpStatus.OK);
    }
    
    
    /**
     * download a Netapp node volume file
     * @param response servlet response object
     * @param netappId
     * @param versionId
     */
    @RequestMapping(method = RequestMethod.GET, value="/{netappId}/version/{versionId}/{relatedResource}/file", params="action=download")
    public void downloadNetappFileVersion(HttpServletResponse response,
            @PathVariable String netappId, @PathVariable String versionId, @PathVariable String relatedResource,
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sorters,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams
            ) {        
        // The mapping matches only when action=download is present; the response body is raw
        // bytes, not JSON.
        netappRegistar.verifyReadPermission(netappId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
        // The context is created before the path is read, so it exists even if the path handling
        // fails.
        NetappProvCtx ctx = createCatalogSession(netappId); 
        
        // The path request parameter must be present; its value is also left in requestParams and
        // so reaches the assembler through queryOptions.
        String filePath = (String)requestParams.get("path");
        
        // extract filename from path
        String fileName =filePath.substring(filePath.lastIndexOf('/')+1,filePath.length());
        
        // The related resource must come back as a byte array for this cast to succeed; the same
        // assembler method serves the JSON related-resource route.
        byte[] resource = (byte[]) nodeObjectVersionDetailResourceAssembler.buildRelatedResource(ctx, netappId, versionId, relatedResource, queryOptions);       
        // Content-Disposition with attachment makes clients save the body under the given file
        // name.
        String headerKey= "Content-Disposition";       
        // keep line breaks, quotes and backslashes out of the header value
        String headerValue = String.format("attachment; filename=\"%s\"", fileName.replaceAll("[\\r\\n\"\\\\]", "_"));       
        // The header is set before the stream is written, because once flushBuffer commits the
        // response no header can be changed.
        try {
            response.setHeader(headerKey, headerValue);
            response.getOutputStream().write(resource);
            response.flushBuffer();
        } catch (IOException ioe) {
            // The IOException is logged with its stack trace, then wrapped in XSBException so the
            // failure leaves the handler as that type.
            logger.error("IOException", ioe);
            throw new XSBException(ioe.getMessage(),ioe);
        }
    }
    
    /**
     * Query Netapp node catalog for items matching a where clause
     * 
     * @param queryParams - Netapp query parameters
     * @return
     */
    @RequestMapping(method = RequestMethod.POST, value="/query", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeQueryResource> query(@RequestBody @Valid NetappQueryParams queryParams, 
            @RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sort,
            @RequestParam(value="embed", required=false) Embed embed,
            @RequestParam(required=false) Map<String,Object> requestParams) {

        // The query spans the catalog and names no node, so no per-node read check runs; @Valid
        // makes Spring validate the body before this method runs and reject it on failure.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);
        
        // The node-to-site map is rebuilt from the store for each query and handed to the
        // assembler with the body and options.
        Map<String,String> nodeSiteMap = getNodeSiteMap();
        NodeQueryResource resource = nodeQueryResourceAssembler.toResource(queryParams, queryOptions, nodeSiteMap);
        
        // The audit message is fixed and names no nodes or query terms.
        httpAuditLogger.logAuditMessage("POST", "Queried Netapp catalog", securityHelper.getSessionId());

        return new ResponseEntity<NodeQueryResource>(resource, HttpStatus.OK);
    }
  
    /**
     * Search Netapp node catalog for resources matching the search parameters
     * 
     * @param resourceType
     * @param caseSensitive
     * @param searchParams
     * @return
     */
    @RequestMapping(method = RequestMethod.POST, value="/search", produces = "application/json;charset=UTF-8")
    public ResponseEntity<NodeSearchResource> search(@RequestParam String resourceType, 
            @RequestParam(required=false) boolean caseSensitive, 
    		@RequestBody Map<String,String> searchParams,
    		@RequestParam(value="filter", required=false) Filters filters,
            @RequestParam(value="sort", required=false) Sorters sort,
            @RequestParam(value="embed", required=false) Embed embed,
    		@RequestParam(required=false) Map<String,Object> requestParams) {

        // resourceType is required, so a request without it is rejected before this method runs;
        // an absent caseSensitive binds as false.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);
        
        // The same per-request node-to-site map as in query is built here.
        Map<String,String> nodeSiteMap = getNodeSiteMap();
        // The search body is a flat map of string keys to string values, passed to the assembler
        // unchanged with the case flag.
        NodeSearchResource resource = nodeSearchResourceAssembler.toResource(resourceType, caseSensitive, searchParams, queryOptions, nodeSiteMap);
        
        httpAuditLogger.logAuditMessage("POST","Searched Netapp catalog", securityHelper.getSessionId());
        return new ResponseEntity<NodeSearchResource>(resource, HttpStatus.OK);        
    }
    
}
