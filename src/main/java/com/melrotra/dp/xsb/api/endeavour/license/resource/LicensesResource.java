/*
 * Holds a list of license resources and a total for a collection response. The total is set
 * separately and is not computed from the list. NON_NULL serialization leaves out a null list, but
 * the default empty list is still written.
 */
package com.melrotra.dp.xsb.api.endeavour.license.resource;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.LinkedList;
import java.util.List;

@JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
public class LicensesResource extends BaseResourceSupport {
	 
	private List<LicenseResource> licenses = new LinkedList<>();
	private int total;


	public List<LicenseResource> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<LicenseResource> licenses) {
		this.licenses = licenses;
	}

	/**
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @param total the total to set
	 */
	public void setTotal(int total) {
		this.total = total;
	}

}
