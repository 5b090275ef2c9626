package com.melrotra.dp.xsb.api.endeavour.license.resource;

import com.melrotra.dp.xsb.service.license.LicenseRelatedData;

import java.util.Map;

public class LicenseFeatureInfo {

	int licensed; 
	int used; 
	boolean inCompliance;
	private String complianceMessage = "";
	private String label;
	
	public LicenseFeatureInfo(String _featureKey, int _licensed, int _used) {
		
		licensed = _licensed;
		used = _used;
		
		// Equal counts are compliant, and only usage above the licensed count is not: 5 licensed
		// with 5 used is compliant, while 5 licensed with 6 used is not.
		if(licensed >= used) {
			inCompliance = true;
		}else {
			inCompliance = false;
		}
		
		// The feature key must have an entry in LicenseRelatedData.featureInfo, otherwise this
		// line throws a NullPointerException.
		label = (String) ((Map) LicenseRelatedData.featureInfo.get(_featureKey)).get("label");
	}

	/**
	 * @return the label of this feature.
	 */
	public String getLabel() {
		return label;
	}



	/**
	 * @return the count of licensed
	 */
	public int getLicensed() {
		return licensed;
	}



	/**
	 * @return the count of used
	 */
	public int getUsed() {
		return used;
	}



	/**
	 * @return true if in compliance; false if not
	 */
	public boolean isInCompliance() {
		return inCompliance;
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
	
	
}
