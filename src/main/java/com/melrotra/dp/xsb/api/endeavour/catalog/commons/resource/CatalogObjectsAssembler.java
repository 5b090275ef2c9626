/*
 * Turns the catalog listing of one supported object type into a CatalogObjectsResource. The public
 * toResource overloads decode the request options, and the provider lists one page of objects, by
 * numeric offset or by seed. Each listed object is converted by the single-object assembler and
 * can get association links, then paging links, option links and a total count are attached.
 * Hypervisor-type objects are first checked against the resource group checker, which can restrict
 * the query to one or more RG types through an rbacIdType parameter. The params map from
 * processParams is shared by the listing, the link building, the total count and the stored
 * resource, so anything put into it shows up in all of them.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePagingAssembler;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.commons.base.SeedList;
import com.melrotra.dp.xsb.api.commons.base.WindowedSeedList;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogCommons;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogEmbed;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogExclude;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.QuerySession;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.AssociationResponseBuilder;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.rg.ResourceGroupChecker;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CatalogObjectsAssembler extends BasePagingAssembler
{
    /**
     * Wraps an embed or exclude value in parentheses, e.g. children becomes (children), as
     * createRelatedLink uses it.
     */
    private static String OPTIONS_FORMAT = "(%s)";

    /**
     * Source of listings, total counts, schema, license data and display names; every query in
     * this class goes through it.
     */
    @Autowired
    private SupportedObjectProvider provider;
    /**
     * Converts each listed CatalogObject into the child resource embedded under children.
     */
    @Autowired
    private CatalogObjectAssembler objectAssembler;
    /**
     * Supplies the AssociationResponseBuilder used when association links are requested.
     */
    @Autowired
    private Association association;
    @Autowired
    SecurityHelper securityHelper;
    
    /**
     * Reports RG types for hypervisor objects: an empty Optional means no RG filtering is applied,
     * while an empty set means nothing is listed.
     */
    @Autowired
    ResourceGroupChecker resourceGroupChecker;
    
    public void setResourceGroupChecker(ResourceGroupChecker resourceGroupChecker) {
        this.resourceGroupChecker = resourceGroupChecker;
    }
    
    /**
     * A set for SupportedObjects that we perform RG Filtering for hypervisor based objects during CATALOG/BROWSE */

    public static final Set<String> SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG = new HashSet<>(Arrays.asList("vm", "hypervisorvm", "folder", "datacenter", "volume"));

    public void setSupportedObjectProvider(SupportedObjectProvider provider) { this.provider = provider; }

    public void setObjectAssembler(CatalogObjectAssembler assembler) { this.objectAssembler = assembler; }

    /**
     * Builds a bare resource for the object type with no children and no total: only a schema link
     * (embed=(schema), no paging params) and a self link, both under
     * parentLinkBuilder/supportedObject.
     */
    public CatalogObjectsResource toResource(SupportedObject supportedObject, WebMvcLinkBuilder parentLinkBuilder)
    {
        CatalogObjectsResource resources = createCatalogObjectsResource(supportedObject);
        LinkHash links = new LinkHash();
        links.add("schema", createRelatedLink("schema", null, parentLinkBuilder.slash(supportedObject), new HashMap<String, Object>()));
        links.add("self", parentLinkBuilder.slash(supportedObject).withSelfRel());
        resources.setLinks(links);

        return resources;
    }

    /**
     * Builds the next page of an existing query session. Children are always embedded with
     * properties and links, without association links. The nextPage link is added only when the
     * page came back full, e.g. 50 objects with a page size of 50; a shorter page is treated as
     * the last one. The self link reuses the same qid link, and page is the seed window offset
     * plus its size.
     */
    public CatalogObjectsResource toResouce(QuerySession querySession, List<CatalogObject> objectList, WebMvcLinkBuilder parentLinkBuilder)
    {
        CatalogObjectsResource resources = createCatalogObjectsResource(querySession.getSupportedObject());
        processEmbedChildren(true, true, false, false, resources, objectList, querySession.getSupportedObject(), parentLinkBuilder);
        LinkHash links = new LinkHash();
        Map<String, Object> params = new HashMap<>();
        params.put("qid", querySession.getQid());
        Link next = LinkUtility.createParamsLink(parentLinkBuilder.toUri(), "next", params);
        if (objectList.size() >= querySession.getPageSize())
            links.add("nextPage", next);
        links.add("self", next);
        links.add("up", parentLinkBuilder.withRel("up"));
        resources.setLinks(links);
        resources.setPage((querySession.getSeed().getOffset() + querySession.getSeed().size()));
        resources.setPageSize(querySession.getPageSize());
        return resources;
    }

    /**
     * Decodes the Embed and Exclude options into flags and delegates to the private overload;
     * excludeLinks drops all paging and option links, while excludeChildrenLinks is passed down to
     * each child.
     */
    public CatalogObjectsResource toResource(SupportedObject supportedObject, Map<String, Object> urlParams, Embed embed, Exclude exclude, WebMvcLinkBuilder parentLinkBuilder){

        boolean embedChildren = CatalogEmbed.isEmbedChildren(embed);
        boolean embedChildrenProperties = CatalogEmbed.isEmbedChildrenProperties(embed);
        boolean embedSchema = CatalogEmbed.isEmbedSchema(embed);
        boolean embedAssociation = CatalogEmbed.isEmbedAssociation(embed);
        boolean embedLicenseInfo = CatalogEmbed.isEmbedLicenseInfo(embed);

        boolean excludeLinks = CatalogExclude.isExcludeLinks(exclude);
        boolean excludeChildrenLinks = CatalogExclude.isExcludeChildrenLinks(exclude);

        return this.toResource(supportedObject, urlParams, embedChildren, embedChildrenProperties, embedSchema, embedLicenseInfo, excludeLinks, excludeChildrenLinks, embedAssociation, parentLinkBuilder);
    }

    /**
     * Lists one page, builds the resource, then sets its total. The total comes from separate
     * getTotalRecords calls with the same params, not from the size of the listed page.
     */
    private CatalogObjectsResource toResource(SupportedObject supportedObject, Map<String, Object> urlParams, boolean embedChildren, boolean embedChildrenProperties, boolean embedSchema, boolean embedLicenseInfo, boolean excludeLinks, boolean excludeChildrenLinks, boolean embedAssociation, WebMvcLinkBuilder parentLinkBuilder) {

        // Paging and a single RG type are added to this map, which is later reused for the total
        // count and stored on the resource. Several RG types each get a copy of it instead.
        Map<String, Object> params = processParams(urlParams);
        // Stays 1 when links are excluded, because page is only recomputed in the linking branch.
        int page = 1;

        int dataCount = getDataCount(urlParams);
        int skipCount = getSkipCount(urlParams);
        // Seeded paging keeps a window of seed uuids; processPageSeedsLinking may add to it, which
        // changes the page number computed after it.
        WindowedSeedList seedList = new WindowedSeedList();
        seedList.addAll(getPageSeeds(urlParams));
        boolean usePageSeeds = isPageSeeded(urlParams);

        List<CatalogObject> objectList = new ArrayList<>();
        // Set when the checker returns an empty RG type set; no listing happens and the total is
        // forced to 0.
        boolean rgTypesEmpty = false;
        // Holds one params copy per RG type when there are several, so the total can be summed per
        // type afterwards; in every other case it stays empty.
        List<Map<String, Object>> rgParamsList = new ArrayList<>();
        /** 
         * Hypervisor objects are resource group based, so their object list is
         * queried once per RG type and the results are combined.
         **/
        if(SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG.contains(supportedObject.getName()))
        {
            Optional<Set<String>> rgTypesOpt = resourceGroupChecker.getRgTypesInfo();
            if (rgTypesOpt.isPresent())
            {
                Set<String> rgTypes = rgTypesOpt.get();
                /**
                 * No RG types means nothing is listed; with one or more RG types,
                 * each is filtered individually in the same request and the results are combined.
                 */
                if(!rgTypes.isEmpty())
                {
                    if(rgTypes.size() > 1)
                    {
                        for(String rgType: rgTypes)
                        {
                            // A copy keeps each rbacIdType apart; writing into the shared params
                            // would leave only the last type.
                            Map<String, Object> rgParams = new HashMap<>(params);
                            rgParams.put("rbacIdType",rgType);
                            rgParamsList.add(rgParams);
                            // Each RG type is listed with the same page size and start, and the
                            // results are appended in the set's iteration order.
                            objectList.addAll(getCatalogObjectList( supportedObject,  rgParams,  dataCount,  skipCount,  usePageSeeds,  seedList));
                        }
                    }
                    else
                    {
                        // With exactly one RG type, the shared params itself carries rbacIdType,
                        // so the total count, the links and the stored params are all filtered by
                        // it.
                        params.put("rbacIdType",rgTypes.stream().findFirst().get());
                        objectList.addAll(getCatalogObjectList( supportedObject,  params,  dataCount,  skipCount,  usePageSeeds,  seedList));
                    }
                }
                else
                    rgTypesEmpty = true;
            }
            else
                /**
                 * RG plugin is not available.
                 * hence proceed with normal querying.
                 */
                objectList.addAll(getCatalogObjectList( supportedObject,  params,  dataCount,  skipCount,  usePageSeeds,  seedList));
        }
        else
        {
            objectList.addAll(getCatalogObjectList( supportedObject,  params,  dataCount,  skipCount,  usePageSeeds,  seedList));
        }
        CatalogObjectsResource resources = createCatalogObjectsResource(supportedObject);

        // Children are attached only when children or their properties are embedded; otherwise the
        // listed objects do not appear in the response.
        processEmbedChildren(embedChildren, embedChildrenProperties, excludeChildrenLinks, embedAssociation, resources, objectList, supportedObject, parentLinkBuilder);

        processEmbedLicenseInfo(resources, embedLicenseInfo);

        processEmbedSchema(resources, supportedObject, embedSchema);

        // The total used for links is the number of embedded children, 0 when none were embedded,
        // not the record count set further down.
        int total = null == resources.getCatalogObjects() ? 0 : resources.getCatalogObjects().size();

        if(!excludeLinks) {

            if(usePageSeeds) {
                processPageSeedsLinking(seedList, objectList, resources, supportedObject, dataCount, total, params, parentLinkBuilder, embedChildren, embedChildrenProperties, embedSchema, excludeChildrenLinks);
                // Read after linking because processPageSeedsLinking may have seeded an empty
                // window with the first object's uuid.
                page = (seedList.getOffset() + seedList.size());
            } else {
                processPageOffsetLengthLinking(skipCount, dataCount, resources, supportedObject, total, params, parentLinkBuilder, embedChildren, embedChildrenProperties, embedSchema, excludeChildrenLinks);
                // The page number is one-based: skipCount 40 and dataCount 20 give 40 / 20 + 1 =
                // 3. dataCount must be non-zero here, or the integer division throws
                // ArithmeticException.
                page = (skipCount / dataCount) + 1;
            }
        }
        try
        {
            // Checked first so that an empty RG type set reports 0 without calling the provider.
            if (rgTypesEmpty)
                resources.setTotal(0L);
            else if (rgParamsList.isEmpty())
                resources.setTotal(provider.getTotalRecords(supportedObject,params));
            else
            {
                // With several RG types the list holds the objects of each, so the total is the
                // sum of their counts.
                long rgTotal = 0L;
                // If the count for any RG type throws one of the caught exceptions, the whole
                // total becomes 0, not just that type's share.
                for (Map<String, Object> rgParams : rgParamsList)
                    rgTotal += provider.getTotalRecords(supportedObject, rgParams);
                resources.setTotal(rgTotal);
            }
        }
        catch(XSBEmptyResultException | XSBAuthorizationException e)
        {
            // An empty result or a failed authorization on the count does not fail the request;
            // the listed children are still returned, with a total of 0.
            resources.setTotal(0L);
        }
        resources.setPage(page);
        // The stored params hold what processParams and a single rbacIdType put there; the
        // per-type copies made for several RG types are not stored.
        resources.setParams(params);
        resources.setPageSize(dataCount);
        resources.setPageStartIndex(skipCount);
        return resources;
    }

    /**
     * Seeded paging starts from the window's current seed, otherwise from the numeric skipCount;
     * both ask for dataCount objects.
     */
    private List<CatalogObject> getCatalogObjectList(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount, boolean usePageSeeds, WindowedSeedList seedList)
    {
        List<CatalogObject> objectList;
        if(usePageSeeds)
            objectList = provider.listObjects(supportedObject, params, dataCount, seedList.getCurrent());
        else
            objectList = provider.listObjects(supportedObject, params, dataCount, skipCount);

        return objectList;
    }

    /**
     * Sets the fields every listing shares: id is the object type name, name is the provider's
     * message for it, and type is always folder.
     */
    private CatalogObjectsResource createCatalogObjectsResource(SupportedObject supportedObject) {
        CatalogObjectsResource resources = new CatalogObjectsResource();
        resources.setSupportedObjectId(supportedObject.getName());
        resources.setSupportedObjectName(provider.getMessage(supportedObject.getName()));
        resources.setType("folder");
        resources.setCatalogProvider(provider.getName());
        return resources;
    }

    /**
     * License counts are fetched only on request; the provider's LinkedHashMap is stored through a
     * HashMap reference but keeps its insertion order.
     */
    private void processEmbedLicenseInfo(CatalogObjectsResource resources, boolean embedLicenseInfo)
    {
        if (embedLicenseInfo) {
            LinkedHashMap<LICENSE_ENTITIES,Integer> licenseObjects = provider.listLicenseObjects();
            resources.setLicenseInfo(licenseObjects);
        }
    }

    private void processEmbedSchema(CatalogObjectsResource resources, SupportedObject supportedObject, boolean embedSchema) {
        if(embedSchema) {
            resources.setSchema(provider.getSchema(supportedObject));
        }
    }

    /**
     * Builds one child resource per listed object, in list order. The children list is set to an
     * empty list first, so a page with no objects still has a list rather than null. The
     * excludeLinks flag here receives the caller's child-links flag and is applied to each child.
     */
    private void processEmbedChildren(boolean embedChildren, boolean embedChildrenProperties, boolean excludeLinks, boolean embedAssociation, CatalogObjectsResource resources, List<CatalogObject> objectList, SupportedObject supportedObject, WebMvcLinkBuilder parentLinkBuilder) {

        if(embedChildren || embedChildrenProperties) {
            resources.setCatalogObjects(new ArrayList<>());
            // Fetched even when associations are off, but used only when embedAssociation is set.
            AssociationResponseBuilder builder = association.getAssociationResponseBuilder();
            if(embedAssociation){
                // The association rules get a URL built from parentLinkBuilder with the object
                // type appended twice.
                CatalogCommons.fillRulesAndURL(builder, parentLinkBuilder.slash(supportedObject).slash(supportedObject).toString());

            }

            for (CatalogObject catalogObject : objectList)
            {
                // A fresh Embed and Exclude are built from null for each object, so each child
                // sees exactly these flags.
                Embed embed = CatalogEmbed.setEmbedChildren(null, embedChildren);
                CatalogEmbed.setEmbedChildrenProperties(embed, embedChildrenProperties);
                Exclude exclude = CatalogExclude.setExcludeLinks(null, excludeLinks);
                CatalogObjectResource resource = objectAssembler.toResource(catalogObject, embed, exclude, parentLinkBuilder.slash(supportedObject));
                if(embedAssociation)
                {
                    addAssociationLinks(builder, catalogObject, resource);
                }
                resources.addCatalogObject(resource);
            }
            builder = null;
        }
    }

    /**
     * Merges association links into the child's own links; a key present in both ends up with the
     * association link. The child's links must be a LinkHash or the cast throws
     * ClassCastException. Null association links leave the child unchanged.
     */
    private void addAssociationLinks(AssociationResponseBuilder builder, CatalogObject catalogObject, CatalogObjectResource resource) {
        LinkHash assocLinks = builder.getAssociatedLinks(catalogObject.getObject());
        LinkHash resLinks = (LinkHash) resource.getLinks();
        if (assocLinks != null)
        {
            for(String key : assocLinks.keySet())
            {
                resLinks.put(key,assocLinks.get(key));
                System.out.println("Association Links added : "+key);
            }
            resource.setLinks(resLinks);
        }
    }

    private void processPageOffsetLengthLinking(int skipCount, int dataCount, CatalogObjectsResource resources, SupportedObject supportedObject, int total, Map<String, Object> params, WebMvcLinkBuilder parentLinkBuilder, boolean embedChildren, boolean embedChildrenProperties, boolean embedSchema, boolean excludeChildLinks) {

        // Replaces whatever links the resource had with offset-based paging and option links.
        resources.setLinks(createPageOffsetLengthLinks(supportedObject, dataCount, skipCount, total, params, parentLinkBuilder, embedChildren, embedChildrenProperties, embedSchema, excludeChildLinks));

    }

    /**
     * With no incoming seeds, the first listed uuid becomes the first seed, so the window
     * describes the current page. The next seed is the last listed uuid, or null when the page is
     * empty. This mutates the caller's seedList.
     */
    private void processPageSeedsLinking(WindowedSeedList seedList, List<CatalogObject> objectList, CatalogObjectsResource resources, SupportedObject supportedObject, int dataCount, int total, Map<String, Object> params, WebMvcLinkBuilder parentLinkBuilder, boolean embedChildren, boolean embedChildrenProperties, boolean embedSchema, boolean excludeChildLinks) {

        if(seedList.isEmpty() && !objectList.isEmpty()){
            seedList.add(objectList.get(0).getUuid());
        }
        resources.setLinks(createSeedLengthLinks(supportedObject, dataCount, total, params, parentLinkBuilder, embedChildren, embedChildrenProperties, embedSchema, excludeChildLinks, seedList,
                objectList.isEmpty()?null:objectList.get(objectList.size()-1).getUuid()));

    }

    /**
     * The option links carry pageSeeds and pageSize so that switching embed options stays on the
     * same seeded page; params itself is copied, not changed.
     */
    private LinkHash createSeedLengthLinks(SupportedObject supportedObject, int pageSize, int currentTotal, Map<String, Object> params, WebMvcLinkBuilder parentLinkBuilder, boolean showChildren, boolean showChildrenProperties, boolean showSchema, boolean excludeChildLinks, SeedList seedList, String nextSeed) {
        WebMvcLinkBuilder controllerLinkBuilder = parentLinkBuilder.slash(supportedObject);
        LinkHash catalogLinks = new LinkHash(LinkUtility.createResourceLinks(parentLinkBuilder, controllerLinkBuilder, pageSize, currentTotal, seedList, nextSeed, params));
        Map<String, Object> optionsParams = new HashMap<>(params);
        optionsParams.put("pageSeeds", seedList);
        optionsParams.put("pageSize", pageSize);
        setOptionsLinks(catalogLinks, showChildrenProperties, showChildren, showSchema, excludeChildLinks, controllerLinkBuilder, optionsParams);

        return catalogLinks;
    }

    /**
     * Works like the seeded variant, but the option links keep pageStartIndex and pageSize, e.g.
     * 40 and 20, so that switching embed options stays on the page starting at offset 40.
     */
    private LinkHash createPageOffsetLengthLinks(SupportedObject supportedObject, int pageSize, int pageStartIndex, int currentTotal, Map<String, Object> params, WebMvcLinkBuilder parentLinkBuilder, boolean showChildren, boolean showChildrenProperties, boolean showSchema, boolean excludeChildLinks) {
        WebMvcLinkBuilder controllerLinkBuilder = parentLinkBuilder.slash(supportedObject);
        LinkHash catalogLinks = new LinkHash(LinkUtility.createResourceLinks(parentLinkBuilder, controllerLinkBuilder, pageSize, pageStartIndex, currentTotal, params));

        Map<String, Object> optionsParams = new HashMap<>(params);
        optionsParams.put("pageStartIndex", pageStartIndex);
        optionsParams.put("pageSize", pageSize);

        setOptionsLinks(catalogLinks, showChildrenProperties, showChildren, showSchema, excludeChildLinks, controllerLinkBuilder, optionsParams);

        return catalogLinks;
    }

    /**
     * Without embedded children there is nothing to page through, so the nextPage, prevPage and
     * firstPage links are removed. It then adds a related link for each view not already embedded:
     * properties, properties without child links (only if child links are not already excluded),
     * children and schema. The schema link uses empty params, so it carries no paging.
     */
    private void setOptionsLinks(LinkHash catalogLinks, boolean showChildrenProperties, boolean showChildren, boolean showSchema, boolean excludeChildLinks, WebMvcLinkBuilder controllerLinkBuilder, Map<String, Object> params) {
        if (!(showChildrenProperties || showChildren))
        {
            catalogLinks.remove("nextPage");
            catalogLinks.remove("prevPage");
            catalogLinks.remove("firstPage");
        }
        if(!showChildrenProperties)
        {
            if(!excludeChildLinks) {
                catalogLinks.add("propertiesNoLinks", createRelatedLink("children(properties)", "children(links)", controllerLinkBuilder, params));
            }
            catalogLinks.add("properties", createRelatedLink("children(properties)", null, controllerLinkBuilder, params));

        }
        if(!showChildren)
            catalogLinks.add("children", createRelatedLink("children", null, controllerLinkBuilder, params));
        if(!showSchema) {
            catalogLinks.add("schema", createRelatedLink("schema", null, controllerLinkBuilder, new HashMap<String, Object>()));
        }
    }

    /**
     * Copies params before adding embed and exclude, so the caller's map is untouched. For
     * example, children(properties) and children(links) give embed=(children(properties)) and
     * exclude=(children(links)) on a link with rel related.
     */
    private Link createRelatedLink(String embedString, String excludeString,  WebMvcLinkBuilder controllerLinkBuilder, Map<String, Object> params)
    {
        Map<String, Object> map = new HashMap<>(params);
        if (null != embedString)
            map.put("embed", String.format(OPTIONS_FORMAT, embedString));
        if (null != excludeString)
            map.put("exclude", String.format(OPTIONS_FORMAT, excludeString));
        return LinkUtility.createParamsLink(controllerLinkBuilder.toUri(), "related", map);
    }

    public Association getAssociation() {
        return association;
    }

    public void setAssociation(Association association) {
        this.association = association;
    }
}
