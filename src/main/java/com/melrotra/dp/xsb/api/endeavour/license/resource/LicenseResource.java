package com.melrotra.dp.xsb.api.endeavour.license.resource;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Date;
import java.util.List;

/**
 * Null fields are left out of the JSON, so unset dates, customer info or entities are omitted
 * rather than sent as null.
 */
@JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
public class LicenseResource extends BaseResourceSupport
{
	CustomerInfoResource customerInfo;
	
	private String licenseVersion; 
	private String licenseType; 
	private String productName; 
	private Date expiryDate;
	private Date activeDate;
	/**
	 * Starts at 0. The assembler only recomputes the expiry date from this count when the license
	 * is a trial and the count is above 0.
	 */
	private Integer expireAfterNumberOfDays = 0;
	
	/**
	 * Starts as compliant, and the assembler overwrites it from the per-feature counts.
	 */
	private boolean inCompliance = true;
	private String complianceMessage = "";
	/**
	 * notAfter always holds the license's own end date, while expiryDate may be recomputed for
	 * trial licenses, so the two can differ.
	 */
	private Date notAfter;
	private Date notBefore;
	
	/**
	 * @return true if in compliance; false if not. 
	 */
	public boolean isInCompliance() {
		return inCompliance;
	}
	
	public void setInCompliance(boolean inCompliance) {
		this.inCompliance = inCompliance;
	}
	/**
	 * @return the compliance message
	 */
	public String getComplianceMessage() {
		return complianceMessage;
	}

	/**
	 * @param complianceMessage the complianceMessage to set
	 */
	public void setComplianceMessage(String complianceMessage) {
		this.complianceMessage = complianceMessage;
	}
	
	
	
	/**
	 * Stays null until setEntities is called. The assembler's compliance steps iterate this list,
	 * so it must be set before they run.
	 */
	private List<LicenseEntityInfo> entities;
	
	public LicenseResource() {
		
	}
	
	/**
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}
	/**
	 * @param productName the productName to set
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * @return the licenseVersion
	 */
	public String getLicenseVersion() {
		return licenseVersion;
	}
	/**
	 * @param licenseVersion the licenseVersion to set
	 */
	public void setLicenseVersion(String licenseVersion) {
		this.licenseVersion = licenseVersion;
	}
	/**
	 * @return the licenseType
	 */
	public String getLicenseType() {
		return licenseType;
	}
	/**
	 * @param licenseType the licenseType to set
	 */
	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}
	/**
	 * @return the expiryDate
	 */
	public Date getExpiryDate() {
		return expiryDate;
	}
	/**
	 * @param expiryDate the expiryDate to set
	 */
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	public void setExpireAfterNumberOfDays(Integer expireAfterNumberOfDays) {
		this.expireAfterNumberOfDays = expireAfterNumberOfDays;
	}

	public Integer getExpireAfterNumberOfDays() {
		return expireAfterNumberOfDays;
	}

	/**
	 * @return the entities
	 */
	public List<LicenseEntityInfo> getEntities() {
		return entities;
	}

	/**
	 * @param entities the entities to set
	 */
	public void setEntities(List<LicenseEntityInfo> entities) {
		this.entities = entities;
	}
	
	/**
	 * @return the activeDate
	 */
	public Date getActiveDate() {
		return activeDate;
	}

	/**
	 * @param activeDate the activeDate to set
	 */
	public void setActiveDate(Date activeDate) {
		this.activeDate = activeDate;
	}
	
	/**
	 * @return the CustomerInfoResource
	 */
	public CustomerInfoResource getCustomerInfo() {
		return customerInfo;
	}

	/**
	 * @param customerInfo the CustomerInfoResource to set
	 */
	public void setCustomerInfo(CustomerInfoResource customerInfo) {
		this.customerInfo = customerInfo;
	}

	/**
	 * @return the notAfter
	 */
	public Date getNotAfter() {
		return notAfter;
	}

	/**
	 * @param notAfter the notAfter to set
	 */
	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	/**
	 * @return the notBefore
	 */
	public Date getNotBefore() {
		return notBefore;
	}

	/**
	 * @param notBefore the notBefore to set
	 */
	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}
	
}
