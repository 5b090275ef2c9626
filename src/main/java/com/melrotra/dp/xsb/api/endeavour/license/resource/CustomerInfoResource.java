/*
 * Holds a customer's name, organization and location as trimmed strings. The static toResource
 * method builds one from a service-level CustomerInfo by copying its seven values through the
 * setters, so every stored value has its surrounding whitespace removed.
 */
package com.melrotra.dp.xsb.api.endeavour.license.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.service.license.CustomerInfo;

public class CustomerInfoResource extends BaseResourceSupport {
	private String	firstName;
	private String	lastName;
	private String	orgName;
	private String	orgUnitName;
	private String	city;
	private String	state;
	private String	country;

	/**
	 * Each setter stores its argument with leading and trailing whitespace removed, so "  Ann " is
	 * kept as "Ann"; a null argument makes trim throw NullPointerException.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName.trim();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName.trim();
	}

	public String getLastName() {
		return lastName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName.trim();
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgUnitName(String orgUnitName) {
		this.orgUnitName = orgUnitName.trim();
	}

	public String getOrgUnitName() {
		return orgUnitName;
	}

	public void setCity(String city) {
		this.city = city.trim();
	}

	public String getCity() {
		return city;
	}

	public void setState(String state) {
		this.state = state.trim();
	}

	public String getState() {
		return state;
	}

	public void setCountry(String country) {
		this.country = country.trim();
	}

	public String getCountry() {
		return country;
	}

	public static CustomerInfoResource toResource(CustomerInfo customerInfo) {
		CustomerInfoResource resource = new CustomerInfoResource();
		resource.setCity(customerInfo.getCity());
		resource.setCountry(customerInfo.getCountry());
		resource.setFirstName(customerInfo.getFirstName());
		resource.setLastName(customerInfo.getLastName());
		resource.setState(customerInfo.getState());
		// The service's organizationName and organizationUnitName map to orgName and orgUnitName;
		// any null source value makes its setter throw before a resource is returned.
		resource.setOrgName(customerInfo.getOrganizationName());
		resource.setOrgUnitName(customerInfo.getOrganizationUnitName());
		return resource;
	}
}
