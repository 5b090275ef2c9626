/*
 * Fetches every VM on a Hyper-V host through the WMI provider, turns each into a VmResource, wraps
 * them in a collection with its own links and query options, and returns the collection serialised
 * to a JSON string.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVm;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class VmsResourceAssembler {

    @Autowired
    private WmiProvider wmiProvider;
    @Autowired
    private VmResourceAssembler vmResourceAssembler;
    @Autowired
    private AuthorizationLib authorizationLib;

    public String toResource(HypervClient vClient, String hypervId, BaseQueryOptions queryOptions) {

        List<HypervVm> vms = null;
        vms = wmiProvider.getVms(vClient);

        CollectionResource<VmResource> resource = buildVmsResource(vClient, vms, hypervId, queryOptions);

        ObjectMapper json = new ObjectMapper();
        // The mix-in renames the collection's element list to vms in the output; a fresh
        // ObjectMapper is built on each call, so the mix-in affects only this response.
        json.addMixInAnnotations(CollectionResource.class, VmsResourceNameMixin.class);

        return HypervUtil.jsonToString(json, resource);
    }

    private CollectionResource<VmResource> buildVmsResource(HypervClient vClient, List<HypervVm> vms, String hypervId,
                                                            BaseQueryOptions queryOptions) {

        List<VmResource> resources = new ArrayList<>();
        for (HypervVm vm : vms) {
            // Null entries in the provider's list are skipped rather than producing an empty
            // resource or failing inside toResource.
            if (vm == null) {
                continue;
            }
            resources.add(vmResourceAssembler.toResource(vClient, vm, hypervId));
        }

        VmsResourceLinks links = new VmsResourceLinks();
        links.buildLinks(hypervId);

        // The full converted list is handed over together with queryOptions; any use of those
        // options happens inside ResourceUtility.
        return ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervController.class);
    }
}
