/*
 * Holds the HATEOAS links of one vApp detail resource, adding to the self and up links kept by the
 * base class. buildLinks fills self, up and five related links. Every link starts at
 * VsphereController and the vSphere id and ends with the catalog request parameters taken from the
 * query options.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vapp;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VappResourceLinks extends VsphereBaseResourceLinks {

	private Link host;
	private Link snapshots;
	private Link datastores;
	private Link vapps;
	private Link resourcepools;
	private Link vms;
	private Link contents;
	
	/**
	 * These are the path segments of the child collections under a vApp. VAPP is also the segment
	 * of the vApp collection itself, and the self and up links use it.
	 */
	private static final String VM = "vm";
	private static final String VAPP = "vapp";
	private static final String RESOURCEPOOL = "resourcepool";
	private static final String DATASTORE = "datastore";
	private static final String SUBENTITY = "subentity";
	

    public VappResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }
	
	public Link getHost() {
		return host;
	}

	public void setHost(Link host) {
		this.host = host;
	}

	public Link getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(Link snapshots) {
		this.snapshots = snapshots;
	}

	public Link getDatastores() {
		return datastores;
	}

	public void setDatastores(Link datastores) {
		this.datastores = datastores;
	}

	public Link getVapps() {
		return vapps;
	}

	public void setVapps(Link vapps) {
		this.vapps = vapps;
	}

	public Link getResourcepools() {
		return resourcepools;
	}

	public void setResourcepools(Link resourcepools) {
		this.resourcepools = resourcepools;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	public Link getContents() {
		return contents;
	}

	public void setContents(Link contents) {
		this.contents = contents;
	}

	/**
	 * This method is package-private, so only code in this package calls it, after the
	 * constructor. For vsphereId v1 and id a7, self is {controller}/v1/vapp/a7, up is
	 * {controller}/v1/vapp and the VM link is {controller}/v1/vapp/a7/vm, each followed by the
	 * request-parameter segment.
	 */
	void buildLinks(String vsphereId, String id, BaseQueryOptions queryOptions) {
		// The parameters are computed once and reused, so all seven links carry the same request
		// parameters.
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
        		.linkTo(VsphereController.class);
        
        Link self = controllerLink.slash(vsphereId).slash(VAPP).slash(id).slash(requestParams).withSelfRel();
        Link up = controllerLink.slash(vsphereId).slash(VAPP).slash(requestParams).withRel("up");
        // These five links share the rel "related". They differ only in their last path segment
        // before the parameters and in the field each one is stored in.
        Link datastoresLink = controllerLink.slash(vsphereId).slash(VAPP).slash(id).slash(DATASTORE).slash(requestParams).withRel("related");
        Link vappsLink = controllerLink.slash(vsphereId).slash(VAPP).slash(id).slash(VAPP).slash(requestParams).withRel("related");
        Link respoolsLink = controllerLink.slash(vsphereId).slash(VAPP).slash(id).slash(RESOURCEPOOL).slash(requestParams).withRel("related");
        Link vmsLink = controllerLink.slash(vsphereId).slash(VAPP).slash(id).slash(VM).slash(requestParams).withRel("related");
        Link contentsLink = controllerLink.slash(vsphereId).slash(VAPP).slash(id).slash(SUBENTITY).slash(requestParams).withRel("related");
        // setSelf and setUp come from the base class. The host and snapshots fields are not
        // touched here and keep whatever their setters gave them.
        setSelf(self);
        setUp(up);
        setDatastores(datastoresLink);
        setVapps(vappsLink);
        setResourcepools(respoolsLink);
        setVms(vmsLink);
        setContents(contentsLink);
	}

}
