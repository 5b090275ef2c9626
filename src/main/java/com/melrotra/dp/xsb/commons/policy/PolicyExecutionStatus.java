/*
 * Holds one policy run's identity, its XSBStatus, its error and warning lists, and a tree of child
 * statuses. Name, request ID and instance ID are fixed at construction. Status, errors and
 * warnings can be replaced through setters, and children are appended one at a time with
 * addChildTask.
 */
package com.melrotra.dp.xsb.commons.policy;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PolicyExecutionStatus {

    private String policyName;
    private String requestId;
    private String instanceId;
    private XSBStatus status;
    /**
     * The three list fields start as the shared immutable empty list, so callers must not add to
     * what the getters return until a real list has been set or added.
     */
    private List<String> errors = Collections.emptyList();
    private List<String> warnings = Collections.emptyList();
    private List<PolicyExecutionStatus> subTasks = Collections.emptyList();

    public PolicyExecutionStatus(String policy, String requestId, String instanceId, XSBStatus status) {
        this.policyName = policy;
        this.requestId = requestId;
        this.instanceId = instanceId;
        this.status = status;
    }

    //status
    public void setStatus(XSBStatus status) {
        this.status = status;
    }

    public XSBStatus getStatus() {
        return this.status;
    }

    //getters
    public String getPolicyName() {
        return this.policyName;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    //errors
    public void setErrors(List<String> errors) {
        this.errors = errors;;
    }

    public List<String> getErrors() {
        return this.errors;
    }

    //warnings
    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;;
    }

    public List<String> getWarnings() {
        return this.warnings;
    }

    //done
    public boolean isDone()   {
        // Six terminal states count as done; any other value, including a null status, yields
        // false.
        return status == XSBStatus.COMPLETED ||
                status == XSBStatus.CANCELLED ||
                status == XSBStatus.PARTIAL ||
                status == XSBStatus.FAILED ||
                status == XSBStatus.SKIPPED ||
                status == XSBStatus.STOPPED;
    }

    //chilren
    public boolean hasChildTasks()   {
        return !subTasks.isEmpty();
    }

    public List<PolicyExecutionStatus> getChildTasks()   {
        return subTasks;
    }

    public void addChildTask(PolicyExecutionStatus childTask)   {
        // The initial empty list is immutable and would throw on add, so the first child swaps in
        // a LinkedList and later calls append to it.
        if (subTasks.isEmpty())
            subTasks = new LinkedList<>();

        subTasks.add(childTask);
    }
}
