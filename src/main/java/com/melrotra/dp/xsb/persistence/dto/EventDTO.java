/*
 * Carries one event record: category, type, operation, module and status are stored as constant
 * names and read back through valueOf, while ids, text fields and an expiry are kept as plain
 * values. Both constructors fill every enum-backed field with UNKNOWN when nothing is given, so
 * the string getters return a name rather than null for objects built through them. Event time is
 * held as epoch milliseconds and converted to and from Date at the accessors. A shared Jackson
 * ObjectMapper turns the whole object into JSON and back, and updatePriority also records the
 * change in a map of pending field updates.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.Queueable;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBModule;
import com.melrotra.dp.xsb.commons.XSBOperation;
import com.melrotra.dp.xsb.commons.XSBStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event id and name live in DTOBase's id and name, and the Event-prefixed accessors below only
 * forward to the base class.
 */
public class EventDTO  extends DTOBase implements Queueable {
	
	public static  final String EVENT_NAME_UNKNOWN = "UNKNOWN";
	private static final String MOD_NAME_UNKNOWN = "UNKNOWN";
	
	/**
	 * Names the fields whose changes are tracked in updates; getFieldName gives the property name,
	 * e.g. PRIORITY gives "priority".
	 */
	public static enum EventUpdatableField {
		PRIORITY("priority");
		
		private String fieldName;

		EventUpdatableField(String value) {
			fieldName = value;
		}
		
		public String getFieldName() {
			return fieldName;
		}
	}
	
	/**
	 * Stored as epoch milliseconds; the initial 0 makes a fresh object report the epoch start as
	 * its time until setEventTime runs, while null means no time at all.
	 */
	private Long eventTime = 0L;
	private Long jobId = 0L;
	private Long jobsessionTaskId = 0L;
	private Long jobsessionId = 0L;
	private Long userId = 0L;
	private Long priority = 0L;

	private String sessionId;
	private String threadId;
	private String policyId;

	private String operation;
	private String status;
	private String category;
	private String module;
 	private String user;
	private String server;
	private String host;
	private String source;
	private String target;
	private String info;
	private String rc;
	private Date  expiresAt;
	private Boolean expired = false;
	private List<Object> param = null;
	
	/**
	 * Pending changes keyed by field, filled only by updatePriority; setPriority changes the value
	 * without adding an entry here.
	 */
	private transient Map<EventUpdatableField, Object> updates;	
	private transient Integer page;
	private transient Long total;
	private transient Long retention;	

	/**
	 * Every enum-backed field starts as UNKNOWN, and id and retention start at 0; type is written
	 * straight into the field inherited from the base class.
	 */
	public EventDTO() {
		super();
		this.category = XSBCategory.UNKNOWN.name(); 
		this.type = XSBMessageType.UNKNOWN.name();
		this.operation = XSBOperation.UNKNOWN.name();
		this.module = XSBModule.UNKNOWN.name();
		this.status = XSBStatus.UNKNOWN.name();
		super.setName(EVENT_NAME_UNKNOWN);
		super.setId(0L);
		this.retention=0L;
		this.updates = new HashMap<>();
	}

	/**
	 * Each null argument falls back to the matching UNKNOWN constant, and a null event name falls
	 * back to EVENT_NAME_UNKNOWN; retention is not set here, so it stays null, unlike with the
	 * no-argument constructor.
	 */
	public EventDTO(XSBCategory category, XSBMessageType type, XSBOperation op, XSBModule module , XSBStatus status, String event ) {
		super();	
		if (category != null) {
			this.category = category.name();	
		} else {
			this.category = XSBCategory.UNKNOWN.name();
		}
		if (type != null) {
			this.type = type.name();	
		} else {
			this.type = XSBMessageType.UNKNOWN.name();
		}
		if (op != null) {
			this.operation = op.name();	
		} else {
			this.operation = XSBOperation.UNKNOWN.name();
		}
		if (module != null) {
			this.module = module.name();	
		} else {
			this.module = XSBModule.UNKNOWN.name();
		}
		if (status != null) {
			this.status = status.name();	
		} else {
			this.status = XSBStatus.UNKNOWN.name();
		}
		if (event != null) {
			super.setName(event);
		} else {
			super.setName(EVENT_NAME_UNKNOWN);
		}
		super.setId(0L);
		this.updates = new HashMap<>();
	}

	/**
	 * Null maps to UNKNOWN; any other string must be an exact constant name, because valueOf
	 * throws IllegalArgumentException otherwise, e.g. a lower-case "unknown" fails.
	 */
	public void setCategory(String category) {
		if (category == null) 
			setEventCategory(XSBCategory.UNKNOWN);
		else {
			XSBCategory x = XSBCategory.valueOf(category);
			if (x == null) 
				setEventCategory(XSBCategory.UNKNOWN);
			else
				setEventCategory(x);
		}
	}

	public String getCategory() {
		return this.category;
	}
	
	/**
	 * Rebuilds the constant from the stored name on each call, so it throws if the stored name is
	 * not a constant name.
	 */
	public XSBCategory getEventCategory() {
		return XSBCategory.valueOf(this.category);
	}
	
	/**
	 * A null argument fails with NullPointerException at name(); setCategory(String) is the path
	 * that gives the UNKNOWN fallback. The same holds for the other setEvent setters.
	 */
	public void setEventCategory(XSBCategory category) {
		this.category = category.name();
	}

	public Long getEventId() {
		return super.getId();
	}

	public void setEventId(Long id) {
		super.setId(id);
	}
		
	public Object getEventUUID() {
		return super.getUUID();
	}

	public void setEventUUID(String uuid) {
		super.setUUID(uuid);
	}
	
