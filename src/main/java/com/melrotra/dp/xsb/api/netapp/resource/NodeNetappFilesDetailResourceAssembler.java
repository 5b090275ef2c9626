/*
 * Builds the paged file-listing resource for a storage path. It fetches a NetappFiles listing
 * through NetappQuery, turns each NetappFile into a detail resource with
 * NodeNetappFileDetailResourceAssembler, sorts the results with the request's sorters and attaches
 * navigation links. Three entry points share that sequence: two catalog-version variants that
 * build links with buildVersionLinks, and a node variant that builds volume or snapshot links with
 * buildLinks. Each call also rewrites the "tag" entry of the query options' non-pagination
 * parameters with the listing's tag. Paging links are rooted at the up link's path plus a file
 * segment.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.commons.util.SortedList;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;
import com.melrotra.dp.xsb.netappprovider.type.NetappFiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeNetappFilesDetailResourceAssembler 
{

	/**
	 * Supplies the file listing; each entry point calls getNetappFiles exactly once.
	 */
	@Autowired
	private NetappQuery 			netappQuery;
	
	@Autowired
	private NodeNetappFileDetailResourceAssembler	nodeNetappFileDetailResourceAssembler;

	/** Default page size. */
	private int      	    defaultFileCount = 100;

	/** Creates new instance. */
	public NodeNetappFilesDetailResourceAssembler()
	{
		
	}
	
	/**
	 * Lists files from the destination netapp, volume and snapshot, but builds each file's
	 * resource and all links from the source netappId, volumeId, snapshotId, versionId and
	 * recoveryPointId. The response is therefore addressed through the catalog version.
	 */
	public NodeNetappFilesDetailResource toCatalogVersionResource(String netappId, 
            String versionId,
            String volumeId, 
            String recoveryPointId,
            String snapshotId, 
            String destNetappId, 
            String destVolumeId, 
            String destSnapshotId, 
            String filePath, 
            String fileTag, 
            BaseQueryOptions queryOptions)
    {
		// Slashed as its own segment onto the netapp, recovery point and copy links inside
		// buildVersionLinks.
		String requestParams =  "?time=0";
		
		NetappFiles files = netappQuery.getNetappFiles(destNetappId, destVolumeId, destSnapshotId, filePath, fileTag, queryOptions);
        
        NodeNetappFilesDetailResource resource = new NodeNetappFilesDetailResource();
        
        // Page size feeds only the link builders here; zero or less falls back to
        // defaultFileCount, e.g. pageSize -1 gives fileCount 100.
        int fileCount = queryOptions.getPageSize();
        if(fileCount <= 0) {
            fileCount = this.defaultFileCount;
        }
        
    	List<NodeNetappFileDetailResource> resources = new ArrayList<NodeNetappFileDetailResource>();
    	// The listing's file collection is iterated directly, so getNetappFiles must return a
    	// non-null NetappFiles whose file collection is non-null.
    	for(NetappFile file: files.getFiles())
    	{
    		resources.add(this.nodeNetappFileDetailResourceAssembler.toCatalogVersionResource(netappId, versionId,  recoveryPointId, volumeId, snapshotId, file));
    	}

        // Sort resources.
    	SortedList<NodeNetappFileDetailResource> resourceSortedList = new SortedList<NodeNetappFileDetailResource>();
    	resourceSortedList.sortIgnoreCase(resources, queryOptions.getSorters());
        // getPage receives 0 and 0, not the request's start index or fileCount; the list it
        // returns is what gets stored, and total below is that list's size.
        List<NodeNetappFileDetailResource> pagedResources = resourceSortedList.getPage(resources, 0, 0);
        resource.setFiles(pagedResources);
    	
    	resource.setTotal(pagedResources.size());
    	resource.setTag(files.getTag());
    	resource.setPathInfo(filePath);
    	
    	NodeNetappFilesResourceLinks links = new NodeNetappFilesResourceLinks();
    	// isFile false makes buildVersionLinks produce dir and view action links and no download
    	// link; the up link it sets is read below to root the paging links.
    	links.buildVersionLinks(netappId, versionId, recoveryPointId, requestParams, volumeId, snapshotId, filePath, files.getTag(), fileCount, false);
        
    	// Copies every non-pagination parameter except "tag" into params, which are passed to
    	// createResourceLinks for the first, previous and next page links.
    	Map<String, Object> params = new HashMap<String, Object>();
        for(Entry<String, Object> e: queryOptions.getNonPaginationParams().entrySet())
        {				
        	if(e.getKey().equals("tag"))
        	{
        		continue;
        	}
        	
			params.put(e.getKey(), e.getValue());
		}
        
       
        // Replaces any client-supplied tag with the tag returned by this listing; the next-page
        // rebuild below reads these parameters, while params keeps no tag at all.
        queryOptions.getNonPaginationParams().remove("tag");
        queryOptions.getNonPaginationParams().put("tag", files.getTag());
        
        LinkBuilder linkBuilder = linkTo(NetappController.class);
        
        // getUp() is non-null here because both build methods always set up. When the up URL
        // begins with the controller URL, the remainder plus a file segment is appended: with
        // controller root C and up C/n1/version/v1, pages are built on C/n1/version/v1/file.
        // Otherwise the bare controller root is used.
        String upLinkUrl = links.getUp().getHref();
        String controllerLinkUrl = linkBuilder.toString();
        
        if(upLinkUrl.startsWith(controllerLinkUrl))
        	linkBuilder = linkBuilder.slash(upLinkUrl.substring(controllerLinkUrl.length())).slash("file");

        // The same builder is passed for both link arguments, with pagedResources.size() as the
        // item count alongside fileCount and the request's start index.
        BaseResourceLinks basicLinks = LinkUtility.createResourceLinks(linkBuilder, linkBuilder, fileCount, queryOptions.getPageStartIndex(), pagedResources.size(), params);
        // A next-page link is kept only if createResourceLinks produced one; it is then rebuilt
        // from the non-pagination parameters, so its query carries this listing's tag.
        if(basicLinks.getNextPage() != null) {
            basicLinks.setNextPage( LinkUtility.createNextPageLink(linkBuilder, fileCount, queryOptions.getPageStartIndex(), queryOptions.getNonPaginationParams()));
        }
        
        // Only first, previous and next are copied across; the other links set by
        // buildVersionLinks stay as built.
        links.setFirstPage(basicLinks.getFirstPage());
        links.setPrevPage(basicLinks.getPrevPage());
        links.setNextPage(basicLinks.getNextPage());
        
        resource.setLinks(links);
        
        return resource;
    }
	
	
	/**
	 * Same sequence as the overload above, except files are listed from the source netappId,
	 * volumeId and snapshotId themselves.
	 */
	public NodeNetappFilesDetailResource toCatalogVersionResource(String netappId, 
            String versionId,
            String volumeId, 
            String recoveryPointId,
            String snapshotId, 
            String filePath, 
            String fileTag, 
            BaseQueryOptions queryOptions)
    {
		String requestParams =  "?time=0";
		
		NetappFiles files = netappQuery.getNetappFiles(netappId, volumeId, snapshotId, filePath, fileTag, queryOptions);
        
        NodeNetappFilesDetailResource resource = new NodeNetappFilesDetailResource();
        
        int fileCount = queryOptions.getPageSize();
        if(fileCount <= 0) {
            fileCount = this.defaultFileCount;
        }
        
    	List<NodeNetappFileDetailResource> resources = new ArrayList<NodeNetappFileDetailResource>();
    	for(NetappFile file: files.getFiles())
    	{
    		resources.add(this.nodeNetappFileDetailResourceAssembler.toCatalogVersionResource(netappId, versionId,  recoveryPointId, volumeId, snapshotId, file));
    	}

        // Sort resources.
    	SortedList<NodeNetappFileDetailResource> resourceSortedList = new SortedList<NodeNetappFileDetailResource>();
    	resourceSortedList.sortIgnoreCase(resources, queryOptions.getSorters());
        List<NodeNetappFileDetailResource> pagedResources = resourceSortedList.getPage(resources, 0, 0);
        resource.setFiles(pagedResources);
    	
    	resource.setTotal(pagedResources.size());
    	resource.setTag(files.getTag());
    	resource.setPathInfo(filePath);
    	
    	NodeNetappFilesResourceLinks links = new NodeNetappFilesResourceLinks();
    	links.buildVersionLinks(netappId, versionId, recoveryPointId, requestParams, volumeId, snapshotId, filePath, files.getTag(), fileCount, false);
        
    	Map<String, Object> params = new HashMap<String, Object>();
        for(Entry<String, Object> e: queryOptions.getNonPaginationParams().entrySet())
        {				
        	if(e.getKey().equals("tag"))
        	{
        		continue;
        	}
        	
			params.put(e.getKey(), e.getValue());
		}
        
       
        queryOptions.getNonPaginationParams().remove("tag");
        queryOptions.getNonPaginationParams().put("tag", files.getTag());
        
        LinkBuilder linkBuilder = linkTo(NetappController.class);
        
        String upLinkUrl = links.getUp().getHref();
        String controllerLinkUrl = linkBuilder.toString();
        
        if(upLinkUrl.startsWith(controllerLinkUrl))
        	linkBuilder = linkBuilder.slash(upLinkUrl.substring(controllerLinkUrl.length())).slash("file");

        BaseResourceLinks basicLinks = LinkUtility.createResourceLinks(linkBuilder, linkBuilder, fileCount, queryOptions.getPageStartIndex(), pagedResources.size(), params);
        if(basicLinks.getNextPage() != null) {
            basicLinks.setNextPage( LinkUtility.createNextPageLink(linkBuilder, fileCount, queryOptions.getPageStartIndex(), queryOptions.getNonPaginationParams()));
        }
        
        links.setFirstPage(basicLinks.getFirstPage());
        links.setPrevPage(basicLinks.getPrevPage());
        links.setNextPage(basicLinks.getNextPage());
        
        resource.setLinks(links);
        
        return resource;
    }
	
	/**
	 * Node variant: per-file resources come from toResourceNode and links from buildLinks, so no
	 * version, copy or recovery point links are set.
	 */
	public NodeNetappFilesDetailResource toResourceNode(String netappId, 
			                                            String volumeId,
			                                            String snapshotId, 
			                                            String filePath, 
			                                            String fileTag, 
			                                            BaseQueryOptions queryOptions)
	{
		NetappFiles files = netappQuery.getNetappFiles(netappId, volumeId, snapshotId, filePath, fileTag, queryOptions);
        
        NodeNetappFilesDetailResource resource = new NodeNetappFilesDetailResource();
        
        int fileCount = queryOptions.getPageSize();
        if(fileCount <= 0) {
            fileCount = this.defaultFileCount;
        }
        
    	List<NodeNetappFileDetailResource> resources = new ArrayList<NodeNetappFileDetailResource>();
    	for(NetappFile file: files.getFiles())
    	{
    		resources.add(this.nodeNetappFileDetailResourceAssembler.toResourceNode(netappId, volumeId, snapshotId, file));
    	}

        // Sort resources.
    	SortedList<NodeNetappFileDetailResource> resourceSortedList = new SortedList<NodeNetappFileDetailResource>();
    	resourceSortedList.sortIgnoreCase(resources, queryOptions.getSorters());
        List<NodeNetappFileDetailResource> pagedResources = resourceSortedList.getPage(resources, 0, 0);
        resource.setFiles(pagedResources);
    	
    	resource.setTotal(pagedResources.size());
    	resource.setTag(files.getTag());
    	resource.setPathInfo(filePath);
    	
    	NodeNetappFilesResourceLinks links = new NodeNetappFilesResourceLinks();
        // Up points at the snapshot when snapshotId is non-empty and at the volume otherwise, so
        // paging links are rooted under that snapshot or volume path plus a file segment.
        links.buildLinks(netappId, volumeId, snapshotId, filePath, files.getTag(), fileCount, false);
        
    	Map<String, Object> params = new HashMap<String, Object>();
        for(Entry<String, Object> e: queryOptions.getNonPaginationParams().entrySet())
        {				
        	if(e.getKey().equals("tag"))
        	{
        		continue;
        	}
        	
			params.put(e.getKey(), e.getValue());
		}
        
       
        queryOptions.getNonPaginationParams().remove("tag");
        queryOptions.getNonPaginationParams().put("tag", files.getTag());
        
        LinkBuilder linkBuilder = linkTo(NetappController.class);
        
        String upLinkUrl = links.getUp().getHref();
        String controllerLinkUrl = linkBuilder.toString();
        
        if(upLinkUrl.startsWith(controllerLinkUrl))
        	linkBuilder = linkBuilder.slash(upLinkUrl.substring(controllerLinkUrl.length())).slash("file");

        BaseResourceLinks basicLinks = LinkUtility.createResourceLinks(linkBuilder, linkBuilder, fileCount, queryOptions.getPageStartIndex(), pagedResources.size(), params);
        if(basicLinks.getNextPage() != null) {
            basicLinks.setNextPage( LinkUtility.createNextPageLink(linkBuilder, fileCount, queryOptions.getPageStartIndex(), queryOptions.getNonPaginationParams()));
        }
        
        links.setFirstPage(basicLinks.getFirstPage());
        links.setPrevPage(basicLinks.getPrevPage());
        links.setNextPage(basicLinks.getNextPage());
        
        resource.setLinks(links);
        
        return resource;
		
	}
	
}
