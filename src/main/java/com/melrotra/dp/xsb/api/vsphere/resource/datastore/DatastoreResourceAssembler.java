/*
 * Builds list-level DatastoreResource objects from provider datastores in one of two shapes. The
 * full form carries copied fields, access mode, a caller-supplied RBAC path and datastore links.
 * The summary form carries only the name and a self link. Access mode comes from the injected
 * DatastoreDetailResourceAssembler, so list and detail resources derive it the same way.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatastoreResourceAssembler {

    @Autowired
    private DatastoreDetailResourceAssembler datastoreDetailResourceAssembler;

    /**
     * Unlike the detail assembler, this takes the RBAC path as given instead of computing it, sets
     * no metadata and builds links from the domain object's id.
     */
    public DatastoreResource toResource(VsphereDatastore ds,
                                        String vsphereId,
                                        String datacenterId,
                                        BaseQueryOptions queryOptions,
                                        String rbacPath)
    {

        DatastoreResource resource = ResourceUtility.buildResourceFromDomainObject(ds, DatastoreResource.class);
        resource.setDatastoreUrl(ds.getUrl());
        // Set the access mode
        resource.setAccessMode(datastoreDetailResourceAssembler.generateAccessMode(ds));
        resource.setVsphereId(vsphereId);
        resource.setRbacPath(rbacPath);

        DatastoreResourceLinks links = new DatastoreResourceLinks(vsphereId, queryOptions);

        // A null destination id is passed, so the destDatastore link is always null in this form.
        links.buildLinks(vsphereId, datacenterId, ds.getId(), null, queryOptions);
        resource.setLinks(links);

        return resource;
    }

    /**
     * Uses no injected collaborator. The only fields set are the name and a self link ending in
     * /vsphereId/datastore/id, which has no request parameters.
     */
    public DatastoreResource toSummaryResource(VsphereDatastore vsphereDatastore, String vsphereId) {
        DatastoreResource resource = new DatastoreResource();
        String id = vsphereDatastore.getId();
        resource.setName(vsphereDatastore.getName());

        BaseResourceLinks links = new BaseResourceLinks();
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        Link self = controllerLink.slash(vsphereId).slash("datastore").slash(id).withSelfRel();
        links.setSelf(self);
        resource.setLinks(links);
        return resource;
    }

}