	public String getEventName() {
		return super.getName();
	}

	public void setEventName(String name) {
		super.setName(name);
	}
	
	/**
	 * Same rule as setCategory: null becomes UNKNOWN, and the resulting name goes into the type
	 * field inherited from the base class.
	 */
	public void setType(String type) {
		if (type == null) 
			setEventType(XSBMessageType.UNKNOWN);
		else {
			XSBMessageType x = XSBMessageType.valueOf(type);
			if (x == null) 
				setEventType(XSBMessageType.UNKNOWN);
			else
				setEventType(x);
		}
	}

	public String getType() {
		return  super.getType();
	}

	/**
	 * Reads the name through the base class getter and converts it back to the constant.
	 */
	public XSBMessageType getEventType() {
		return XSBMessageType.valueOf(super.getType());
	}
	
	public void setEventType(XSBMessageType type) {
		this.type = type.name();
	}

	public void setOperation(String op) {
		if (op == null) 
			setEventOperation(XSBOperation.UNKNOWN);
		else {
			XSBOperation x = XSBOperation.valueOf(op); 
			if (x == null) 
				setEventOperation(XSBOperation.UNKNOWN);
			else
				setEventOperation(x);
		}
	}
	
	public XSBOperation getEventOperation() {
		return XSBOperation.valueOf(this.operation);
	}

	public void setEventOperation(XSBOperation op) {
		this.operation = op.name();
	}
	
	public String getOperation() {
		return this.operation;
	}

	public void setModule(String module) {
		if (module == null) 
			setEventModule(XSBModule.UNKNOWN);
		else {
			XSBModule x = XSBModule.valueOf(module);
			if (x == null) 
				setEventModule(XSBModule.UNKNOWN);
			else
				setEventModule(x);
		}
	}
	
	public XSBModule getEventModule() {
		return XSBModule.valueOf(this.module);
	}

	public void setEventModule(XSBModule module) {
		this.module = module.name();
	}
	
	public String getModule() {
		return this.module;
	}


	/**
	 * Returns a new Date on each call, so changing the returned object does not alter the stored
	 * time; a null field gives null.
	 */
	public Date getEventTime() {
		return this.eventTime == null ? null : new Date(this.eventTime);
	}

	/**
	 * Keeps only the millisecond value, so later changes to the caller's Date do not reach this
	 * object; null clears the time.
	 */
	public void setEventTime(Date eventTime) {
		if (eventTime != null)
			this.eventTime = eventTime.getTime();
		else
			this.eventTime = null; 
	}


	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}	

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public Long getJobsessionTaskId() {
		return jobsessionTaskId;
	}

	public void setJobsessionTaskId(Long taskId) {
		this.jobsessionTaskId = taskId;
	}

	public Long getJobsessionId() {
		return jobsessionId;
	}

	public void setJobsessionId(Long jobsessionId) {
		this.jobsessionId = jobsessionId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}


	public void setStatus(String status) {
		if (status == null) 
			setEventStatus(XSBStatus.UNKNOWN);
		else {
			XSBStatus x = XSBStatus.valueOf(status);
			if (x == null) 
				setEventStatus(XSBStatus.UNKNOWN);
			else
				setEventStatus(x);
		}
	}
	
	public XSBStatus getEventStatus() {
		return XSBStatus.valueOf(this.status);
	}
	
	public void setEventStatus(XSBStatus status) {
		this.status = status.name();
	}
	
	public String getStatus() {
		return this.status;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRc() {
		return rc;
	}

	public void setRc(String rc) {
		this.rc = rc;
	}

	public Boolean isExpired() {
		return expired;
	}

	public void setExpired(Boolean expired) {
		this.expired = expired;
	}

	public List<Object> getParameters() {
		return this.param;
	}

	public void setParameters(List<Object> paramList) {
		this.param = paramList;
	}

	public Date  getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(Date  expiresAt) {
		this.expiresAt = expiresAt;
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

	public Long getRetention() {
		return retention;
	}

	public void setRetention(Long retention) {
		this.retention = retention;
	}

	/**
	 * Returns the live map, not a copy, so the caller's changes show in this object.
	 */
	public Map<EventUpdatableField, Object> getUpdates() {
		return updates;
	}

	/**
	 * Sets priority and records it under PRIORITY, replacing any earlier pending value, e.g.
	 * updatePriority(5L) then updatePriority(7L) leaves one entry holding 7.
	 */
	public void updatePriority(Long priority){
		this.priority = priority;
		updates.put(EventUpdatableField.PRIORITY, priority);
	}

	/**
	 * One mapper shared by every instance; a Jackson mapper can be used from several threads once
	 * configured, and this one is not reconfigured here.
	 */
	private static  ObjectMapper  mapper = new ObjectMapper(); 
	
	/**
	 * Jackson writes the properties it finds through the public getters; any failure is rethrown
	 * as XSBException with an empty message and the cause attached.
	 */
	public String serializetoJSONString() {
		try {
			return mapper.writeValueAsString(this);
		} catch (Exception e) {
			throw new XSBException("", e);
		}
	}

	/**
	 * A null input yields a default-constructed event instead of an error. Otherwise Jackson
	 * builds the object with the no-argument constructor and fills it through the setters, so a
	 * "category" value passes through setCategory and its UNKNOWN fallback; parse and mapping
	 * failures become XSBException.
	 */
	public static EventDTO deserializefromJSONString( String stream ) {
		try {
			if(stream == null){
				return new EventDTO();
			}else{
				return mapper.readValue(stream, EventDTO.class);
			}
		} catch (Exception e) {
			throw new XSBException("", e);
		}
	}

}
