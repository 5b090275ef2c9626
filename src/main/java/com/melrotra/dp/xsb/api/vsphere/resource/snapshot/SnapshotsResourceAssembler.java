/*
 * Turns a list of vSphere snapshots into a JSON collection. Each toResource overload supplies or
 * fetches the list, and buildSnapResources converts every snapshot through
 * SnapshotResourceAssembler with its own RBAC path, adds collection links and serialises the
 * result with a private mapper. That mapper is created in the post-construct hook, so the
 * assembler must be container-managed before any toResource call.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resource assembler utility, This class is responsible to build response(json) from a List of vSphereSnapshot domain objects. It
 * also adds the required properties in response which is not present in the original domain object.
 */
public class SnapshotsResourceAssembler {

    @Autowired
    private SnapshotResourceAssembler snapshotResourceAssembler;

    @Autowired
    private VsphereRbac rbac;

    /**
     * Carries the mix-in for CollectionResource, so SnapshotsResourceNameMixIn only shapes
     * collections serialised by this mapper.
     */
    private ObjectMapper mapper;

    @PostConstruct
    private void init() {
        mapper = new ObjectMapper();
        mapper.addMixIn(CollectionResource.class, SnapshotsResourceNameMixIn.class);
    }

    /**
     * Uses the caller's list as it is, and passes vmId as null, so the links are the vSphere-wide
     * ones even when every snapshot shares a VM.
     */
    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions,
            List<VsphereSnapshot> vsphereSnapshots) {
        return buildSnapResources(vsphereSnapshots, vsphereId, null, queryOptions, vClient);
    }

    public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions) {
        List<VsphereSnapshot> snaps = vClient.getVsphereProvider().getSnapshots(vClient);
        return buildSnapResources(snaps, vsphereId, null, queryOptions, vClient);
    }

    /**
     * Takes vmId before vsphereId, and both are Strings, so swapping them still compiles but gives
     * wrong lookups and links.
     */
    public JsonNode toResource(VsphereClient vClient, String vmId, String vsphereId, BaseQueryOptions queryOptions) {
        List<VsphereSnapshot> snaps = vClient.getVsphereProvider().getVmSnapshotsById(vClient, vmId);
        return buildSnapResources(snaps, vsphereId, vmId, queryOptions, vClient);
    }

    private JsonNode buildSnapResources(List<VsphereSnapshot> snaps, String vsphereId, String vmId,
            BaseQueryOptions queryOptions, VsphereClient vClient) {
        List<SnapshotResource> resources = new ArrayList<SnapshotResource>();
        // Both maps live for one call and go to every toRbacPath call in the loop, so whatever
        // that method stores in them is reused across this list but not between calls.
        Map<String, VsphereDatacenter> localDCCache = new HashMap<>();
        Map<String, VsphereVm> localVMCache = new HashMap<>();
        for (VsphereSnapshot snap : snaps) {
            // Each item uses its own snapshot's VM id rather than the vmId argument, which only
            // drives the collection links.
            SnapshotResource snapshotResource = snapshotResourceAssembler.toResource(snap, vsphereId, snap.getVmId(),
                    queryOptions, rbac.toRbacPath(snap, vClient, localDCCache, localVMCache));
            resources.add(snapshotResource);
        }

        SnapshotsResourceLinks links = new SnapshotsResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, vmId, queryOptions);
        CollectionResource<SnapshotResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
                VsphereController.class);

        // An empty list still gives a collection with links and no items.
        return mapper.valueToTree(resource);
    }

}
