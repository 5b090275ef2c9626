/*
 * Mutable bean describing one copy operation: destination URL, type, id and options, retention,
 * source and container protection configuration. It does no validation, and every field stays null
 * until set.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.cloud.types.ContainerProtectionConfiguration;

import java.util.Map;

public class CopySpec {
    private String destinationUrl;
    private String destinationResourceType;
    private String destinationResourceId;
    /**
     * Free-form destination settings. The setter stores the caller's map itself and the getter
     * returns it, so changes on either side are shared.
     */
    private Map<String, Object> destinationOptions;
    /**
     * Retention settings for the copy; null when never set.
     */
    private RetentionInfo retentionInfo;
    private String source;
    private ContainerProtectionConfiguration protectionConfig;

    public ContainerProtectionConfiguration getProtectionConfig() {
        return protectionConfig;
    }

    public void setProtectionConfig(ContainerProtectionConfiguration protectionConfig) {
        this.protectionConfig = protectionConfig;
    }


    public String getDestinationUrl() {
        return destinationUrl;
    }

    public void setDestinationUrl(String destinationUrl) {
        this.destinationUrl = destinationUrl;
    }

    public String getDestinationResourceType() {
        return destinationResourceType;
    }

    public void setDestinationResourceType(String destinationResourceType) {
        this.destinationResourceType = destinationResourceType;
    }

    public String getDestinationResourceId() {
        return destinationResourceId;
    }

    public void setDestinationResourceId(String destinationResourceId) {
        this.destinationResourceId = destinationResourceId;
    }

    /**
     * Returns the stored map itself rather than a copy.
     */
    public Map<String, Object> getDestinationOptions() {
        return destinationOptions;
    }

    public void setDestinationOptions(Map<String, Object> destinationOptions) {
        this.destinationOptions = destinationOptions;
    }

    public RetentionInfo getRetentionInfo() {
        return retentionInfo;
    }

    public void setRetentionInfo(RetentionInfo retentionInfo) {
        this.retentionInfo = retentionInfo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


}
