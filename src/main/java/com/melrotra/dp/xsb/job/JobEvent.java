/*
 * Mutable carrier for one job event: an event name plus session ids, policy and job data transfer
 * objects, and a job URL, all filled by setters after the no-argument constructor and returned
 * unchanged by the getters.
 */
package com.melrotra.dp.xsb.job;

import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

public class JobEvent
{
    /**
     * Event names come in pairs, a request form and a completed form; setEvent accepts any string,
     * so nothing ties the event field to these constants.
     */
    public static final String CREATE_EVENT = "CREATE";
    public static final String CREATED_EVENT = "CREATED";
    public static final String UPDATE_EVENT = "UPDATE";
    public static final String UPDATED_EVENT = "UPDATED";
    public static final String DELETE_EVENT = "DELETE";
    public static final String DELETED_EVENT = "DELETED";
    /**
     * Each field stays null until its setter is called.
     */
    private String event;
    private String sessionId;
    private String adminSessionId;
    private EndeavourPolicyDTO policy;
    private EndeavourJobDTO job;
    private String jobUrl;

    public JobEvent()
    {
    }

    public String getEvent()
    {
        return this.event;
    }

    public void setEvent(String event)
    {
        this.event = event;
    }

    public EndeavourPolicyDTO getPolicy()
    {
        return this.policy;
    }

    public void setPolicy(EndeavourPolicyDTO policy)
    {
        this.policy = policy;
    }

    public EndeavourJobDTO getJob()
    {
        return this.job;
    }

    public void setJob(EndeavourJobDTO job)
    {
        this.job = job;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAdminSessionId()
    {
        return this.adminSessionId;
    }

    public void setAdminSessionId(String adminSessionId)
    {
        this.adminSessionId = adminSessionId;
    }

    public String getJobUrl()
    {
        return this.jobUrl;
    }

    public void setJobUrl(String jobUrl)
    {
        this.jobUrl = jobUrl;
    }
}
