/*
 * Holds the HATEOAS links for a single datastore cluster and fills them in buildLinks, which
 * starts every URL from the VsphereController base path followed by the vSphere id. Self and up
 * are stored through the base class setters, while contents, datacenter and datastores are fields
 * of this class. Any link left unset stays null and NON_NULL omits it from the JSON, which in
 * practice only affects datacenter.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DatastoreClusterResourceLinks extends VsphereBaseResourceLinks {
    private Link contents;

    private Link datacenter;
    
    private Link datastores;
    
    /**
     * Query options are passed to the base class as null, and buildLinks here appends no
     * request-parameter segment.
     */
    public DatastoreClusterResourceLinks(String vsphereId) {
        super(vsphereId, null);
    }
    
    public Link getContents() {
        return contents;
    }

    public void setContents(Link contents) {
        this.contents = contents;
    }

    public Link getDatacenter() {
        return datacenter;
    }

    public void setDatacenter(Link datacenter) {
        this.datacenter = datacenter;
    }
    
    public Link getDatastores() {
        return datastores;
    }

    public void setDatastores(Link datastores) {
        this.datastores = datastores;
    }

    /**
     * The parentFolderId argument is not read. All URLs use the vsphereId passed here rather than
     * the one given to the constructor.
     */
    public void buildLinks(String id, String vsphereId, String datacenterId, String parentFolderId) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        Link self = controllerLink.slash(vsphereId).slash("datastorecluster").slash(id).withSelfRel();
        Link up = controllerLink.slash(vsphereId).slash("datastorecluster").withRel("up");
        // The contents link reuses the cluster id under the folder endpoint. For example,
        // vsphereId "v1" and id "c1" give a URL ending in /v1/folder/c1/content.
        Link contentsLink = controllerLink.slash(vsphereId).slash("folder").slash(id).slash("content").withRel("related");
        Link datastoresLink = controllerLink.slash(vsphereId).slash("datastorecluster").slash(id).slash("datastore").withRel("related");

        setSelf(self);
        setUp(up);
        // The datacenter link is only built when a datacenter id is known; otherwise the field
        // keeps its previous value.
        if(datacenterId != null){
            Link datacenterLink = controllerLink.slash(vsphereId).slash("datacenter").slash(datacenterId).withRel("related");
            setDatacenter(datacenterLink);
        }
        setDatastores(datastoresLink);
        setContents(contentsLink);
    }
}
