/*
 * Holds one task's identifiers, status, timing, progress, results and free-form properties on the
 * shared resource base. Each field is a wrapper or reference type, so any field that is never set
 * reads null rather than 0.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

/**
 * One task of a jobsession.
 */
public class TaskResource extends BaseResourceSupport {

    /**
     * Both identifiers are text, and nothing here ties taskId to sessionId or checks that either
     * is present.
     */
    private String sessionId;
    private String taskId;
    private String type;
    private String status;
    /**
     * Typed as Object so that a task can report results of any shape.
     */
    private Object results;
    private String message;
    private String description;
    /**
     * Start, end and duration are set independently, and this class never derives the duration
     * from start and end.
     */
    private Long start;
    private Long end;
    private Long duration;
    private Long lastUpdate;
    /**
     * An Integer with no range check, so values outside 0 to 100 are stored as given, and null
     * means no progress was set.
     */
    private Integer percent;
    /**
     * Stored by reference, not copied, so the caller and the task share the same map.
     */
    private Map<String, Object> properties;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public Object getResults() {
        return results;
    }

    public void setResults(Object results) {
        this.results = results;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
