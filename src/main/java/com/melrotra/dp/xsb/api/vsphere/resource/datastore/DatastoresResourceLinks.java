package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class for listing node links in JSON response.
 * 
 */
public class DatastoresResourceLinks extends VsphereBaseResourceLinks {

    /**
     * Only the datacenter branch of the three-argument buildLinks assigns a new link here.
     * Otherwise the field keeps its current value, which is null on a fresh instance, and the
     * assembler's mapper then omits it.
     */
    private Link datacenter;
    private Link host;

    /**
     * Constructor of the class.
     * @param vsphereId the Id of vsphere
     * @param queryOptions the base query options
     */
    public DatastoresResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    /**
     * Get the datacenter link.
     * @return the datacenter link
     */
    public Link getDatacenter() {
        return datacenter;
    }

    /**
     * Update the datacenter link.
     * @param datacenter the datacenter link
     */
    public void setDatacenter(Link datacenter) {
        this.datacenter = datacenter;
    }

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
      * Build links to vsphere controller.
      * @param vsphereId the vsphere Id
     * @param datacenterId the datacenter Id 
     * @param queryOptions the base query options
      */
    void buildLinks(String vsphereId, String datacenterId, BaseQueryOptions queryOptions)
    {
        // The query-option parameters are the last slash step of every link built below. This
        // keeps the caller's catalog options on each link.
        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        // With a datacenter, vsphere "v1" and datacenter "dc1" give self
        // /v1/datacenter/dc1/datastore. The up and related datacenter links both point to
        // /v1/datacenter/dc1.
        if (datacenterId != null)
        {
            Link self = controllerLink.
                slash(vsphereId).
                slash("datacenter").
                slash(datacenterId).
                slash("datastore").
                slash(requestParams).
                withSelfRel();

            Link up = controllerLink.
                    slash(vsphereId).
                    slash("datacenter").
                    slash(datacenterId).
                    slash(requestParams).
                    withRel("up");

            Link datacenter = controllerLink.
                    slash(vsphereId).
                    slash("datacenter").
                    slash(datacenterId).
                    slash(requestParams).
                    withRel("related");

            setSelf(self);
            setUp(up);
            setDatacenter(datacenter); 
        }
        else 
        {
            // Without a datacenter the collection hangs off the server: self is /v1/datastore and
            // up is /v1.
            Link self = controllerLink.
                    slash(vsphereId).
                    slash("datastore").
                    slash(requestParams).
                    withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash(requestParams).withRel("up");

            setSelf(self);
            setUp(up); 
        }
    }

    /**
     * Build link to vsphere controller when listing datastores by (except datacenter) 
     * vapp, resourcepool, vm, cluster, and host => assocObjName. 
     * 
     * @param vsphereId the vsphere Id
     * @param assocObjName the associated object. 
     * @param assocObjId the associated object Id. 
     * @param queryOptions the base query options
     */
    void buildLinks(String vsphereId, String assocObjName, String assocObjId, BaseQueryOptions queryOptions)
    {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        // assocObjName is used verbatim as a path step. For example, "resourcepool" with "rp1"
        // gives self /v1/resourcepool/rp1/datastore and up /v1/resourcepool/rp1.
        Link self = controllerLink.
                slash(vsphereId).
                slash(assocObjName).
                slash(assocObjId).
                slash("datastore").
                slash(requestParams).
                withSelfRel();

        Link up = controllerLink.
                slash(vsphereId).
                slash(assocObjName).
                slash(assocObjId).
                slash(requestParams).
                withRel("up");

        setSelf(self);
        setUp(up); 
        setDatacenter(datacenter);       
    }
}
