/*
 * Mutable bean for one jobsession action, without the links that BaseResourceSupport subclasses
 * carry; Converter fills it from a JobAction.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.job.JobAction;

import java.util.Map;

/**
 * An action that can be taken on a jobsession, with its parameters and schema.
 */
public class ActionResource {

    private JobAction.JobActionType actionType;
    /**
     * ActionSchemaAssembler matches requested action names against this name, ignoring case.
     */
    private String name;
    /**
     * Converter stores translated display text here, not the translation key.
     */
    private String title;
    /**
     * Copied as given from the JobAction; nothing here builds or checks it.
     */
    private String schemaURL;
    /**
     * The setter keeps the map reference it receives, so later changes to that map show through.
     */
    private Map<String, Object> parameters;

    public JobAction.JobActionType getActionType() {
        return actionType;
    }

    public void setActionType(JobAction.JobActionType actionType) {
        this.actionType = actionType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSchemaURL() {
        return schemaURL;
    }

    public void setSchemaURL(String schemaURL) {
        this.schemaURL = schemaURL;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
}
