/*
 * Builds the links of a version's copy list. The constructor only forwards its arguments to
 * NetappBaseResourceLinks, and buildLinks must be called afterwards to set self and up through
 * inherited setters and the related link in this class's field.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopysResourceLinks extends NetappBaseResourceLinks {

    /**
     * Package-private; left null until buildLinks runs.
     */
    Link version;

    public VersionCopysResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getVersion() {
        return version;
    }

    public void setVersion(Link version) {
        this.version = version;
    }

    private static final String VERSION = "version";

    /**
     * Appended only to self, separating the list link from the version links.
     */
    private static final String COPY = "copy";

    /**
     * self points to the copy list under the version. up and related both point to the version
     * itself. The request params are appended last.
     */
    void buildLinks(String vsphereId, String versionId, BaseQueryOptions queryOptions) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        Link self = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId).slash(COPY)
                .slash(requestParams).withSelfRel();
        // For vsphere v1 and version 7, up and versionLink both end v1/version/7 followed by the
        // params; only their rels differ.
        Link up = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId)
                .slash(requestParams).withRel("up");
        Link versionLink = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId)
                .slash(requestParams).withRel("related");
        setSelf(self);
        setUp(up);
        setVersion(versionLink);
    }
}
