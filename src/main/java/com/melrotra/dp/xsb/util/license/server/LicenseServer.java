/*
 * Declares the contract for issuing license files and for holding the customer details that go
 * into each license's holder.
 */
package com.melrotra.dp.xsb.util.license.server;

import com.melrotra.dp.xsb.commons.license.LICENSE_FEATURES;
import com.melrotra.dp.xsb.service.license.CustomerInfo;
import com.melrotra.dp.xsb.service.license.LicenseClient;

import de.schlichtherle.license.LicenseContent;

import java.util.Map;

public interface LicenseServer {
	/**
	 * Builds a license from the given type, entity counts, feature flags, expiry time and version,
	 * writes it to path and returns the content.
	 */
	public LicenseContent createLicenseFile(String path,
			LicenseClient.LICENSE_TYPE licenseType, int expireAfterNumberOfDays,
			Map<String, Map<String, Integer>> licenseEntities,
			Map<LICENSE_FEATURES, Boolean> licenseFeaturesMap, int year,
			int month, int day, int hour, int minutes, int seconds,
			String licenseVersion, String productName);

	public void createCustomerInfo(CustomerInfo info);

	public CustomerInfo getCustomerInfo();
}
