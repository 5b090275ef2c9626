package com.melrotra.dp.xsb.api.endeavour.license.resource;

import java.util.HashMap;
import java.util.Map;

public class LicenseEntityInfo {
	
	private String name; 
	private String label;
	private String description;
	private Map<String, LicenseFeatureInfo> usageInfo = new HashMap<String, LicenseFeatureInfo>();
	
	public LicenseEntityInfo(String name, String label, String description, Map<String, LicenseFeatureInfo> usageInfo ) {
		super();
		this.name = name;
		this.label = label; 
		this.description = description; 
		// A null usage map keeps the empty default, so getUsageInfo never returns null and callers
		// can iterate it directly.
		if( usageInfo != null) {
			// The map is stored as given, not copied, so later changes by the caller show up here.
			this.usageInfo = usageInfo;	
		}
	}
		
	/**
	 * @return the name of the entity.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the label of the entity.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the description of the entity.
	 */
	public String getDescription() {
		return description;
	}
	
	
	/**
	 * @return the used information of this entity.
	 */
	public Map<String, LicenseFeatureInfo> getUsageInfo() {
		return usageInfo;
	}
	
	
}
