/*
 * Turns the virtual NICs of one VM into a JSON collection document. toResource asks the client's
 * vSphere provider for the VM's vnics, and the injected single-vnic assembler converts each
 * non-null vnic. It then builds the links for the VM's vnic list, and the utility wraps resources
 * and links into a CollectionResource. The mapper created in init registers
 * VmVnicsResourceNameMixIn for CollectionResource, so toResource relies on that post-construct
 * step having run.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VmVnicsResourceAssembler {

    @Autowired
    private VmVnicResourceAssembler vmVnicResourceAssembler;

    /**
     * Created once in init and reused by every call; it is null until the container runs the
     * PostConstruct method.
     */
    private ObjectMapper mapper;
    @PostConstruct
    private void init() {
        mapper = new ObjectMapper();
        mapper.addMixIn(CollectionResource.class, VmVnicsResourceNameMixIn.class);
    }

    public JsonNode toResource(VsphereClient vClient, String vsphereId, String vmId, BaseQueryOptions queryOptions) {
        List<VsphereVnic> vnics = vClient.getVsphereProvider().getVirtualNics(vClient, vmId);

        return buildVmVnicsResource(vClient, vnics, vsphereId, vmId, queryOptions);
    }

    private JsonNode buildVmVnicsResource(VsphereClient vClient, List<VsphereVnic> vnics, String vsphereId, String vmId,
                                          BaseQueryOptions queryOptions) {
        List<VmVnicResource> resources = new ArrayList<>();

        for(VsphereVnic vnic : vnics) {
            // Null entries from the provider are skipped, so the collection can hold fewer items
            // than the provider's list; an empty list still gets its links built.
            if(vnic != null)
                resources.add(vmVnicResourceAssembler.toResource(vClient,vnic, vsphereId, vmId, queryOptions));
        }

        VmVnicsResourceLinks links = new VmVnicsResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, vmId, queryOptions);

        CollectionResource<VmVnicResource>  resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);

        // Converts the collection to a JsonNode tree through the mix-in-configured mapper instead
        // of returning the object itself.
        return mapper.valueToTree(resource);
    }
}
