/*
 * Holds the full link set of one vSphere resource: self, up, optional edit and delete, child
 * collections such as hosts, VMs and datastores, folder views, the site and the usedby
 * association. The constructor only builds the inherited related link, so buildLinks must be
 * called afterwards to fill everything else, and both assemblers do so right away. Most links
 * share one request-param string from getCatalogRelatedRequestParams, so time and catalog options
 * follow the client as it navigates.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class VsphereResourceLinks extends VsphereBaseResourceLinks {

    /**
     * Every field stays null until buildLinks runs; site is set only for a non-null site id.
     */
    private Link hosts;
    private Link vms;
    private Link vmWithCredentials;
    private Link snapshots;
    private Link datacenters;
    private Link datastoreclusters;
    private Link datastores;
    private Link rootfolder;
    private Link vapps;
    private Link resourcepools;
    private Link clusters;
    private Link networks;
    private Link vspherevmview;
    private Link vspherestorageview;
    private Link vspherehostview;
    private Link vsphererbacview;
    private Link site;
    private Link usedby;

    /**
     * The parent builds the related vsphere link when vsphereId is non-null.
     */
    public VsphereResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getHosts() {
        return hosts;
    }

    public void setHosts(Link hosts) {
        this.hosts = hosts;
    }

    public Link getVms() {
	return vms;
    }

    public void setVms(Link vms) {
	this.vms = vms;
    }

    public Link getVmWithCredentials() {
        return vmWithCredentials;
    }

    public void setVmWithCredentials(Link vmWithCredentials) {
        this.vmWithCredentials = vmWithCredentials;
    }

    public Link getSnapshots() {
	return snapshots;
    }

    public void setSnapshots(Link snapshots) {
	this.snapshots = snapshots;
    }

    public Link getDatacenters() {
        return datacenters;
    }

    public void setDatacenters(Link datacenters) {
        this.datacenters = datacenters;
    }

    public Link getDatastoreclusters() {
	return datastoreclusters;
    }

    public void setDatastoreclusters(Link datastoreclusters) {
	this.datastoreclusters = datastoreclusters;
    }

    public void setDatastores(Link datastores) {
        this.datastores = datastores;
    }
    
    public Link getDatastores() {
        return datastores;
    }
    
    public Link getRootfolder() {
        return rootfolder;
    }

    public void setRootfolder(Link rootfolder) {
        this.rootfolder = rootfolder;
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
    
    public Link getClusters() {
	return clusters;
    }

    public void setClusters(Link clusters) {
	this.clusters = clusters;
    }

    public Link getVspherevmview() {
        return vspherevmview;
    }

    public void setVspherevmview(Link vspherevmview) {
        this.vspherevmview = vspherevmview;
    }

    public Link getNetworks() {
        return networks;
    }

    public void setNetworks(Link networks) {
        this.networks = networks;
    }

    public Link getVspherestorageview() {
        return vspherestorageview;
    }

    public void setVspherestorageview(Link vspherestorageview) {
        this.vspherestorageview = vspherestorageview;
    }
    
    public Link getVspherehostview() {
        return vspherehostview;
    }

    public void setVspherehostview(Link vspherehostview) {
        this.vspherehostview = vspherehostview;
    }

    public Link getSite() {
        return site;
    }

    public void setSite(Link site) {
        this.site = site;
    }

    public Link getVsphererbacview() {
        return vsphererbacview;
    }

    public void setVsphererbacview(Link vsphererbacview) {
        this.vsphererbacview = vsphererbacview;
    }

    public Link getUsedby() {
        return usedby;
    }

    public void setUsedby(Link usedby) {
        this.usedby = usedby;
    }

    /**
     * Convenience overload with null query options, so every link carries only the bare ? query
     * string.
     */
    void buildLinks(String vsphereId, String siteId, String siteTitle,
	    		    boolean editPermission, boolean deletePermission) {
        buildLinks(vsphereId, null, siteId, siteTitle, editPermission, deletePermission);
    }
    
    /**
     * Builds each link from the VsphereController base URI, adding the vsphere id, a collection
     * segment and the request-param string as path segments; links are built first and assigned
     * afterwards.
     */
    void buildLinks(String vsphereId, BaseQueryOptions queryOptions, String siteId, String siteTitle,
	    				boolean editPermission, boolean deletePermission) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        // A JSON filter limiting VMs to those whose hasCredentials equals true, appended to the
        // request params: ? becomes ?&filter=..., and ?time=5 becomes ?time=5&filter=....
        String withCredentialFilter = "&filter=[{\"property\":\"hasCredentials\",\"op\":\"=\",\"value\":\"true\"}]";

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        Link self = controllerLink.slash(vsphereId).slash(requestParams).withSelfRel();
        Link up = controllerLink.slash(requestParams).withRel("up");
        Link hostsLink = controllerLink.slash(vsphereId).slash("host").slash(requestParams).withRel("related");
        Link vmsLink = controllerLink.slash(vsphereId).slash("vm").slash(requestParams).withRel("related");
        Link vmWithCredentialsLink = controllerLink.slash(vsphereId).slash("vm").slash(requestParams + withCredentialFilter).withRel("related");
        Link snapshotsLink = controllerLink.slash(vsphereId).slash("snapshot").slash(requestParams).withRel("related");
        Link datacentersLink = controllerLink.slash(vsphereId).slash("datacenter").slash(requestParams).withRel("related");
        // Assigned straight to the field rather than through a local and a setter like the others.
        datastoreclusters = controllerLink.slash(vsphereId).slash("datastorecluster").slash(requestParams).withRel("related");
        Link datastoresLink = controllerLink.slash(vsphereId).slash("datastore").slash(requestParams).withRel("related");
        Link vappsLink = controllerLink.slash(vsphereId).slash("vapp").slash(requestParams).withRel("related");
        Link respoolsLink = controllerLink.slash(vsphereId).slash("resourcepool").slash(requestParams).withRel("related");
        Link clustersLink = controllerLink.slash(vsphereId).slash("cluster").slash(requestParams).withRel("related");
        Link networksLink = controllerLink.slash(vsphereId).slash("network").slash(requestParams).withRel("related");
        // The root folder and the three content views all sit under folder group-d1; the views
        // share one href and differ from the root only by the content segment and the view rel.
        Link rootfolderLink = controllerLink.slash(vsphereId).slash("folder").slash("group-d1").slash(requestParams).withRel("related");
        Link vspherevmviewLink = controllerLink.slash(vsphereId).slash("folder").slash("group-d1").slash("content").slash(requestParams).withRel("view");
        Link vspherestorageviewLink = controllerLink.slash(vsphereId).slash("folder").slash("group-d1").slash("content").slash(requestParams).withRel("view");
        Link vspherehostviewLink = controllerLink.slash(vsphereId).slash("folder").slash("group-d1").slash("content").slash(requestParams).withRel("view");
        if (siteId != null) {
            String siteHref = up.getHref();
            Link site = Link.of(
                              siteHref.substring(0, siteHref.lastIndexOf('/')) + "/site/" + siteId, "related");
            if (siteTitle != null) {
                site = site.withTitle(siteTitle);
            }
            setSite(site);
        }
        
        // The usedby link keeps the scheme, host and port of the controller URI but swaps its
        // path; replacePath must come before path so the association path is the base the id
        // template is appended to.
        UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());

        // for usedby link
        ucb.replacePath("api/endeavour/association/resource/vsphere");
        // The {vsphereId} placeholder is filled by buildAndExpand, giving the association path,
        // then the id, followed by the listUsingResources action.
        String usedbyHref = ucb.path("/{vsphereId}?action=listUsingResources")
                               .buildAndExpand(vsphereId).toString();
        Link usedbyLink = Link.of(usedbyHref, "related");

        setSelf(self);
        setUp(up);
        //Dont show these links to viewer
        if(editPermission) {
        	Link edit = controllerLink.slash(vsphereId).slash(requestParams).withRel("update");
        	setEdit(edit);
        } 
        if(deletePermission ) {
        	Link delete = controllerLink.slash(vsphereId).slash(requestParams).withRel("delete");
        	setDelete(delete);
        }
        setHosts(hostsLink);
        setVms(vmsLink);
        setVmWithCredentials(vmWithCredentialsLink);
        setSnapshots(snapshotsLink);
        setDatacenters(datacentersLink);
        setDatastores(datastoresLink);
        setVapps(vappsLink);
        setResourcepools(respoolsLink);
        setClusters(clustersLink);
        setNetworks(networksLink);
        setRootfolder(rootfolderLink);
        setVspherevmview(vspherevmviewLink);
        setVspherestorageview(vspherestorageviewLink);
        setVspherehostview(vspherehostviewLink);
        setVsphererbacview(vspherehostviewLink);
        setUsedby(usedbyLink);
    }
}
