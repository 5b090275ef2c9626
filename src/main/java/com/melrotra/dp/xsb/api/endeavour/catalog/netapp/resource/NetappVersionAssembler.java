/*
 * Enriches each version resource from the common assembler with NetApp catalog links: a versions
 * link for the object's type and primary key, plus one related link per entry of the version's
 * extended info. toResource calls addLinks after the base conversion, and addLinks writes into the
 * resource's LinkHash before setting it back.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.VersionAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.VersionResource;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NetappVersionAssembler extends VersionAssembler {

    private static final String CATALOG_ENDPOINT_FORMAT = "%s/api/endeavour/catalog/netapp/%s";

    private static String CATALOG_VERSIONS_FORMAT = "%s/api/endeavour/catalog/netapp/%s/pk.%s/versions";

    @Override
    public VersionResource toResource(WebMvcLinkBuilder linkBuilder, BaseCatalogAssociation version) {
        VersionResource resource = super.toResource(linkBuilder, version);
        resource = addLinks(resource, linkBuilder, version);
        return resource;

    }

    private VersionResource addLinks(VersionResource resource, WebMvcLinkBuilder linkBuilder, BaseCatalogAssociation version) {
        
        LinkHash links = (LinkHash) resource.getLinks();
        Map<String, Object> map = version.getExtInfo();
        // For type "volume" and primary key 42 under base URL B the href is
        // B/api/endeavour/catalog/netapp/volume/pk.42/versions.
        links.add("versions").withRelatedHref(
                String.format(CATALOG_VERSIONS_FORMAT, LinkUtility.getBaseURLFromLinkBuilder(linkBuilder), version.getType(), version.getPrimaryKey()));
        // A null extInfo leaves only the versions link.
        if (null != map) {
            Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                String assocName = entry.getKey();
                Object assocValue = entry.getValue();

                // Keys starting with an underscore are skipped and never become links.
                if (assocName.startsWith("_")) {
                    continue;
                }

                // The value's string form is inserted without query encoding, so the value
                // volume?pk=42 gives B/api/endeavour/catalog/netapp/volume?pk=42, and a null value
                // yields the text null.
                String encodedUri = String.format(CATALOG_ENDPOINT_FORMAT, LinkUtility.getBaseURLFromLinkBuilder(linkBuilder), assocValue);

                links.add(assocName).withRelatedHref(encodedUri);
            }
        }
        resource.setLinks(links);
        return resource;
    }

   

}
