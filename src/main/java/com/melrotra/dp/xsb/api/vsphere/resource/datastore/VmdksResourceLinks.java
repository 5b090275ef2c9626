package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * A wrapper class for a list of VMDKs
 * links in JSON response.
 * 
 */
public class VmdksResourceLinks extends BaseResourceLinks {
    private Link host;

    private static final String HOST = "host";
    private static final String VM   = "vm";

    /**
     * Get the host link.
     * @return the host link
     */
    public Link getHost() {
        return host;
    }

    /**
     * Update the host link.
     * @param host the host link
     */
    public void setHost(Link host) {
        this.host = host;
    }

    /**
     * Build the vmdks links.
     * 
     * @param vsphereId the vsphere Id
     * @param hostId the host Id
     */
    void buildLinks(String vsphereId, String hostId)
    {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        // With a host, "v1" and "h9" give self /v1/host/h9/vm. The up and host links both point to
        // /v1/host/h9.
        if (hostId != null)
        {
            Link self = controllerLink.slash(vsphereId).slash(HOST).slash(hostId).slash(VM).withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash(HOST).slash(hostId).withRel("up");
            Link host = controllerLink.slash(vsphereId).slash(HOST).slash(hostId).withRel("related");

            setSelf(self);
            setUp(up);
            setHost(host);
        }
        else 
        {
            // Without a host, only self /v1/vm and up /v1 are set, and the host link stays null.
            Link self = controllerLink.slash(vsphereId).slash(VM).withSelfRel();
            Link up = controllerLink.slash(vsphereId).withRel("up");
            setSelf(self);
            setUp(up);
        }
    }
}
