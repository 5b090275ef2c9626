package com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Creates a REST resource for a schema.
 */
public class CatalogSchemaAssembler extends BaseAssembler {

    /**
     * Get the REST resource for a provided schema and <code>SupportedObject</code>.
     *
     * @param resourceType  reference to the class representing the <code>SupportedObject</code>.
     * @param schema        the schema.
     * @param parentLinkBuilder  the parent <code>WebMvcLinkBuilder</code>
     * @return the CatalogSchemaResource
     */
    public CatalogSchemaResource toResource(SupportedObject resourceType, String schema, WebMvcLinkBuilder parentLinkBuilder) {

        CatalogSchemaResource resource = new CatalogSchemaResource();
        // The self link is the parent path plus "/schema", and "up" points back to the parent
        // itself. For example, parent /objects/42 gives self /objects/42/schema and up
        // /objects/42.
        LinkHash links = new LinkHash(
            parentLinkBuilder.slash("schema").withSelfRel(),
            parentLinkBuilder.withRel("up")
        );

        resource.setSchema(schema);
        resource.setLinks(links);

        return resource;
    }
}
