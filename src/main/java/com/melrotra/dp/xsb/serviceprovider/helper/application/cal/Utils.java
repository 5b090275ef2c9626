package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import java.util.Map;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;

/**
 * Helpers for the inputs that application agents are sent.
 */
public class Utils {

	/** The href of the Azure registration of an application server on an Azure VM (its "azureRegistration" link); null for others. */
	public static String getAzureRegistrationInfo(AppServer appServer) {
		Map<String, Object> link = appServer.getLinks() == null ? null : appServer.getLinks().get("azureRegistration");
		return link == null ? null : (String) link.get("href");
	}
}
