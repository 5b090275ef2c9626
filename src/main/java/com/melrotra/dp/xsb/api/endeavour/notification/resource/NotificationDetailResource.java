/*
 * Returns one notification to clients. The detail assembler builds it from a NotificationDTO for
 * GET by id, POST and PUT, and the search assembler adds one per returned row to
 * NotificationsResource. After POST and PUT it reflects the DTO the service gives back, not the
 * request body.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One notification with its links.
 */
public class NotificationDetailResource extends BaseResourceSupport {

	private String id;
	private String name;
	private Long notificationTime;
	private String category;
	private String type;
	private String status;
	private String dataSource;
	/**
	 * For a notification created by POST, the controller sets first and last to the same
	 * millisecond value as its notification time before storing it.
	 */
	private Long first;
	private Long last;
	private Long count;
	private Long threshold;
	private String message;
	/**
	 * In a search every row's DTO carries the page-wide total and page, and
	 * NotificationsResourceAssembler keeps the last row's pair for the page resource.
	 */
	private Long total;
	private Integer page;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(Long notificationTime) {
		this.notificationTime = notificationTime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public Long getFirst() {
		return first;
	}

	public void setFirst(Long first) {
		this.first = first;
	}

	public Long getLast() {
		return last;
	}

	public void setLast(Long last) {
		this.last = last;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public Long getThreshold() {
		return threshold;
	}

	public void setThreshold(Long threshold) {
		this.threshold = threshold;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}
}
