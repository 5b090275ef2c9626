/*
 * Describes one report for JSON output: identity, names, category, help URL, language type, flags,
 * creation time and rbacPath, plus its parent and its parameters. The parent can be given both as
 * flat parentId, parentName and parentDisplayName strings and as a nested ReportResource. Every
 * accessor only reads or writes its field, and any field left null is omitted when serialized.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParametersResource;
import java.util.Date;
import java.util.Map;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Null omission applies to this object's fields and again inside each nested resource, such as
 * parent and parameters, which carry the same annotation.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportResource extends BaseResourceSupport {
    private String id;
    private String name;
    private String displayName;
    private String description;
    private String category;
    private String categoryDisplayName;
    private String helpURL;
    private String langType;
    /**
     * custom and hasChildren are Boolean objects, so an unset flag stays null and is left out of
     * the JSON rather than written as false.
     */
    private Boolean custom;
    private Boolean hasChildren;
    /**
     * These three strings repeat parent details in flat form next to the nested parent object;
     * nothing here ties them together, so each must be set on its own.
     */
    private String parentId;
    private String parentName;
    private String parentDisplayName;
    private Date creationTime;
    private String rbacPath;
    /**
     * The map is held and returned as given, so later changes through either reference show up in
     * the output.
     */
    private Map<String, Object> paramValues;
    /**
     * A parent is itself a full ReportResource, so it can carry its own parent, and each level is
     * serialized in turn.
     */
    private ReportResource parent;
    /**
     * Nested wrapper whose list is written inside this report under the parameters property.
     */
    private ReportParametersResource parameters;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryDisplayName() {
        return categoryDisplayName;
    }

    public void setCategoryDisplayName(String categoryDisplayName) {
        this.categoryDisplayName = categoryDisplayName;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public void setHelpURL(String helpURL) {
        this.helpURL = helpURL;
    }

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public Boolean getCustom() {
        return custom;
    }

    public void setCustom(Boolean custom) {
        this.custom = custom;
    }

    public Boolean getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(Boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentDisplayName() {
        return parentDisplayName;
    }

    public void setParentDisplayName(String parentDisplayName) {
        this.parentDisplayName = parentDisplayName;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    public Map<String, Object> getParamValues() {
        return paramValues;
    }

    public void setParamValues(Map<String, Object> paramValues) {
        this.paramValues = paramValues;
    }

    public ReportResource getParent() {
        return parent;
    }

    public void setParent(ReportResource parent) {
        this.parent = parent;
    }

    public ReportParametersResource getParameters() {
        return parameters;
    }

    public void setParameters(ReportParametersResource parameters) {
        this.parameters = parameters;
    }
}
