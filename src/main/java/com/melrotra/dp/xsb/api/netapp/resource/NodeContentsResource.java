/*
 * Wraps a collection of content detail resources for JSON output. The @JsonUnwrapped field puts
 * the collection's own properties at the top level instead of nesting them under a "contents"
 * object.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, NodeContentsResourceNameMixIn.class})
public class NodeContentsResource {

    @JsonUnwrapped
    private CollectionResource<NodeContentDetailResource> contents;

    // Returns the collection that NodeContentsResourceAssembler builds through
    // ResourceUtility.buildCollectionResource.
    public CollectionResource<NodeContentDetailResource> getContents() {
        return contents;
    }

    public void setContents(CollectionResource<NodeContentDetailResource> contents) {
        this.contents = contents;
    }
}
