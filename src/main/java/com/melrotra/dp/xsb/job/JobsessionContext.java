/*
 * Holds the mutable state of one job session: identifiers, a description, a rerun flag, two
 * string-keyed property maps, input parameters, a policy snapshot, and lists of live and running
 * sessions. Writes to the two property maps are synchronized on the context, as is the
 * read-append-store in addPropertyToList. The plain getters hand out the maps and lists
 * themselves. Subclasses decide through update how an ExecutionResult changes this state.
 */
package com.melrotra.dp.xsb.job;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JobsessionContext {
	
	public static final String TRIGGER = "TRIGGER";

	protected String jobId;
	protected Long sessionId;
	protected String description;
	/**
	 * Boxed, but it starts false and setRerunnable takes a primitive, so isRerunnable never meets
	 * null through these methods.
	 */
	protected Boolean rerun = false;

	/**
	 * properties and persistentProperties are separate maps, so one key can hold different values
	 * in each.
	 */
	protected Map<String, Object> properties = new HashMap<>();
	protected Map<String, Object> persistentProperties = new HashMap<>();
	protected Map<String, Object> inputParameters = new HashMap<>();
	protected EndeavourPolicyDTO policySnapshot;
	
	protected List<JobsessionDTO> liveJobsessions = new ArrayList<>();
	protected List<JobsessionDTO> runningJobsessions = new ArrayList<>();

	private UserContext userContext;
	private String granularSecret;
	private String granularAddress;
	
	public Long getSessionId() {
		return sessionId;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public synchronized void setProperty(String key, Object value) {
		this.properties.put(key, value);
	}
	
	public synchronized void removeProperty(String key) {
		this.properties.remove(key);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public EndeavourPolicyDTO getPolicySnapshot() { 
		return policySnapshot;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void addPropertyToList(String key, Object value) {
		List<Object> listProperty = (List<Object>) getProperty(key);

		if (listProperty == null) {
			listProperty = new ArrayList<>();
		}

		listProperty.add(value);

		setProperty(key, listProperty);
	}
	
	public String getJobId() {
		return this.jobId;
	}
	
	public Map<String, Object> getPersistentProperties() {
		return persistentProperties;
	}

	public synchronized void setPersistentProperty(String key, Object value) {
		this.persistentProperties.put(key, value);
	}
	
	public synchronized void removePersistentProperty(String key) {
		this.persistentProperties.remove(key);
	}

	public Object getPersistentProperty(String key) {
		return persistentProperties.get(key);
	}
	
	public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

	public boolean isRerunnable() {
        return rerun;
    }

	public void setRerunnable(boolean rerun) {
        this.rerun = rerun;
    }

	public Map<String, Object> getInputParameters() {
		return inputParameters;
	}
	
	/**
	 * Replaces the map instead of copying its entries, so later changes by the caller show here. A
	 * null argument replaces the default empty map.
	 */
	public void setInputParameters(Map<String, Object> inputParameters) {
		this.inputParameters = inputParameters;
	}
	
	public UserContext getRunAsUserContext() {
	    return userContext;
	}

    public void setRunAsUserContext(UserContext userContext) {
        this.userContext = userContext;
    }
    
    public List<JobsessionDTO> getLiveJobsessions() {
		return liveJobsessions;
	}

	public void setLiveJobsessions(List<JobsessionDTO> liveJobsessions) {
		this.liveJobsessions = liveJobsessions;
	}
	
    public List<JobsessionDTO> getRunningJobsessions() {
		return runningJobsessions;
	}

	public void setRunningJobsessions(List<JobsessionDTO> runningJobsessions) {
		this.runningJobsessions = runningJobsessions;
	}

	/**
	 * Each concrete subclass defines how a result changes this context.
	 */
	public abstract void update(ExecutionResult result);

	public String getGranularSecret() {
		return granularSecret;
	}

	public void setGranularSecret(String secret) {
		granularSecret = secret;
	}

	public String getGranularAddress() {
		return granularAddress;
	}

	public void setGranularAddress(String address) {
		granularAddress = address;
	}
}
