/*
 * Holds every link a datastore resource may expose and fills them through two independent
 * builders. buildLinks covers the regular view: self, up, datacenter, hosts, vms and an optional
 * destination datastore. buildVersionLinks covers a versioned view: self, vSphere root, snapshots,
 * vms, NetApp volume, recovery points and copies. Every URL starts from the VsphereController base
 * followed by the vSphere id. A builder leaves fields it does not set unchanged, so calling both
 * on one instance mixes their links, and vms and self are written by both, with the later call
 * winning.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatastoreResourceLinks extends VsphereBaseResourceLinks {

    private Link datacenter;

    private Link vsphere;

    private Link snapshots;

    private Link hosts;
    
    private Link vms;

    private final static String DATACENTER = "datacenter";
    
    private final static String DATASTORE = "datastore";
    
    private final static String HOST = "host";
    
    /**
     * VM is the singular segment used for the datastore's own VM listing, while VMS is the plural
     * used under version URLs.
     */
    private final static String VM = "vm";
    
    private final static String VMS = "vms";
    
    private Link netappvolume;

    private Link recoverypoint;

    private Link copies;

    private Link destDatastore;

    private final static String VERSION = "version";

    private final static String SNAPSHOTS = "snapshots";

    private final static String NETAPPVOLUME = "netappvolume";

    private final static String RECOVERYPOINT = "recoverypoint";

    private final static String COPIES = "copies";

    public DatastoreResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getDatacenter() {
        return datacenter;
    }

    public void setDatacenter(Link datacenter) {
        this.datacenter = datacenter;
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

    /**
     * getVsphere and setVsphere are overridden to use this class's own field, so the vsphere link
     * set in buildVersionLinks is read back from here.
     */
    @Override
    public Link getVsphere() {
        return vsphere;
    }

    @Override
    public void setVsphere(Link vsphere) {
        this.vsphere = vsphere;
    }

    public Link getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(Link snapshots) {
        this.snapshots = snapshots;
    }

    public Link getNetappvolume() {
        return netappvolume;
    }

    public void setNetappvolume(Link netappvolume) {
        this.netappvolume = netappvolume;
    }

    public Link getRecoverypoint() {
        return recoverypoint;
    }

    public void setRecoverypoint(Link recoverypoint) {
        this.recoverypoint = recoverypoint;
    }

    public Link getCopies() {
        return copies;
    }

    public void setCopies(Link copies) {
        this.copies = copies;
    }

    public Link getDestDatastore() {
        return destDatastore;
    }

    public void setDestDatastore(Link destDatastore) {
        this.destDatastore = destDatastore;
    }

    public void buildLinks(String vsphereId,
                           String datacenterId,
                           String id,
                           String destId,
                           BaseQueryOptions queryOptions)
    {

        // The base class turns the query options into one segment, which is appended last on every
        // link built in this method.
        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        Link self = controllerLink.slash(vsphereId).slash(DATASTORE).slash(id).slash(requestParams).withSelfRel();
        // Up points at the datastore list of the given datacenter. datacenterId is not checked for
        // null here, unlike in the cluster link classes.
        Link up = controllerLink.slash(vsphereId).slash(DATACENTER).slash(datacenterId).slash(DATASTORE).slash(requestParams)
                                .withRel("up");

        Link datacenter = controllerLink.slash(vsphereId).slash(DATACENTER).slash(datacenterId).slash(requestParams)
                                        .withRel("related");

        Link hosts = controllerLink.slash(vsphereId).slash(DATASTORE).slash(id).slash(HOST).slash(requestParams).withRel("related");
        Link vms = controllerLink.slash(vsphereId).slash(DATASTORE).slash(id).slash(VM).slash(requestParams).withRel("related");

        // When there is no destination id this stays null, and setDestDatastore below overwrites
        // any earlier link with null.
        Link destDatastore = null;
        if (destId != null) {
            destDatastore = controllerLink.slash(vsphereId).slash(DATASTORE).slash(destId).slash(requestParams)
                                          .withRel("related");
        }

        setSelf(self);
        setUp(up);
        setDatacenter(datacenter);
        setHosts(hosts);
        setVms(vms);
        setDestDatastore(destDatastore);
    }

    /**
     * isLatest switches self between the version resource addressed by id and the datastore's
     * latest-version URL. No request parameters are added to any link here.
     */
    public void buildVersionLinks(String vsphereId, String id, boolean isLatest) {

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        Link self = null;

        if(!isLatest)
          self = controllerLink.slash(vsphereId).slash("version").slash(id).withSelfRel();
        else
          self = controllerLink.slash(vsphereId).slash(DATASTORE).slash(id).slash("version/latest?time=0").withSelfRel();
          
        Link vsphere = controllerLink.slash(vsphereId).withRel("related");
        // Every version sub-link hangs off /vsphereId/version/id. For example, vsphereId "v1" and
        // id "d1" give a snapshots link ending in /v1/version/d1/snapshots.
        Link snapshots = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(SNAPSHOTS).withRel("related");
        Link vms = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(VMS).withRel("related");

        Link netappvolume = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(NETAPPVOLUME).withRel("related");
        Link recoverypoint = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(RECOVERYPOINT).withRel("related");
        Link copies = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(COPIES).withRel("related");

        // Up, datacenter, hosts and destDatastore are left as they were.
        setSelf(self);
        setVsphere(vsphere);
        setSnapshots(snapshots);
        setVms(vms);
        setNetappvolume(netappvolume);
        setRecoverypoint(recoverypoint);
        setCopies(copies);
    }
}
