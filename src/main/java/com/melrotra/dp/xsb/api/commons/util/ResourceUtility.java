package com.melrotra.dp.xsb.api.commons.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.List;
import java.util.Properties;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourceUtility {	

    private static ObjectMapper mapper = new ObjectMapper();

    static{
        // Ignoring unknown properties lets an object with extra fields convert into a resource
        // class that does not declare them.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
    }

	/**
	 * Converts by a JSON round trip, so only properties the mapper can write from object and read
	 * into clazz carry over. Any failure is rethrown as XSBException.
	 */
	public static <T> T buildResourceFromDomainObject(final Object object, final Class<T> clazz) {
        T resource = null;
        try {
            final String jsonString = mapper.writeValueAsString(object);
            resource = mapper.readValue(jsonString, clazz);
        }
        catch (Exception e) {
            throw new XSBException(e.getLocalizedMessage(), e);
        }
        return resource;

    }


    /**
     * Update an existing json object with new values from another object
     * @param existingObject
     * @param object
     * @param <T>
     * @return
     */
    public static <T> T updateResourceFromDomainObject(final Object existingObject, final Object object) {
        T resource = null;
        try {
            final String jsonString = mapper.writeValueAsString(object);

            // Merges into existingObject and returns that same instance. Only properties present
            // in the JSON are overwritten. With default settings, null properties of object are
            // written too and so overwrite existing values with null.
            resource = mapper.readerForUpdating(existingObject).readValue(jsonString);
        }
        catch (Exception e) {
            throw new XSBException(e.getLocalizedMessage(), e);
        }
        return resource;

    }

    /**
     * Paging links with a total, for a controller mapping that has no path variables.
     */
    public static <T extends BaseResourceLinks> void addPageLinksWithTotal(T links, Class controllerClass, int resourcesSize, BaseQueryOptions queryOptions) {
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(controllerClass);
        //It is using self link to find the path to append to controller path.
        //For example, if self path is /workers/1/diskpools, below code will strip out /workers if linkBuilder if createWorkerDiskPoolLinks
        addPageLinksWithTotalFromLinkBuilder(links, resourcesSize, queryOptions, linkBuilder);

    }


    /**
     * links must already carry a self link. When the self URL extends the controller URL, the
     * extra path is appended to the builder with any query dropped. For example, controller
     * "/workers" and self "/workers/1/diskpools?pageSize=10" give "/1/diskpools". When the two are
     * equal, or the self URL does not start with the controller URL, the controller path is used
     * as is.
     */
    private static <T extends BaseResourceLinks> void addPageLinksWithTotalFromLinkBuilder(T links, int resourcesSize, BaseQueryOptions queryOptions, WebMvcLinkBuilder linkBuilder) {

        /** Build up the passed in links using a "default" page links.  (This is because we already have been sorted/filtered/etc for total.)*/

        //It is using self link to find the path to append to controller path.
        //For example, if self path is /workers/1/diskpools, below code will strip out /workers if linkBuilder if createWorkerDiskPoolLinks
        String selfLinkUrl = links.getSelf().getHref();
        String controllerLinkUrl = linkBuilder.toString();
        if (!selfLinkUrl.equals(controllerLinkUrl) && selfLinkUrl.startsWith(controllerLinkUrl)) {
            int ctlLinkLen = controllerLinkUrl.length();
            int index = selfLinkUrl.indexOf('?');
            String selfPath = null;
            // indexOf returns -1 when there is no query, so the else branch takes the whole
            // remainder.
            if (index >= ctlLinkLen) {
                selfPath = selfLinkUrl.substring(ctlLinkLen, index);
            } else {
                selfPath = selfLinkUrl.substring(ctlLinkLen);
            }
            linkBuilder = linkBuilder.slash(selfPath);
        }
        BaseResourceLinks basicLinks = LinkUtility.createResourceLinksWithTotal(linkBuilder, linkBuilder, queryOptions.getPageSize(), queryOptions.getPageStartIndex(), resourcesSize, queryOptions.getNonPaginationParams());
        // Only the four paging links are copied. Self and every other link on links are left
        // untouched.
        links.setFirstPage(basicLinks.getFirstPage());
        links.setPrevPage(basicLinks.getPrevPage());
        links.setNextPage(basicLinks.getNextPage());
        links.setLastPage(basicLinks.getLastPage());

    }

    public static <T extends BaseResourceLinks> void addPageLinksWithTotal(T links, Class controllerClass, int resourcesSize, BaseQueryOptions queryOptions, Object... params) {

        // params fill the path variables of the controller mapping in order.
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(controllerClass, params);
        addPageLinksWithTotalFromLinkBuilder(links, resourcesSize, queryOptions, linkBuilder);
    }

    /**
     * Passes the number of elements on the current page to createResourceLinks instead of a total
     * count.
     */
    public static <T extends BaseResourceLinks> void addPageLinks(T links, Class controllerClass, BaseQueryOptions queryOptions, int currentPageSize) {
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(controllerClass);

        //It is using self link to find the path to append to controller path.  
        //For example, if self path is /workers/1/diskpools, below code will strip out /workers if linkBuilder if createWorkerDiskPoolLinks
        String selfLinkUrl = links.getSelf().getHref();
        String controllerLinkUrl = linkBuilder.toString();
        if (!selfLinkUrl.equals(controllerLinkUrl) && selfLinkUrl.startsWith(controllerLinkUrl)) {
            String selfPath;
            int ctlLinkLen = controllerLinkUrl.length();
            int index = selfLinkUrl.indexOf('?');
            if (index >= ctlLinkLen) {
                selfPath = selfLinkUrl.substring(ctlLinkLen, index);
            } else {
                selfPath = selfLinkUrl.substring(ctlLinkLen);
            }
            linkBuilder = linkBuilder.slash(selfPath);
        }

        /** Build up the passed in links using a "default" page links.  (This is because we already have been sorted/filtered/etc for total.)*/
        BaseResourceLinks basicLinks = LinkUtility.createResourceLinks(linkBuilder, linkBuilder, queryOptions.getPageSize(), queryOptions.getPageStartIndex(), currentPageSize, queryOptions.getNonPaginationParams());
        links.setFirstPage(basicLinks.getFirstPage());
        links.setPrevPage(basicLinks.getPrevPage());
        links.setNextPage(basicLinks.getNextPage());
        links.setLastPage(basicLinks.getLastPage());

    }


    /**
     * Builds the same links as addPageLinksWithTotal with the same arguments, despite the name.
     */
    public static <T extends BaseResourceLinks> void addPageLinks(T links, Class controllerClass, int resourcesSize, BaseQueryOptions queryOptions) {
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(controllerClass);

        //It is using self link to find the path to append to controller path.  
        //For example, if self path is /workers/1/diskpools, below code will strip out /workers if linkBuilder if createWorkerDiskPoolLinks
        String selfLinkUrl = links.getSelf().getHref();
        String controllerLinkUrl = linkBuilder.toString();
        if (!selfLinkUrl.equals(controllerLinkUrl) && selfLinkUrl.startsWith(controllerLinkUrl)) {
            String selfPath;
            int ctlLinkLen = controllerLinkUrl.length();
            int index = selfLinkUrl.indexOf('?');
            if (index >= ctlLinkLen) {
                selfPath = selfLinkUrl.substring(ctlLinkLen, index);
            } else {
                selfPath = selfLinkUrl.substring(ctlLinkLen);
            }
            linkBuilder = linkBuilder.slash(selfPath);
        }

        /** Build up the passed in links using a "default" page links.  (This is because we already have been sorted/filtered/etc for total.)*/
        BaseResourceLinks basicLinks = LinkUtility.createResourceLinksWithTotal(linkBuilder, linkBuilder, queryOptions.getPageSize(), queryOptions.getPageStartIndex(), resourcesSize, queryOptions.getNonPaginationParams());
        links.setFirstPage(basicLinks.getFirstPage());
        links.setPrevPage(basicLinks.getPrevPage());
        links.setNextPage(basicLinks.getNextPage());
        links.setLastPage(basicLinks.getLastPage());

    }    

    /**
     * Same steps as the BaseQueryOptions version, reading page size, start index and non-paging
     * parameters from the criteria.
     */
    public static <T extends BaseResourceLinks> void addPageLinksWithTotal(T links, Class controllerClass, int resourcesSize, BaseQueryCriteria queryOptions) {
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(controllerClass);

        //It is using self link to find the path to append to controller path.  
        //For example, if self path is /workers/1/diskpools, below code will strip out /workers if linkBuilder if createWorkerDiskPoolLinks
        String selfLinkUrl = links.getSelf().getHref();
        String controllerLinkUrl = linkBuilder.toString();
        if (!selfLinkUrl.equals(controllerLinkUrl) && selfLinkUrl.startsWith(controllerLinkUrl)) {
            String selfPath;
            int ctlLinkLen = controllerLinkUrl.length();
            int index = selfLinkUrl.indexOf('?');
            if (index >= ctlLinkLen) {
                selfPath = selfLinkUrl.substring(ctlLinkLen, index);
            } else {
                selfPath = selfLinkUrl.substring(ctlLinkLen);
            }
            linkBuilder = linkBuilder.slash(selfPath);
        }

        /** Build up the passed in links using a "default" page links.  (This is because we already have been sorted/filtered/etc for total.)*/
        BaseResourceLinks basicLinks = LinkUtility.createResourceLinksWithTotal(linkBuilder, linkBuilder, queryOptions.getPageSize(), queryOptions.getPageStartIndex(), resourcesSize, queryOptions.getNonPaginationParams());
        links.setFirstPage(basicLinks.getFirstPage());
        links.setPrevPage(basicLinks.getPrevPage());
        links.setNextPage(basicLinks.getNextPage());
        links.setLastPage(basicLinks.getLastPage());

    }

    public static <T extends BaseResourceSupport, V extends BaseResourceLinks> CollectionResource<T> buildCollectionResource(final List<T> resources, final V links, final BaseQueryOptions queryOptions, Class controllerClass) {
        return buildCollectionResource(resources, links, null, queryOptions, controllerClass);
    }

    public static <T extends BaseResourceSupport, V extends BaseResourceLinks> CollectionResource<T> buildCollectionResource(final List<T> resources, final V links, final BaseQueryOptions queryOptions, Class controllerClass, Object... params) {
        return buildCollectionResource(resources, links, null, queryOptions, controllerClass, params);
    }

    /**
     * Uses a fresh mapper per call so the mix-in, which can rename CollectionResource fields,
     * never touches the shared mapper.
     */
    public static <T extends BaseResourceSupport, V extends BaseResourceLinks> JsonNode buildCollectionResource(final List<T> resources, final V links, final BaseQueryOptions queryOptions, Class controllerClass, Class nameMixInClass) {
        CollectionResource<T> resource = buildCollectionResource(resources, links, queryOptions, controllerClass);

        ObjectMapper json = new ObjectMapper();
        json.addMixIn(CollectionResource.class, nameMixInClass);
        return json.valueToTree(resource);
    }

    public static <T extends BaseResourceSupport, V extends BaseResourceLinks> JsonNode buildCollectionResource(final List<T> resources, final V links, final Properties jsonPropMappings, final BaseQueryOptions queryOptions, Class controllerClass, Class nameMixInClass) {
        CollectionResource<T> resource = buildCollectionResource(resources, links, jsonPropMappings, queryOptions, controllerClass);

        ObjectMapper json = new ObjectMapper();
        json.addMixIn(CollectionResource.class, nameMixInClass);
        return json.valueToTree(resource);
    }

    /**
     * The total is always the full list size, taken before paging. A pageSize of 0 returns every
     * element with no page number and no paging links added. Otherwise one page is returned, and
     * its links are built against the full count. params fill the controller path variables.
     */
    public static <T extends BaseResourceSupport, V extends BaseResourceLinks> CollectionResource<T> buildCollectionResourceX(final List<T> resources, final V links, final Properties jsonPropMappings,
                                                                                                                             final BaseQueryOptions queryOptions, boolean sort, Class controllerClass, Object... params) {
        SortedList<T> resourceSortedList = new SortedList<T>(jsonPropMappings);

        if (sort) {
            //Sort the list
            resourceSortedList.sortIgnoreCase(resources, queryOptions.getSorters());
        } else {
            resourceSortedList.sortIgnoreCase(resources, null);
        }
        CollectionResource<T> resource = new CollectionResource<>();

        // Set total items
        resource.setTotal(resources.size());

        int pageStartIndex = queryOptions.getPageStartIndex();
        int pageSize = queryOptions.getPageSize();

        // pageSize of 0 implies retrieve all
        if (pageSize == 0) {
            // The unpaged list is returned as is, and links get no first, previous, next or last
            // entries.
            resource.setElements(resources);
            resource.setLinks(links);
            return resource;
        }

        // Get Page Info
        int pageNumber = resourceSortedList.getPageNumber(pageStartIndex, pageSize);

        //Get the one page worth of Resources.
        List<T> pagedResources = resourceSortedList.getPage(resources, pageStartIndex, pageSize);

        // Set the return resource
        resource.setElements(pagedResources);
        resource.setPage(pageNumber);


        //Add in the page links
        addPageLinksWithTotal(links, controllerClass, resources.size(), queryOptions, params);

        //Set the return resource
        resource.setLinks(links);

        return resource;
    }


    /**
     * Build a collection resource.  This method takes the same approach as the other build collection resource methods, 
     * but also adds in the total metadata
     * 
     * @param resources
     * @param links
     * @param jsonPropMappings
     * @param queryOptions
     * @return
     */
    public static <T extends BaseResourceSupport, V extends BaseResourceLinks> CollectionResource<T> buildCollectionResource(final List<T> resources, final V links, final Properties jsonPropMappings,
                                                                                                                             final BaseQueryOptions queryOptions, Class controllerClass, Object... params) {
        // Sorted variant. jsonPropMappings goes to SortedList together with the sorters from
        // queryOptions.
        return buildCollectionResourceX(resources, links, jsonPropMappings, queryOptions, true, controllerClass, params);
    }

    public static <T extends BaseResourceSupport, V extends BaseResourceLinks> CollectionResource<T> buildCollectionResourceNoSort(final List<T> resources,
                                                                                                                             final V links, final Properties jsonPropMappings,
                                                                                                                             final BaseQueryOptions queryOptions, Class controllerClass) {
        // Unsorted variant with no path parameters. sortIgnoreCase is still called, but with null
        // sorters.
        return buildCollectionResourceX(resources, links, jsonPropMappings, queryOptions, false, controllerClass);
    }


    /**
     * Criteria-based variant. It always sorts, takes no path parameters, and a pageSize of 0
     * returns everything.
     */
    public static <T extends BaseResourceSupport, V extends BaseResourceLinks> CollectionResource<T> buildCollectionResource(final List<T> resources, final V links, final Properties jsonPropMappings,
                                                                                                                             final BaseQueryCriteria queryOptions, Class controllerClass) {
        SortedList<T> resourceSortedList = new SortedList<T>(jsonPropMappings);


        //Sort the list
        resourceSortedList.sortIgnoreCase(resources, queryOptions.getSorters());


        CollectionResource<T> resource = new CollectionResource<>();

        // Set total items
        resource.setTotal(resources.size());


        int pageStartIndex = queryOptions.getPageStartIndex();
        int pageSize = queryOptions.getPageSize();


        // pageSize of 0 implies retrieve all
        if (pageSize == 0) {
            resource.setElements(resources);
            resource.setLinks(links);
            return resource;
        }

        // Get Page Info
        int pageNumber = resourceSortedList.getPageNumber(pageStartIndex, pageSize);

        //Get the one page worth of Resources.
        List<T> pagedResources = resourceSortedList.getPage(resources, pageStartIndex, pageSize);


        // Set the return resource
        resource.setElements(pagedResources);
        resource.setPage(pageNumber);


        //Add in the page links
        addPageLinksWithTotal(links, controllerClass, resources.size(), queryOptions);

        //Set the return resource
        resource.setLinks(links);

        return resource;
    }
}
