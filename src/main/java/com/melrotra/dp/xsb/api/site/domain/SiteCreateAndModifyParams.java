/*
 * Request body mirroring Site's editable fields but without id or demo, so neither can be supplied
 * through it; every field is a reference type, so anything left out reads null.
 */
package com.melrotra.dp.xsb.api.site.domain;

import com.melrotra.dp.xsb.persistence.dto.Throttle;

import java.util.List;

/**
 * Request body of site create and update. On update only the fields given are applied.
 */
public class SiteCreateAndModifyParams {

    private String name;
    private String description;
    /**
     * Boxed so that an absent default flag stays null instead of reading as false.
     */
    private Boolean defaultSite;
    private List<Throttle> throttles;
    /**
     * Integer rather than int, so a missing ratio stays null instead of zero.
     */
    private Integer loadBalanceRatio;
    private String storageType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Boolean getDefaultSite() { return defaultSite; }
    public void setDefaultSite(Boolean defaultSite) { this.defaultSite = defaultSite; }

    public List<Throttle> getThrottles() { return throttles; }
    public void setThrottles(List<Throttle> throttles) { this.throttles = throttles; }

    public Integer getLoadBalanceRatio() { return loadBalanceRatio; }
    public void setLoadBalanceRatio(Integer loadBalanceRatio) { this.loadBalanceRatio = loadBalanceRatio; }

    public String getStorageType() { return storageType; }
    public void setStorageType(String storageType) { this.storageType = storageType; }
}
