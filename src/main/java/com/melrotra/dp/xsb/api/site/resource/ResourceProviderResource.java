/*
 * Plain data carrier for one provider of a site. ResourceProvidersAssembler fills name,
 * displayName, endpoint and the site-level rbacPath. It sets enlisted only in the overload that
 * also takes an entry list.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;

/**
 * One resource provider of a site; enlisted is filled only when a single provider is read.
 */
public class ResourceProviderResource extends BaseResourceSupport {

    /**
     * Also the last path segment of the self link, <site>/{siteId}/resourceprovider/{name}.
     */
    private String name;
    private String displayName;
    private String endpoint;
    /**
     * Site-level path from getRbacPath(siteId). For SMTP it is "smtp:0" whatever the site.
     */
    private String rbacPath;
    /**
     * Stays null on collection reads. After a single read, an empty list means the provider has no
     * entries.
     */
    @ECJsonIgnoreNullValue
    private List<EnlistedResource> enlisted;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getEndpoint() { return endpoint; }
    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }

    public String getRbacPath() { return rbacPath; }
    public void setRbacPath(String rbacPath) { this.rbacPath = rbacPath; }

    public List<EnlistedResource> getEnlisted() { return enlisted; }
    public void setEnlisted(List<EnlistedResource> enlisted) { this.enlisted = enlisted; }
}
