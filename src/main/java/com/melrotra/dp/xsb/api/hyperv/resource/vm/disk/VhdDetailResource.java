package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

/**
 * HATEOS representation of a Hyper-V VHD resource. This can be returned with additional representation 
 * detail since it presents a 1:1 mapping of the HypervVhdImage bean.
 *
 */
public class VhdDetailResource extends VhdResource {

}
