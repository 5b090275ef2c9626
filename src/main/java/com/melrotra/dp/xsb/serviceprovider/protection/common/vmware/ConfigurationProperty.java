/*
 * Exposes the vmware native snapshot label prefix from Spring configuration as a static field, so
 * code that is not injected can still read it.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common.vmware;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Configuration properties for vmware
 */
@Component
public class ConfigurationProperty {

	/**
	 * Snapshot label prefix, injected from protection.vmware.nativesnap.mirrorLabelPrefix.
	 */
	public static String mirrorLabelPrefix;
	
	/**
	 * Spring calls this setter while creating the bean; until then mirrorLabelPrefix stays null.
	 */
	@Autowired
	@Value("${protection.vmware.nativesnap.mirrorLabelPrefix}")
	public void setmirrorLabelPrefix(String prefix) {
		ConfigurationProperty.mirrorLabelPrefix = prefix;
	}
	
}
