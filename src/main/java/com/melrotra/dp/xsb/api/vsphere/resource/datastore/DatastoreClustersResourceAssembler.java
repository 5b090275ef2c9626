/*
 * Builds the collection resource that lists the datastore clusters of one vSphere, optionally
 * limited to one datacenter. Clusters are fetched through the client's provider, and the injected
 * DatastoreClusterResourceAssembler converts each one. The list is then wrapped with collection
 * links and the query options into a DatastoreClustersResource.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.util.Constants;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreCluster;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class DatastoreClustersResourceAssembler {

    @Autowired
    private DatastoreClusterResourceAssembler datastoreClusterResourceAssembler;

    public DatastoreClustersResource toResource(VsphereClient vClient, String vsphereId,
            BaseQueryOptions queryOptions) {
        // Unfiltered form: a null datacenterId is passed on to both the provider and the link
        // builder.
        return toResource(vClient, vsphereId, null, queryOptions);
    }

    public DatastoreClustersResource toResource(VsphereClient vClient, String vsphereId, String datacenterId,
            BaseQueryOptions queryOptions) {
        // An empty provider list yields an empty collection that still carries links.
        List<VsphereDatastoreCluster> dscs = vClient.getVsphereProvider().getDatastoreClusters(vClient, datacenterId);
        List<DatastoreClusterResource> resources = new ArrayList<DatastoreClusterResource>();
        for (VsphereDatastoreCluster dsc : dscs) {
            String dsDatacenterId = dsc.getDatacenterId();
            if (dsDatacenterId == null) {
                dsDatacenterId = Constants.UNKNOWN;
            }
            // Each entry gets its own RBAC path and per-cluster links from the single-cluster
            // assembler.
            resources.add(datastoreClusterResourceAssembler.toResource(dsc, vsphereId, vClient));
        }
        DatastoreClustersResourceLinks links = new DatastoreClustersResourceLinks(vsphereId, queryOptions);
        // The collection links are built in the vSphere-wide form only when no
        // datacenterId filter was given; otherwise they carry the datacenter.
        links.buildLinks(vsphereId, datacenterId, queryOptions);

        
        // ResourceUtility receives VsphereController.class together with the query options to
        // build the final collection.
        CollectionResource<DatastoreClusterResource> resource = ResourceUtility.buildCollectionResource(resources, links,
        		queryOptions, VsphereController.class);
        
        return new DatastoreClustersResource(resource);
                
    }
}
