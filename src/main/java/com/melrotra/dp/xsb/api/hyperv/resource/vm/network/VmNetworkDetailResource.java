/*
 * Detail view of a VM network adapter that adds nothing to VmNetworkResource.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.network;

public class VmNetworkDetailResource extends VmNetworkResource {

}
