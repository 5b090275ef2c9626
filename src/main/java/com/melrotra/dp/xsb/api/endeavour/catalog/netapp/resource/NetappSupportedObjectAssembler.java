/*
 * Extends the common supported-object assembler so that each NetApp supported object also gets a
 * children link requesting its children in embedded form. toResource takes the base resource, adds
 * the link built by createChildrenLink to its LinkHash and sets the links back.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectResource;

import java.util.HashMap;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NetappSupportedObjectAssembler extends SupportedObjectAssembler {

    @Override
    public SupportedObjectResource toResource(SupportedObject supportedObject, WebMvcLinkBuilder builder) {
        
        SupportedObjectResource supportedObjectResource = super.toResource(supportedObject, builder);
        // The cast requires the base resource's links to be a LinkHash.
        LinkHash links = (LinkHash) supportedObjectResource.getLinks();
        
        /**
         * Adds children link to supported objects for netapp catalog to render embedded children.
         */
        links.add("children", createChildrenLink(supportedObject, builder));
        supportedObjectResource.setLinks(links);

        return supportedObjectResource;
    }

    /**
     * Create link with embed type to use for children
     */
    private Link createChildrenLink(SupportedObject object, WebMvcLinkBuilder linkBuilder) {

        // For id "volume" the link targets the builder's URI plus /volume with the query
        // embed=(children); a HashMap gives the parameters no fixed order.
        Map<String, Object> queryParameterMap = new HashMap<>();
        queryParameterMap.put("embed", "(children)");
        if (object.getId().equalsIgnoreCase("file")) {
            // File objects also get pageSeeds, set to a string made of two double-quote
            // characters.
            queryParameterMap.put("pageSeeds", "\"\"");
        }

        // createParamsLink comes from the base assembler and receives the rel "related" and the
        // parameter map.
        return createParamsLink(linkBuilder.slash(object.getId()).toUri(), "related", queryParameterMap);
    }
}
