/*
 * Holds one notification record (identifiers, category, type, subtype, status, counters,
 * thresholds, message texts with parameters, and attached requests) and turns it to and from JSON.
 * Plain setters only change a field. Each update method changes the same field and also records it
 * in the updates map, so a caller can later read just the fields that changed. Transient fields
 * such as total, unacknowledged, retention and page ride along in memory for queries and paging.
 * JSON conversion uses one static ObjectMapper and wraps any failure in an XSBException.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.NotificationRequestBase;
import com.melrotra.dp.xsb.commons.Queueable;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.XSBSubtype;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationDTO extends DTOBase implements Queueable {

	public static final String NOTIFICATION_NAME_UNKNOWN="UNKNOWN";

	/**
	 * Keys for the updates map. Each constant carries a camelCase field name, for example
	 * THRESHOLDWARNING gives "thresholdWarning", which getFieldName returns.
	 */
	public enum NotificationUpdatableField {
		FIRST("first"),LAST("last"),COUNT("count"),EXPIRED("expired"),
		ACKNOWLEDGED("acknowledged"),RETENTION("retention"),THRESHOLD("threshold"),
		THRESHOLDWARNING("thresholdWarning"),THRESHOLDERROR("thresholdError"),REQUESTS("requests"),STATUS("status");

		private String fieldName;

		private NotificationUpdatableField(String value) {
			this.fieldName = value;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	private String storageId = null;
	private String serverId = null;
	private String jobId = null;
	private Long jobsessionId = null;
	private Long policyId = null;
	private Long notificationTime = null;

	private Long first = null;
	private Long last = null;
	/**
	 * Counter and thresholds start at 0 rather than null, so a new record reads as zero
	 * occurrences and no limits.
	 */
	private Long count = 0L;
	private Long threshold = 0L;
	private Long thresholdWarning = 0L;
	private Long thresholdError = 0L;
	private Integer level = 0;
	private String category;
	private String subType;
	private String status;
	private Boolean acknowledged = false;
	private Boolean expired = false;
	private Date expiresAt;
	private String message;
	private String initialMessage;
	private String messageName;
	private String messageLangType;
	private String dataSource;


	private List<NotificationRequestBase> requests;
	private List<Object> messageParams;
	private List<Object> initMessageParams;

	/**
	 * Created in both constructors and never replaced, so getUpdates never returns null. The
	 * transient keyword keeps it out of Java serialization.
	 */
	private transient Map<NotificationUpdatableField,Object> updates;

	/**
	 * Marks every classifier and the name as UNKNOWN and the id as 0, so a blank or deserialized
	 * record is never left with null values in those fields.
	 */
	public NotificationDTO() {
		category = XSBCategory.UNKNOWN.name();
		type = XSBMessageType.UNKNOWN.name();
		subType = XSBSubtype.UNKNOWN.name();
		status = XSBStatus.UNKNOWN.name();
		super.setName("UNKNOWN");
		super.setId(0L);
		updates = new HashMap<>();
	}

	/**
	 * Unlike the no-argument constructor, this one does not set subType, status or name, so those
	 * stay null. A null category or type falls back to UNKNOWN, and a null requests list leaves
	 * requests null.
	 */
	public NotificationDTO(XSBCategory category,XSBMessageType type, List<NotificationRequestBase> requests) {

		if (category!=null) {
			this.category = category.name();
		}
		else {
			this.category = XSBCategory.UNKNOWN.name();
		}

		if (type != null) {
			this.type = type.name();
		}
		else {
			this.type = XSBMessageType.UNKNOWN.name();
		}

		if (requests!=null) {
			this.setRequests(requests);
		}

		updates = new HashMap<>();
	}

	public void setCategory(String category) {
		this.category = category;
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

	public String getMessageLangType() {
		return messageLangType;
	}

	public void setMessageLangType(String messageLangType) {
		this.messageLangType = messageLangType;
	}

	public String getCategory() {
		return category;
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

	public Long getJobsessionId() {
		return jobsessionId;
	}

	public void setJobsessionId(Long jobsessionId) {
		this.jobsessionId = jobsessionId;
	}

	public Long getPolicyId() {
		return policyId;
	}

	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}

	public Long getNotificationId() {
		return super.getId();
	}

	public void setNotificationId(Long id) {
		super.setId(id);
	}

	/**
	 * Returns whatever the base class holds as the UUID, typed as Object even though the setter
	 * takes a String.
	 */
	public Object getNotificationUUID() {
		return super.getUUID();
	}

	public void setNotificationUUID(String uuid) {
		super.setUUID(uuid);
	}

	public String getNotificationName() {
		return super.getName();
	}

	public void setNotificationName(String name) {
		super.setName(name);
	}

	/**
	 * Writes the inherited type field directly, with no check against XSBMessageType.
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return super.getType();
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType=subType;
	}

	/**
	 * The time is stored as epoch milliseconds and a new Date is built on each call. While it is
	 * unset, each call returns the current time, so two calls can give different values.
	 */
	public Date getNotificationTime() {
		if(notificationTime == null){
			return new Date();
		} else return new Date(notificationTime);
	}

	/**
	 * Passing null stamps the current time instead of clearing the field, so once this has been
	 * called the value is never null again.
	 */
	public void setNotificationTime(Date notificationTime) {
		if(notificationTime != null){
			this.notificationTime = notificationTime.getTime();
		} else this.notificationTime = new Date().getTime();
	}

	public Long getFirst() {
		return first;
	}

	public void setFirst(Long first) {
		this.first=first;
	}

	public Long getLast() {
		return last;
	}

	public void setLast(Long last) {
		this.last=last;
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

	public Long getThresholdWarning() {
		return thresholdWarning;
	}

	public void setThresholdWarning(Long threshold) {
		this.thresholdWarning = threshold;
	}

	public Long getThresholdError() {
		return thresholdError;
	}

	public void setThresholdError(Long threshold) {
		this.thresholdError = threshold;
	}
	/**
	 * Null stores UNKNOWN. Any other string goes through XSBStatus.valueOf, which throws
	 * IllegalArgumentException for a name that is not a constant. For example, "UNKNOWN" is stored
	 * as "UNKNOWN".
	 */
	public void setStatus(String status) {
		if (status == null) {
			this.setNotificationStatus(XSBStatus.UNKNOWN);
		}
		else {
			XSBStatus _status = XSBStatus.valueOf(status);
			if (_status == null) {
				this.setNotificationStatus(XSBStatus.UNKNOWN);
			}
			else {
				this.setNotificationStatus(_status);
			}
		}
	}

	/**
	 * Parses the stored name on each call; null gives UNKNOWN, as in setStatus, and any other
	 * value must be a valid constant name.
	 */
	public XSBStatus getNotificationStatus() {
		return this.status == null ? XSBStatus.UNKNOWN : XSBStatus.valueOf(this.status);
	}

	/**
	 * Stores the constant's name, so the argument must not be null or name() throws a
	 * NullPointerException.
	 */
	public void setNotificationStatus(XSBStatus status) {
		this.status = status.name();
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Returns the boxed value, which is null if a caller set null.
	 */
	public Boolean isAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(Boolean acknowledged) {
		this.acknowledged=acknowledged;
	}

	public Boolean isExpired() {
		return expired;
	}

	public void setExpired(Boolean expired) {
		this.expired = expired;
	}

	public Date getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(Date expiresAt) {
		this.expiresAt = expiresAt;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public List<NotificationRequestBase> getRequests() {
		return requests;
	}

	public void setRequests(List<NotificationRequestBase> requests) {
		this.requests = requests;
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


	//below are transient fields
	private transient Long total = 0L;
	/**
	 * Sums and flags for query results. They start at 0 or false.
	 */
	private transient Long unacknowledged = 0L;
	private transient Long retention = 0L;
	private transient Boolean unique = false;

	//for paging
	private transient Integer page;

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	/**
	 * @return the unacknowledged
	 */
	public Long getUnacknowledged() {
		return unacknowledged;
	}

	/**
	 * @param unacknowledged the unacknowledged to set
	 */
	public void setUnacknowledged(Long unacknowledged) {
		this.unacknowledged = unacknowledged;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	/**
	 * @return the retention
	 */
	public Long getRetention() {
		return retention;
	}

	/**
	 * @param retention the retention to set
	 */
	public void setRetention(Long retention) {
		this.retention = retention;
	}

	public Boolean isUnique() {
		return unique;
	}

	public void setUnique(Boolean unique) {
		this.unique = unique;
	}



	/**
	 * @return the updates
	 */
	public Map<NotificationUpdatableField, Object> getUpdates() {
		// Returns the live map, not a copy. Clearing it after the changes are persisted resets
		// change tracking.
		return updates;
	}


	/**
	 * Each update method assigns the field and then puts the same value under its key. A repeat
	 * update keeps only the latest value, and a null value is still recorded as a change.
	 */
	public void updateFirst(Long first) {
		this.first = first;
		this.updates.put(NotificationUpdatableField.FIRST, first);
	}

	public void updateLast(Long last) {
		this.last = last;
		this.updates.put(NotificationUpdatableField.LAST, last);
	}

	public void updateCount(Long count) {
		this.count = count;
		this.updates.put(NotificationUpdatableField.COUNT, count);
	}

	public void updateExpired(Boolean expired) {
		this.expired = expired;
		this.updates.put(NotificationUpdatableField.EXPIRED, expired);
	}

	/**
	 * Sets the transient retention field, so the change reaches persistence only through the
	 * updates map.
	 */
	public void updateRetention(Long retention) {
		this.retention = retention;
		this.updates.put(NotificationUpdatableField.RETENTION, retention);
	}

	public void updateThreshold(Long threshold) {
		this.threshold = threshold;
		this.updates.put(NotificationUpdatableField.THRESHOLD, threshold);
	}

	public void updateThresholdWarning(Long thresholdWarning) {
		this.thresholdWarning = thresholdWarning;
		this.updates.put(NotificationUpdatableField.THRESHOLDWARNING, thresholdWarning);
	}

	public void updateThresholdError(Long thresholdError) {
		this.thresholdError = thresholdError;
		this.updates.put(NotificationUpdatableField.THRESHOLDERROR, thresholdError);
	}

	public void updateRequests(List<NotificationRequestBase> requests) {
		this.requests = requests;
		this.updates.put(NotificationUpdatableField.REQUESTS, requests);
	}

	/**
	 * Stores the raw string without the valueOf check that setStatus applies.
	 */
	public void updateStatus(String status) {
		this.status = status;
		this.updates.put(NotificationUpdatableField.STATUS, status);
	}

	public void updateAcknowledged(Boolean acknowledged) {
		this.acknowledged = acknowledged;
		this.updates.put(NotificationUpdatableField.ACKNOWLEDGED, acknowledged);
	}

	/**
	 * Shared by every instance and by the static deserializer. Jackson's ObjectMapper can be used
	 * from several threads once it is configured.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Any serialization error is rethrown as an XSBException with an empty message and the
	 * original as its cause.
	 */
	public String serializetoJSONString(){

		try {
			return mapper.writeValueAsString(this);
		} catch (Exception e) {
			throw new XSBException("", e);
		}

	}

	/**
	 * A null input returns a default record (all UNKNOWN, id 0) instead of failing. Jackson builds
	 * the record with the no-argument constructor, so updates starts empty.
	 */
	public static NotificationDTO deserializefromJSONString(String stream ){


		try {

			if ( stream == null ){
				return new NotificationDTO();
			}

			return mapper.readValue(stream, NotificationDTO.class);

		} catch (Exception e) {
			throw new XSBException("", e);
		}

	}
}
