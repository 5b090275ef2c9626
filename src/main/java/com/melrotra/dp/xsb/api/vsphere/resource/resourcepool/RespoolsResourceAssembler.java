/*
 * Builds a JSON collection of resource pools for a vSphere, as fetched from the client's provider:
 * all pools, the child pools of one pool, or the pools of one vApp. Each entry method picks the
 * provider call and hands the list to a shared builder. That builder converts each pool through
 * the single-pool assembler, adds collection links and paging through ResourceUtility, and
 * serialises the result with a mapper configured once in init.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.resourcepool;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRespool;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class RespoolsResourceAssembler {

    @Autowired
    private RespoolResourceAssembler respoolResourceAssembler;

    @Autowired
    private VsphereRbac rbac;

    private ObjectMapper mapper;

    /**
     * Runs once after injection; the mix-in gives CollectionResource the annotations of
     * RespoolsResourceNameMixIn for everything this assembler writes. Building before init would
     * find mapper null.
     */
    @PostConstruct
    private void init() {

        this.mapper = new ObjectMapper();
        this.mapper.addMixIn(CollectionResource.class, RespoolsResourceNameMixIn.class);
    }

    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions) {

        List<VsphereRespool> respools = null;

        respools = vClient.getVsphereProvider().getRespools(vClient);

        // A null scope means the unscoped pool list, so the links get the plain .../resourcepool
        // self link.
        return buildRespoolsResource(vClient, respools, vsphereId, null, queryOptions);

    }

    public JsonNode toResourceByRespool(VsphereClient vClient, String vsphereId, String respoolId,
        BaseQueryOptions queryOptions) {

        List<VsphereRespool> respools = null;

        respools = vClient.getVsphereProvider().getRespoolRespoolsById(vClient, respoolId);

        return buildRespoolsResource(vClient, respools, vsphereId, respoolId, queryOptions);

    }

    public JsonNode toResourceByVapp(VsphereClient vClient, String vsphereId, String vappId,
        BaseQueryOptions queryOptions) {

        List<VsphereRespool> respools = null;

        respools = vClient.getVsphereProvider().getVappRespoolsById(vClient, vappId);

        return buildRespoolsResource(vClient, respools, vsphereId, vappId, queryOptions);

    }

    private JsonNode buildRespoolsResource(VsphereClient vClient, List<VsphereRespool> respools, String vsphereId,
        String hostId, BaseQueryOptions queryOptions) {

        List<RespoolResource> resources = new ArrayList<RespoolResource>();

        // Looked up once per call and shared by every item in the list.
        String rbacPath = rbac.getRbacPath(vsphereId);

        // setting vSphere ID, links, and rbacPath in resource object from respool domain object 
        for (VsphereRespool respool : respools) {

            // Items keep the provider's order, and an empty list yields an empty collection that
            // still carries its links.
            resources.add(respoolResourceAssembler.toResource(vClient, respool, vsphereId, rbacPath));

        }

        RespoolsResourceLinks links = new RespoolsResourceLinks(vsphereId, queryOptions);

        links.buildLinks(vsphereId, hostId, queryOptions);

        CollectionResource<RespoolResource> resource = ResourceUtility.buildCollectionResource(resources, links,
            queryOptions, VsphereController.class);

        return this.mapper.valueToTree(resource);

    }

}
