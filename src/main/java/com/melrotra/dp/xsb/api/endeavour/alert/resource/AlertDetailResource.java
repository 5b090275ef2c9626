/*
 * Holds one alert as the API returns it, with links inherited from BaseResourceSupport.
 * AlertDetailResourceAssembler fills it from either an Alert or an AlertDTO. Only the DTO path
 * sets expiresAt and the three display names, so they stay null when the resource is built from an
 * Alert. The acknowledged flag and jobSessionId are also passed on to build the links.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import java.util.Date;
import java.util.List;

/**
 * One alert with its links.
 */
public class AlertDetailResource extends BaseResourceSupport {

	/**
	 * From a DTO this is the UUID, which also forms the link paths. From an Alert it is the
	 * alert's own id.
	 */
	private String id;
	private String name;
	/**
	 * On the DTO path this comes from the notification time, in epoch milliseconds, and stays null
	 * when that time is missing.
	 */
	private Long alertTime;
	private String category;
	private String type;
	private String status;
	private String dataSource;
	private String storageId;
	private String serverId;
	private String jobId;
	/**
	 * From a DTO this value is also passed to buildLinks. The Alert path passes null there, so it
	 * never gets a log link.
	 */
	private Long jobSessionId;
	private Long first;
	private Long last;
	private Long count;
	private Long retention;
	private String message;
	private String initialMessage;
	private String messageName;
	/**
	 * These lists are the source object's lists, not copies, so they share later changes with it.
	 */
	private List<Object> messageParams;
	private List<Object> initMessageParams;
	/**
	 * Unlike the epoch-millisecond Long fields, this is a Date. It is set only when converting
	 * from an AlertDTO.
	 */
	private Date expiresAt;
	/**
	 * Also passed to buildLinks, so its value changes which links the resource carries.
	 */
	private Boolean acknowledged;
	private Boolean expired;
	private Boolean unique;
	/**
	 * On the DTO path these three fields copy the raw category, type and status strings exactly.
	 * For example, a category "JOB" gives the display name "JOB".
	 */
	private String categoryDisplayName;
	private String typeDisplayName;
	private String statusDisplayName;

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

	public Long getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(Long alertTime) {
		this.alertTime = alertTime;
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

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public Long getJobSessionId() {
		return jobSessionId;
	}

	public void setJobSessionId(Long jobSessionId) {
		this.jobSessionId = jobSessionId;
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

	public Long getRetention() {
		return retention;
	}

	public void setRetention(Long retention) {
		this.retention = retention;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInitialMessage() {
		return initialMessage;
	}

	public void setInitialMessage(String initialMessage) {
		this.initialMessage = initialMessage;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public List<Object> getMessageParams() {
		return messageParams;
	}

	public void setMessageParams(List<Object> messageParams) {
		this.messageParams = messageParams;
	}

	public List<Object> getInitMessageParams() {
		return initMessageParams;
	}

	public void setInitMessageParams(List<Object> initMessageParams) {
		this.initMessageParams = initMessageParams;
	}

	public Date getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(Date expiresAt) {
		this.expiresAt = expiresAt;
	}

	/**
	 * Boxed and possibly null. The Alert path copies it from Alert.isAcknowledged unchanged.
	 */
	public Boolean isAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(Boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public Boolean isExpired() {
		return expired;
	}

	public void setExpired(Boolean expired) {
		this.expired = expired;
	}

	public Boolean isUnique() {
		return unique;
	}

	public void setUnique(Boolean unique) {
		this.unique = unique;
	}

	public String getCategoryDisplayName() {
		return categoryDisplayName;
	}

	public void setCategoryDisplayName(String categoryDisplayName) {
		this.categoryDisplayName = categoryDisplayName;
	}

	public String getTypeDisplayName() {
		return typeDisplayName;
	}

	public void setTypeDisplayName(String typeDisplayName) {
		this.typeDisplayName = typeDisplayName;
	}

	public String getStatusDisplayName() {
		return statusDisplayName;
	}

	public void setStatusDisplayName(String statusDisplayName) {
		this.statusDisplayName = statusDisplayName;
	}
}
