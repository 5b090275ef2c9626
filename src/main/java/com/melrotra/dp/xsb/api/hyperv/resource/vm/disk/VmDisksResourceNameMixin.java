/*
 * A Jackson mixin that renames the collection's element list to "disks".
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VmDisksResourceNameMixin {
	@JsonProperty("disks")
	public List<VmDiskResource> getElements();
}
