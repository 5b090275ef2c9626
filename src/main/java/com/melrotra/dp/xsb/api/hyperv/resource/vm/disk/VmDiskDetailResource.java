package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

/**
 * HATEOS representation of a Hyper-V virtual disk resource. This can be returned with additional representation 
 * detail since it presents a 1:1 mapping of the HypervVmDisk bean.
 *
 */
public class VmDiskDetailResource extends VmDiskResource {

}
