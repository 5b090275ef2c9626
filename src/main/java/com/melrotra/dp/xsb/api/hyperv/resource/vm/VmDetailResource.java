/*
 * Gives single-VM detail responses their own type on top of VmResource.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm;

public class VmDetailResource extends VmResource {
}
