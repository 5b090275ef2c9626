/*
 * Builds the hypermedia links of a single version copy. The constructor only forwards its
 * arguments to NetappBaseResourceLinks, so no link exists until buildLinks runs; that method
 * derives all three links from the NetappController base link.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopyResourceLinks extends NetappBaseResourceLinks {

    /**
     * Package-private; buildLinks stores the related link here.
     */
    Link version;

    public VersionCopyResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getVersion() {
        return version;
    }

    public void setVersion(Link version) {
        this.version = version;
    }

    /**
     * Path segment placed between the vsphere id and the version id in every link.
     */
    public static String VERSION = "version";

    public static String COPY = "copy";

    /**
     * self points to {vsphereId}/version/{versionId}/copy/{id}, up to the copy list, and related
     * to the version. The request params are always appended as the last path segment.
     */
    void buildLinks(String vsphereId, String versionId, String id, BaseQueryOptions queryOptions) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        // Each chain starts again from controllerLink, so the three links share the controller
        // base but not each other's segments.
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        Link self = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId).slash(COPY)
                .slash(id).slash(requestParams).withSelfRel();
        Link up = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId).slash(COPY)
                .slash(requestParams).withRel("up");
        Link versionLink = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId)
                .slash(requestParams).withRel("related");
        setSelf(self);
        setUp(up);
        setVersion(versionLink);
    }
}
