/*
 * Mutable bean that SiteStore converts to and from stored rows; each accessor only reads or writes
 * its field.
 */
package com.melrotra.dp.xsb.api.site.domain;

import com.melrotra.dp.xsb.persistence.dto.Throttle;

import java.util.List;

/**
 * A site as the API shows it: its id, name, description, default flag, throttles, load balance
 * ratio and storage type. Demo stays false unless the stored site says otherwise.
 */
public class Site {

    /**
     * Kept as text; SiteStore parses it with Long.valueOf, so a non-numeric id fails there with
     * NumberFormatException.
     */
    private String id;
    private String name;
    private String description;
    /**
     * Null means not given: SiteStore then keeps the stored flag on update, or stores false for a
     * new site.
     */
    private Boolean defaultSite;
    /**
     * A null list makes SiteStore.update skip the throttle refresh and only log an error.
     */
    private List<Throttle> throttles;
    private Integer loadBalanceRatio;
    private String storageType;
    private boolean demo;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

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

    public boolean isDemo() { return demo; }
    public void setDemo(boolean demo) { this.demo = demo; }
}
