/*
 * Spring creates this component and calls each @Autowired setter with the resolved @Value
 * property, copying it into a public static field so code without Spring access can read it. The
 * static fields stay null until that bean has been created.
 */
package com.melrotra.dp.xsb.persistence.dto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationProperty {

	public static String mirrorLabelPrefix;
	public static String FlexClonePrefix;
	public static String GfcPre;
	
	@Autowired
	@Value("${protection.vmware.nativesnap.mirrorLabelPrefix}")
	public void setmirrorLabelPrefix(String mirrorLabelPrefix) {
		ConfigurationProperty.mirrorLabelPrefix = mirrorLabelPrefix;
	}
	
	@Autowired
	@Value("${recovery.netapp.FlexClonePrefix}")
	public void setFlexClonePrefix(String FlexClonePrefix) {
		ConfigurationProperty.FlexClonePrefix = FlexClonePrefix;
	}
	
	@Autowired
	@Value("${common.storage.ibmsvc.GfcPre}")
	public void setGfcPre(String GfcPre) {
		ConfigurationProperty.GfcPre = GfcPre;
	}
}
