package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mixin that serializes CollectionResource's elements as "copies"; the element type plays no part
 * in naming.
 */
public interface VersionCopysResourceNameMixIn {
  @JsonProperty("copies")
  public List<Object> getElements();  // 'Object' as it used as a name marker only
}
