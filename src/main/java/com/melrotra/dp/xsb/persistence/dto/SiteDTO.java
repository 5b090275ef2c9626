/*
 * Describes a site as a bean over DTOBase. It exposes the inherited id and name under
 * site-specific accessor names and adds country, description, default and demo flags, a throttle
 * list, a load balance ratio and a storage type.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

public class SiteDTO extends DTOBase {
	private String country;
	private String description;
	private Boolean defaultSite;
	private Boolean demo;
	private List<Throttle> throttles;
	private Integer loadBalanceRatio;
	private String storageType;

	/**
	 * A site named "east" prints as "Site (east)", and one with no name set prints as "Site
	 * (null)".
	 */
	@Override
	public String toString() {
		return "Site (" + getSiteName() + ")";
	}

	/**
	 * Unlike some sibling DTOs that leave this override empty, this one stores the value in the
	 * inherited type field.
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * This is an alias for the inherited id, so setSiteId and setId write the same value and
	 * either getter reads it back.
	 */
	public Long getSiteId() {
		return super.getId();
	}

	public void setSiteId(Long id) {
		super.setId(id);
	}

	/**
	 * This is an alias for the inherited name, which toString also reads through this method.
	 */
	public String getSiteName() {
		return super.getName();
	}

	public void setSiteName(String name) {
		super.setName(name);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getDefaultSite() {
		return defaultSite;
	}

	public void setDefaultSite(Boolean defaultSite) {
		this.defaultSite = defaultSite;
	}

	public List<Throttle> getThrottles() {
		return throttles;
	}

	public void setThrottles(List<Throttle> throttles) {
		this.throttles = throttles;
	}

	public Boolean getDemo() {
		return demo;
	}

	public void setDemo(Boolean demo) {
		this.demo = demo;
	}

	public Integer getLoadBalanceRatio() {
		return loadBalanceRatio;
	}

	public void setLoadBalanceRatio(Integer loadBalanceRatio) {
		this.loadBalanceRatio = loadBalanceRatio;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

}
