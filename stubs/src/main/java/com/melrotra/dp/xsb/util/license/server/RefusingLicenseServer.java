package com.melrotra.dp.xsb.util.license.server;

import com.melrotra.dp.xsb.commons.license.LICENSE_FEATURES;
import com.melrotra.dp.xsb.service.license.CustomerInfo;
import com.melrotra.dp.xsb.service.license.LicenseClient;

import de.schlichtherle.license.LicenseContent;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Stands in for the vendor's license server (TruelicenseServerImpl), whose private key store and
 * customer data do not ship with the product. It issues nothing: every call is refused.
 */
@Component
public class RefusingLicenseServer implements LicenseServer {

	private static final String REFUSED = "No license server is available: licenses are issued by the vendor.";

	@Override
	public LicenseContent createLicenseFile(String path, LicenseClient.LICENSE_TYPE licenseType,
			int expireAfterNumberOfDays, Map<String, Map<String, Integer>> licenseEntities,
			Map<LICENSE_FEATURES, Boolean> licenseFeaturesMap, int year, int month, int day, int hour,
			int minutes, int seconds, String licenseVersion, String productName) {
		throw new XSBLicenseServerException(REFUSED);
	}

	@Override
	public void createCustomerInfo(CustomerInfo info) {
		throw new XSBLicenseServerException(REFUSED);
	}

	@Override
	public CustomerInfo getCustomerInfo() {
		throw new XSBLicenseServerException(REFUSED);
	}
}
