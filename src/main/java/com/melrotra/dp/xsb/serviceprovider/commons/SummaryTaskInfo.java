/*
 * Collects a task's outcome for a job summary: task identity, node and sub-policy details,
 * transfer size and duration, lists of failed or partly successful objects, and a status.
 * elapsedTime first holds the construction time. The first setExecutionResult call turns it into a
 * duration, so getElapsedTime means elapsed milliseconds only after a result has been set.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.serviceprovider.commons.type.SummaryResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the class to represent a task's summary information.
 */
public class SummaryTaskInfo {
    public static final String SUMMARY_TASK_INFO = "SUMMARY_TASK_INFO";

    /**
     * Both maps start empty, not null, so callers can put entries straight into them. The setters
     * replace a map as a whole.
     */
    public static class AdditionalInfo{
        private String type;

        private Map<String, String> failedObjects;

        private Map<String, String> partiallySuccessfulObjects;



        public AdditionalInfo(){
            failedObjects = new HashMap<>();
            partiallySuccessfulObjects = new HashMap<>();
        }

        public Map<String, String> getFailedObjects() {
            return failedObjects;
        }

        public void setFailedObjects(Map<String, String> failedObjects) {
            this.failedObjects = failedObjects;
        }

        public Map<String, String> getPartiallySuccessfulObjects() {
            return partiallySuccessfulObjects;
        }

        public void setPartiallySuccessfulObjects(Map<String, String> partiallySuccessfulObjects) {
            this.partiallySuccessfulObjects = partiallySuccessfulObjects;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    private final long taskId;
    private String nodeName;
    private String subPolicyName;
    private String subPolicyLabel;
    private long elapsedTime;
    /**
     * Set by the first setExecutionResult call, so the start-time-to-duration conversion happens
     * only once.
     */
    private boolean isElapsedTimeCalculated;
    private XSBStatus executionResult;
    /**
     * Starts as an empty list so callers can add to it without a null check.
     */
    private List<AdditionalInfo> additionalInfo = new ArrayList<>();
    private long transferSize;
    private long transferDuration;
    private String taskType;
    private SummaryResults summaryResults;
    
    public SummaryTaskInfo(){
        elapsedTime = System.currentTimeMillis();
        // The no-argument form has no task, so the id is fixed at 0 and taskType stays null.
        taskId = 0L;
        // The status defaults to FAILED, so a task that never reports a result counts as failed in
        // the summary.
        executionResult = XSBStatus.FAILED;
    }
    
    /**
     * taskId is unboxed into the final long, so passing null throws NullPointerException.
     */
    public SummaryTaskInfo(Long taskId, String taskType){
        elapsedTime = System.currentTimeMillis();
        this.taskId = taskId;
        this.taskType = taskType;
        executionResult = XSBStatus.FAILED;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getSubPolicyName() {
        return subPolicyName;
    }

    public void setSubPolicyName(String subPolicyName) {
        this.subPolicyName = subPolicyName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public XSBStatus getExecutionResult() {
        return executionResult;
    }

    public void setExecutionResult(XSBStatus executionResult) {
        this.executionResult = executionResult;
        // For example, built at 1000 ms and given a result at 4500 ms, elapsedTime becomes 3500. A
        // second call changes only the status and keeps 3500. If no result is ever set, the getter
        // returns the raw start timestamp.
        if(!isElapsedTimeCalculated){
            //The property stores the start time. Once the task completes, change the property to the elapsed 
            //time in ms.
            elapsedTime = System.currentTimeMillis() - elapsedTime;
            isElapsedTimeCalculated = true;
        }
    }

    public List<AdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public long getTransferSize() {
        return transferSize;
    }

    public void setTransferSize(long transferSize) {
        this.transferSize = transferSize;
    }

    public long getTransferDuration() {
        return transferDuration;
    }

    public void setTransferDuration(long transferDuration) {
        this.transferDuration = transferDuration;
    }

    public String getSubPolicyLabel() {
        return subPolicyLabel;
    }

    public void setSubPolicyLabel(String subPolicyLabel) {
        this.subPolicyLabel = subPolicyLabel;
    }

    public SummaryResults getSummaryResults() {
		return summaryResults;
	}

	public void setSummaryResults(SummaryResults summaryResults) {
		this.summaryResults = summaryResults;
	}
}
