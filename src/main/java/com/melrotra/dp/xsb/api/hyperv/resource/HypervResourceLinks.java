/*
 * Holds the HATEOAS links for one Hyperv resource: self, up, update and delete, "related" links to
 * its vm, snapshot, disk and network sub-collections, and an optional site link. The
 * package-private buildLinks derives every link from the HypervController base link and the Hyperv
 * id, then stores each one through a setter. The getters return whatever was last stored, so every
 * field stays null until buildLinks or a setter runs.
 */
package com.melrotra.dp.xsb.api.hyperv.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervResourceLinks extends BaseResourceLinks {

    private Link vms;
    private Link snapshots;
    private Link disks;
    private Link networks;
    /**
     * Stays null when buildLinks is given a null siteId.
     */
    private Link site;
    /**
     * Path segments that buildLinks appends after the Hyperv id to form the four sub-collection
     * hrefs.
     */
    private static final String VM = "vm";
    private static final String SNAPSHOT = "snapshot";
    private static final String DISK = "disk";
    private static final String NETWORK = "network";
    
    public Link getVms() {
        return vms;
    }

    public void setVms(Link vms) {
        this.vms = vms;
    }

    public Link getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(Link snapshots) {
        this.snapshots = snapshots;
    }

    public Link getDisks() {
        return disks;
    }

    public void setDisks(Link disks) {
        this.disks = disks;
    }

    public Link getNetworks() {
        return networks;
    }

    public void setNetworks(Link networks) {
        this.networks = networks;
    }

    public Link getSite() {
        return site;
    }

    public void setSite(Link site) {
        this.site = site;
    }

    /**
     * Always sets the self, up, update, delete, vm, snapshot, disk and network links. Sets the
     * site link only when siteId is non-null, and gives it a title only when siteTitle is
     * non-null.
     */
    void buildLinks(String hypervId, String siteId, String siteTitle) {
    	WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervController.class);
        Link self = controllerLink.slash(hypervId).withSelfRel();
        Link up = controllerLink.withRel("up");
        Link edit = controllerLink.slash(hypervId).withRel("update");
        Link delete = controllerLink.slash(hypervId).withRel("delete");
        // All four sub-collection links share the rel "related" and differ only in their field and
        // href suffix.
        Link vmsLink = controllerLink.slash(hypervId).slash(VM).withRel("related");
        Link snapshotsLink = controllerLink.slash(hypervId).slash(SNAPSHOT).withRel("related");
        Link disksLink = controllerLink.slash(hypervId).slash(DISK).withRel("related");
        Link networksLink = controllerLink.slash(hypervId).slash(NETWORK).withRel("related");

        if(siteId != null){
            // site link sits beside the controller's base path
            String siteHref = up.getHref();
            // Drops the last path segment of the controller href, so an up href ending in
            // /api/hyperv yields a prefix ending in /api, and siteId 42 then gives an href ending
            // in /api/site/42.
            String vcHrefPrefix = siteHref.substring(0, siteHref.lastIndexOf('/'));
            Link site = Link.of(vcHrefPrefix + "/site/" + siteId, "related");
            if(siteTitle != null) {
                site = site.withTitle(siteTitle);
            }
            this.setSite(site);
        }
        // Self, up, edit and delete are stored through setters inherited from BaseResourceLinks,
        // and the edit link carries the rel "update".
        this.setSelf(self);
        this.setUp(up);
        this.setEdit(edit);
        this.setDelete(delete);
        this.setVms(vmsLink);
        this.setSnapshots(snapshotsLink);
        this.setDisks(disksLink);
        this.setNetworks(networksLink);
    }
}
