package com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Creates a REST resource for a {@link com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject}.
 * Same as {@link com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectAssembler} with the
 * exception that the link to "versions" object is not added
 */
public class CatalogObjectAssemblerNoVersions extends CatalogObjectAssembler {


    /**
     * Get the CatalogObjectResource for a provided <code>SupportedObject</code> and <code>objectId</code>.
     *
     * @param resourceType       reference to the class representing the <code>SupportedObject</code>.
     * @param objectId           the unique identifier string.
     * @param embed              support for 1st. level embedded resources.
     * @param exclude            support for exclusion of properties.
     * @param parentLinkBuilder  the parent <code>WebMvcLinkBuilder</code>
     * @return the CatalogObjectResource
     */
    @Override
    public CatalogObjectResource toResource(SupportedObject resourceType, String objectId, Embed embed,
                                            Exclude exclude, WebMvcLinkBuilder parentLinkBuilder) {
        // This delegates to the overload below, so objects looked up by type and id also lose
        // their "versions" link.
        CatalogObject catalogObject = getCatalogObjectProvider().readObject(resourceType, objectId);
        return toResource(catalogObject, embed, exclude, parentLinkBuilder);
    }

    /**
     * Get the CatalogObjectResource for a provided <code>CatalogObject</code>.
     *
     * @param catalogObject      the <code>CatalogObject</code>.
     * @param embed              support for 1st. level embedded resources.
     * @param exclude            support for exclusion of properties.
     * @param parentLinkBuilder  the parent <code>WebMvcLinkBuilder</code>
     * @return the CatalogObjectResource
     */
    @Override
    public CatalogObjectResource toResource(CatalogObject catalogObject, Embed embed, Exclude exclude,
                                            WebMvcLinkBuilder parentLinkBuilder) {

        CatalogObjectResource resource = super.toResource(catalogObject, embed, exclude, parentLinkBuilder);
        // The cast assumes the base assembler stores its links as a LinkHash. Any other link type
        // would throw ClassCastException here.
        LinkHash linkHash = (LinkHash) resource.getLinks();
        // This guards against the base assembler leaving the resource without links. In that case
        // there is nothing to strip.
        if (null != linkHash) {
            // Only the "versions" entry is removed after the base resource is built. All other
            // links the base assembler added are kept as they are.
            linkHash.remove("versions");
        }
        return resource;
    }

}
