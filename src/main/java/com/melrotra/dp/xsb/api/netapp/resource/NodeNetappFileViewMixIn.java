/*
 * Jackson mix-in that serializes a matching getFiles() property as contents.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeNetappFileViewMixIn
{
    @JsonProperty("contents")
    List<NodeNetappFileDetailResource> getFiles();
}
