/*
 * Runs a notification search and turns the result into one page of detail resources with
 * navigation links. Total and page are read from the returned DTOs themselves. The self link is
 * the current request URI as it came in. The first, next, previous and last links are built from a
 * copy of that URI with the paging parameters removed, using the criteria's start index and
 * request count.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.persistence.dto.NotificationDTO;
import com.melrotra.dp.xsb.persistence.dto.NotificationSearchCriteria;
import com.melrotra.dp.xsb.service.notification.NotificationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Assemble the NotificationsResource from the notifications returned by the service
 */
@Component
public class NotificationsResourceAssembler extends BasePageResourceAssembler {
	
	@Autowired 
	private NotificationDetailResourceAssembler notificationDetailResourceAssembler;

	public void setNotificationResourceAssembler(NotificationDetailResourceAssembler notificationDetailResourceAssembler){
		this.notificationDetailResourceAssembler = notificationDetailResourceAssembler;
	}
	
	
	public NotificationsResource toResource(NotificationService notificationService, NotificationSearchCriteria sC, Map<String,Object> params, Boolean pagination){
		NotificationsResource notificationResource = new NotificationsResource();

		List<NotificationDTO> notificationDTOs = notificationService.searchNotifications(sC);
		long total = 0;
		int page = 0;
		List<NotificationDetailResource> notificationSet = new ArrayList<NotificationDetailResource>();
		// Every DTO carries the total and page, so the last one read sets both; an empty result
		// leaves total and page at 0.
		for(NotificationDTO dto : notificationDTOs){
			total = dto.getTotal();
			page = dto.getPage();
			notificationSet.add(notificationDetailResourceAssembler.toResource(dto));
		}
		notificationResource.setNotifications(notificationSet);
		
		NotificationResourceLinks links = new NotificationResourceLinks();
		// Self is the full current request URI, including its query string.
		String path = ServletUriComponentsBuilder
			    .fromCurrentRequest().build().toUriString();
		links.setSelf(Link.of(path, "self"));
		// The paging parameters are stripped so each page link can append its own size and start
		// index.
		String newPath = removePageSizeAndStartPageIndex(path);
		int curPageIndex = sC.getStartIndex();
		int pageSize = sC.getRequestCount();
		int prevPageIndex = getPrevPageIndex(curPageIndex, pageSize);
		// The next index depends on the total, so the for loop above must run before this line.
		int nextPageIndex = getNextPageIndex(curPageIndex, pageSize, total);

		links.setFirstPage(getFirstPageLink(newPath, pageSize, 0, isFirstFilter()));
		links.setNextPage(getNextPageLink(newPath, pageSize, nextPageIndex, isFirstFilter()));
		links.setPrevPage(getPrevPageLink(newPath, pageSize, curPageIndex, prevPageIndex, isFirstFilter()) );
		// The total is cast to int for the last-page link, so totals above Integer.MAX_VALUE would
		// wrap.
		links.setLastPage(getLastPageLink(newPath, pageSize, (int)total, isFirstFilter()));
 			
		notificationResource.setLinks(links);
		notificationResource.setPage(page);
		notificationResource.setTotal(total);
		return notificationResource;
	
	}

}
