package com.melrotra.dp.xsb.commons.utility;

public class DeprecatedResources {
	
	private static String[] deprecatedResourceNames = {
			"AWS",
			"DellEMC Unity",
			"IBM Spectrum Protect Snapshot",
			"Nimble Storage"
			};

	/**
	 * Check if the resource is deprecated or not
	 * @param resourceName
	 * @return true if the resource is a a deprecated one, false otherwise
	 */
	public static boolean isResourceDeprecated(String resourceName) {
		// Names must match whole and exactly, case included. A null name returns false.
		for(String resource: deprecatedResourceNames){
			if(resource.equals(resourceName))
				return true;
		}
		return false;
	}
}
