/*
 * Jackson mix-in interface that makes a getElements list serialize under the JSON name
 * "datacenters".
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datacenter;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface DatacentersResourceNameMixIn {
    @JsonProperty("datacenters")
    List<DatacenterResource> getElements();
}
