/*
 * Jackson mix-in that serializes the elements list under the JSON name "networks".
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.network;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VmNetworksResourceNameMixin {

    @JsonProperty("networks")
    List<VmNetworkResource> getElements();
}
