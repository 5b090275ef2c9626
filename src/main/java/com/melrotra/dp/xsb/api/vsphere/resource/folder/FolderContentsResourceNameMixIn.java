/*
 * Supplies a Jackson annotation that maps the getElements list to the JSON property named
 * contents.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.folder;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface FolderContentsResourceNameMixIn {
    @JsonProperty("contents")
    List<FolderContentResource> getElements();

}
