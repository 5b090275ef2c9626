/*
 * Wraps a generic collection of datastore cluster resources so that the element list serializes
 * under the JSON key "datastoreclusters".
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DatastoreClustersResource extends CollectionResource<DatastoreClusterResource> {

    /**
     * Copies elements, links, page and total from the given collection. A null argument throws
     * NullPointerException.
     */
    public DatastoreClustersResource(CollectionResource<DatastoreClusterResource> resource) {
        super();
        this.setElements(resource.getElements());
        this.setLinks(resource.getLinks());
        this.setPage(resource.getPage());
        this.setTotal(resource.getTotal());
    }
    
    @Override
    @JsonProperty("datastoreclusters")
    public List<DatastoreClusterResource> getElements() {
        return super.getElements();
    }
}
