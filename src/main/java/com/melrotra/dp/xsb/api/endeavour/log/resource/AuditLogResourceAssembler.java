package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.melrotra.dp.xsb.service.log.audit.AuditLogSearcher;
import com.melrotra.dp.xsb.service.log.audit.TranslatedAuditLogEntry;
import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.commons.search.SearchResults;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.log.LogService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Builds a paged audit log listing with HATEOAS links for first, previous, next and last pages,
 * plus a users link.
 */
@Component
public class AuditLogResourceAssembler extends BasePageResourceAssembler {

	/**
	 * This is the default user endpoint address, used to build the related resource link 
	 */
	private static final String USER_ENDPOINT = "/api/security/user?pageSize=50&pageStartIndex=0";

	@Autowired
	private AuditLogDetailResourceAssembler auditLogDetailResourceAssembler;
	
	@Autowired
	private AuditLogSearcher auditLogSearcher;

	/**
	 * Mutates the caller's criteria by forcing the debug level to 0 before the search.
	 */
	public AuditLogResource toResource(LogService logService, LogQueryCriteria logQueryCriteria, String locale,
			Map<String, Object> params) {
		// Use the minimal debug level when searching audit logs
		logQueryCriteria.setDebugLevel(0);
		
		SearchResults<TranslatedAuditLogEntry> results = auditLogSearcher.search(logQueryCriteria, locale);
		return toResource(logQueryCriteria, results);
	}
	
	private AuditLogResource toResource(LogQueryCriteria logQueryCriteria, SearchResults<TranslatedAuditLogEntry> results) {
		AuditLogResource auditLogResource = new AuditLogResource();
		long total = results.getNumberOfMatches();
		long pages = results.getPagesFound();
		List<AuditLogDetailResource> auditLogSet = new ArrayList<AuditLogDetailResource>();
		for(TranslatedAuditLogEntry entry : results.getPageEntries()) {
			AuditLogDetailResource logDetail = auditLogDetailResourceAssembler.toResource(entry);
			auditLogSet.add(logDetail);
		}
		
		LogResourceLinks links = new LogResourceLinks();
		// The self link is the full current request URI, query string included.
		String path = ServletUriComponentsBuilder.fromCurrentRequest().build().toUriString();
		links.setSelf(Link.of(path, "self"));

		// Remove page size and start index from resource path
		String newPath = removePageSizeAndStartPageIndex(path);
		
		// Get host url path for relevant resource link to include in HATEOAS
		String hostUrlPath = getHostUrlPath(newPath);

		// Get current index
		int curPageIndex = logQueryCriteria.getStartIndex();
		int pageSize = logQueryCriteria.getRequestCount();

		int prevPageIndex = getPrevPageIndex(curPageIndex, pageSize);
		int nextPageIndex = getNextPageIndex(curPageIndex, pageSize, total);

		// The first-page link is set only when a previous page exists, so it is null on the first
		// page.
		if (prevPageIndex >= 0 && curPageIndex > prevPageIndex) {
			links.setFirstPage(getFirstPageLink(newPath, pageSize, 0, isFirstFilter()));
		} else {
			links.setFirstPage(null);
		}
		links.setNextPage(getNextPageLink(newPath, pageSize, nextPageIndex, isFirstFilter()));
		links.setPrevPage(getPrevPageLink(newPath, pageSize, curPageIndex, prevPageIndex, isFirstFilter()));
		// The last-page link is set only when there is a next page; total is cast to int, so a
		// total above Integer.MAX_VALUE wraps.
		if (nextPageIndex > 0) {
			links.setLastPage(getLastPageLink(newPath, pageSize, (int) total, isFirstFilter()));
		} else {
			links.setLastPage(null);
		}

		// Set host url path  include in HATEOAS
		links.setUsers(createAuditUsersLink(hostUrlPath));
		
		auditLogResource.setLinks(links);
		auditLogResource.setLogs(auditLogSet);
		auditLogResource.setPage(pages);
		auditLogResource.setTotal(total);

		return auditLogResource;
	}

	/**
	 * Build the users endpoint URL from the part of the resource path before "/api"
	 * @param resourcePath - resource path
	 * @return String with the users endpoint URL
	 */
	private static String getHostUrlPath(String resourcePath) {
		String[] urlArray = resourcePath.split("\\/api");
		return urlArray[0] + USER_ENDPOINT;
	}

	/**
	 * Build the users resource link
	 * @param hostUrlPath 
	 * @return Link with correct endpoint
	 */
	private static Link createAuditUsersLink(String hostUrlPath) {
		return Link.of(hostUrlPath, "users");
	}

	/**
	 * Empty result with total 0, start index 0 and a fixed page size of 100. Unlike the paged
	 * listing, all four page links are always set.
	 */
	public AuditLogResource toEmptyResource() {
		long total = 0;
		int page = 0;
		AuditLogResource auditLogResource = new AuditLogResource();

		LogResourceLinks links = new LogResourceLinks();
		String path = ServletUriComponentsBuilder.fromCurrentRequest().build().toUriString();
		links.setSelf(Link.of(path, "self"));

		// Remove page size and start index from resource path
		String newPath = removePageSizeAndStartPageIndex(path);

		// Get current index
		int curPageIndex = 0;
		int pageSize = 100;

		int prevPageIndex = getPrevPageIndex(curPageIndex, pageSize);
		int nextPageIndex = getNextPageIndex(curPageIndex, pageSize, total);

		links.setFirstPage(getFirstPageLink(newPath, pageSize, 0, isFirstFilter()));
		links.setNextPage(getNextPageLink(newPath, pageSize, nextPageIndex, isFirstFilter()));
		links.setPrevPage(getPrevPageLink(newPath, pageSize, curPageIndex, prevPageIndex, isFirstFilter()));
		links.setLastPage(getLastPageLink(newPath, pageSize, (int) total, isFirstFilter()));

		List<AuditLogDetailResource> auditLogSet = new ArrayList<AuditLogDetailResource>();

		auditLogResource.setLinks(links);
		auditLogResource.setLogs(auditLogSet);
		auditLogResource.setPage(page);
		auditLogResource.setTotal(total);

		return auditLogResource;

	}

}
