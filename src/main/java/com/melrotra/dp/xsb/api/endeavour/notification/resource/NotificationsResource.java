/*
 * Holds one page of search results. The assembler fills notifications in the order the service
 * returns them, and total and page come from the last row, so an empty search gives an empty list
 * with total 0 and page 0.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import java.util.List;

/**
 * One page of notifications with the total number of matches.
 */
public class NotificationsResource extends BaseResourceSupport {

	private List<NotificationDetailResource> notifications;
	private long total;
	private int page;

	public List<NotificationDetailResource> getNotifications() {
		return notifications;
	}

	public void setNotifications(List<NotificationDetailResource> notifications) {
		this.notifications = notifications;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
