/*
 * Assembles version copies into a collection resource and, on the catalog path, serializes it to a
 * JSON tree. toResource fetches the copies for a version and provider node ids from the catalog.
 * It converts each copy through VersionCopyResourceAssembler with the same vsphere and version ids
 * and wraps them with collection links. It then converts the result with a private ObjectMapper
 * whose mix-in names the element list "copies". init must run before toResource, which
 * @PostConstruct arranges.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.netappprovider.NetappProviderCatalog;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopy;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionCopysResourceAssembler {

    /**
     * Optional injection, so this may be null; toResource needs it to be present.
     */
    @Autowired(required = false)
    private NetappProviderCatalog netappProviderCatalog;

    @Autowired
    private VersionCopyResourceAssembler versionCopyResourceAssembler;

    private ObjectMapper mapper;

    /**
     * A dedicated mapper means the "copies" naming applies only to this assembler's output, not to
     * other mappers serializing CollectionResource.
     */
    @PostConstruct
    private void init() {
        mapper = new ObjectMapper();
        mapper.addMixInAnnotations(CollectionResource.class,
                VersionCopysResourceNameMixIn.class);
    }

    public JsonNode toResource(NetappProvCtx ctx, String vsphereId, String versionId,
            BaseQueryOptions queryOptions, List<String> providerNodeIds) {
        List<VersionCopy> copies = netappProviderCatalog.getVersionCopies(ctx, versionId,
                providerNodeIds);
        CollectionResource<VersionCopyResource> resource = buildVersionCopysResource(copies,
                vsphereId, versionId, queryOptions);
        return mapper.valueToTree(resource);
    }

    /**
     * Needs no catalog, so it also works with copies obtained elsewhere. Conversion keeps the
     * input order, and an empty list gives an empty collection.
     */
    public CollectionResource<VersionCopyResource> buildVersionCopysResource(
            List<VersionCopy> versioncopies, String vsphereId, String versionId,
            BaseQueryOptions queryOptions) {
        List<VersionCopyResource> resources = new ArrayList<VersionCopyResource>();
        for (VersionCopy versioncopy : versioncopies) {
            resources.add(versionCopyResourceAssembler.toResource(versioncopy, vsphereId, versionId,
                    queryOptions));
        }
        VersionCopysResourceLinks links = new VersionCopysResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, versionId, queryOptions);
        return ResourceUtility.buildCollectionResource(resources, links, queryOptions,
                NetappController.class);
    }
}
