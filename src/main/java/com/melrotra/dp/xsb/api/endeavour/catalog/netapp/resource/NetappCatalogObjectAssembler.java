/*
 * Turns a catalog object into a NetApp resource by wrapping the common assembler's output and then
 * adding links built from the object's catalog associations. Both toResource entry points go
 * through process, which calls addLinks only when the base resource already carries links. The
 * four-argument form passes no associations and never embeds file links. In addLinks, associations
 * of type filelink become FileLink entries and all other associations become related links into
 * the NetApp catalog endpoint. File objects also get a filelinks link and, when requested, the
 * embedded list.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.domain.FileLink;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class NetappCatalogObjectAssembler extends CatalogObjectAssembler{

    
    private static String PK_FORMAT = "pk.%s";
    private static final String CATALOG_ENDPOINT_FORMAT = "%s/api/endeavour/catalog/netapp/%s";
    /**
     * Appended to the self href, so a self href S becomes S?embed=(filelinks).
     */
    private static final String CATALOG_EMBED_FILELINKS = "%s?embed=(filelinks)";
    public NetappCatalogObjectAssembler() {
        super();
    }
    
    @Override
    public CatalogObjectResource toResource(CatalogObject catalogObject, Embed embed, Exclude exclude, WebMvcLinkBuilder builder) {
        NetappCatalogObjectResource catalogObjectResource = new NetappCatalogObjectResource(super.toResource(catalogObject, embed, exclude, builder));
        return process(catalogObjectResource, builder, catalogObject, null, false);
    }

    public CatalogObjectResource toResource(CatalogObject catalogObject, Embed embed, Exclude exclude, WebMvcLinkBuilder builder, List<CatalogAssociation> view) {
        NetappCatalogObjectResource catalogObjectResource = new NetappCatalogObjectResource(super.toResource(catalogObject, embed, exclude, builder));
        // File links are embedded only when the caller's Embed includes filelinks.
        return process(catalogObjectResource, builder, catalogObject, view, Embed.isSet("filelinks", embed));
    }


    private CatalogObjectResource process(NetappCatalogObjectResource resource, WebMvcLinkBuilder builder, CatalogObject catalogObject, List<CatalogAssociation> view,
            boolean embedFileLinks) {
        
        if (null != resource.getLinks()) {
            addLinks(resource, builder, catalogObject, view, embedFileLinks);
        }
        return resource;
    }
    
    private void addLinks(NetappCatalogObjectResource resource, WebMvcLinkBuilder builder, CatalogObject catalogObject, List<CatalogAssociation> view, boolean embedFileLinks) {
        
        List<FileLink> fileLinks = new ArrayList<FileLink>();        
        // The cast requires the base assembler to hold its links in a LinkHash; entries are added
        // to this same object, which is then set back on the resource.
        LinkHash links = (LinkHash)resource.getLinks();
        if (null != view) {
            for (CatalogAssociation assoc : view) {
                // The type is matched ignoring case, so "FileLink" and "filelink" both count; an
                // association with a null type takes the else branch and becomes a link.
                if (null != assoc.getType() && assoc.getType().equalsIgnoreCase("filelink")) {

                    FileLink fileLink = new FileLink();
                    fileLink.setType(assoc.getName());
                    fileLink.setPath(assoc.getLocation());
                    fileLinks.add(fileLink);                   
                } else {
                    // With base URL B and location "vol=a b" the href is
                    // B/api/endeavour/catalog/netapp/vol=a%20b, because encodeQuery
                    // percent-encodes characters that are not allowed in a query.
                    String encodedUri = String.format(CATALOG_ENDPOINT_FORMAT, LinkUtility.getBaseURLFromLinkBuilder(builder), encodeQuery(assoc.getLocation()));

                    links.add(assoc.getName()).withRelatedHref(encodedUri);
                }
            }
        }
        
        // FileLinks gathered for a non-file object are dropped; for a file object the filelinks
        // link is added whether or not the list was embedded.
        if (catalogObject.getType().equalsIgnoreCase("file")) {
            if (embedFileLinks) {
                resource.setFilelinks(fileLinks);
            }
            links.add("filelinks").withRelatedHref(String.format(CATALOG_EMBED_FILELINKS, links.getSelfHref()));
            
        }
        resource.setLinks(links);

    }   

    // Encodes the location as a URI query string
    private String encodeQuery(String query) {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.newInstance();
        uriBuilder.query(query);
        return uriBuilder.build().encode().getQuery();
    }
    
}
