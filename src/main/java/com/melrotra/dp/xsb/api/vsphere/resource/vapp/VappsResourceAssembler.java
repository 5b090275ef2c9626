/*
 * Builds the JSON form of a list of vApps: every vApp of a vSphere, the child vApps of one vApp,
 * or the vApps of one resource pool. Each public method gets or receives the list and passes it to
 * buildVappsResource with a parent type and id, which are null for the top-level list. That method
 * turns each vApp into a VappResource and adds collection links. It then wraps both in a
 * CollectionResource and converts it to a JsonNode with a mapper that carries a mix-in.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vapp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VappsResourceAssembler {

    @Autowired
    private VappResourceAssembler vappResourceAssembler;

    @Autowired
    private VsphereRbac rbac;

    /**
     * This field is assigned only in init, so init must have run before any build reaches
     * valueToTree.
     */
    private ObjectMapper mapper;

    /**
     * These are the parent types passed to VappsResourceLinks. Each one becomes the path segment
     * before the parent id.
     */
    private static final String VAPP = "vapp";
    private static final String RESOURCEPOOL = "resourcepool";

    /**
     * Registers VappsResourceNameMixIn for CollectionResource, so this mapper applies the mix-in's
     * annotations when it serializes a collection. A plain ObjectMapper would not apply them.
     */
    @PostConstruct
    private void init() {
        this.mapper = new ObjectMapper();
        this.mapper.addMixIn(CollectionResource.class, VappsResourceNameMixIn.class);
    }

    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions, List<VsphereVapp> vapps) {
        // A null parent type and id select the top-level branch in VappsResourceLinks.buildLinks.
        return buildVappsResource(vClient, vapps, vsphereId, null, null, queryOptions);
    }

    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions) {
        List<VsphereVapp> vapps = vClient.getVsphereProvider().getVapps(vClient);
        return buildVappsResource(vClient, vapps, vsphereId, null, null, queryOptions);
    }

    public JsonNode toResourceByVapp(VsphereClient vClient, String vsphereId, String vappId,
                                     BaseQueryOptions queryOptions) {

        List<VsphereVapp> vapps = null;

        vapps = vClient.getVsphereProvider().getVappVappsById(vClient, vappId);
        return buildVappsResource(vClient, vapps, vsphereId, VAPP, vappId, queryOptions);

    }

    public JsonNode toResourceByRespool(VsphereClient vClient, String vsphereId, String respoolId,
                                        BaseQueryOptions queryOptions, List<VsphereVapp> vapps) {
        return buildVappsResource(vClient, vapps, vsphereId, RESOURCEPOOL, respoolId, queryOptions);
    }

    public JsonNode toResourceByRespool(VsphereClient vClient, String vsphereId, String respoolId,
                                        BaseQueryOptions queryOptions) {
        List<VsphereVapp> vapps = vClient.getVsphereProvider().getRespoolVappsById(vClient, respoolId);
        return buildVappsResource(vClient, vapps, vsphereId, RESOURCEPOOL, respoolId, queryOptions);
    }

    private JsonNode buildVappsResource(VsphereClient vClient, List<VsphereVapp> vapps, String vsphereId,
                                        String hostType, String hostId, BaseQueryOptions queryOptions) {
        List<VappResource> resources = new ArrayList<>();
        // One map is made per call and handed to every toRbacPath call in the loop. Whatever
        // toRbacPath stores there is seen by later vApps in the same list and is dropped when this
        // method returns.
        Map<String, VsphereDatacenter> localCache = new HashMap<>();
        // An empty list still yields a collection with links and no items. The list itself must
        // not be null, since the loop dereferences it.
        for (VsphereVapp vapp : vapps) {
            resources.add(vappResourceAssembler.toResource(vClient, vapp, vsphereId, queryOptions, rbac.toRbacPath(vapp, vClient, localCache)));
        }

        VappsResourceLinks links = new VappsResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, hostType, hostId, queryOptions);
        CollectionResource<VappResource> resource =
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);
        // valueToTree serializes through the mix-in, so callers get a JsonNode tree in place of
        // the CollectionResource.
        return mapper.valueToTree(resource);
    }

}
