/*
 * Holds iSCSI option values as a plain bean; unlike the other types here it does not extend
 * DTOProviderBase, so it inherits only Object's members.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

public class NetappIScsiOption {

	private String iScsiEnable;
	@ECSchemaProperty(promptText = "iSNS receive")
	private Integer isnsRev;

	private String maxConnectionsPerSession;

	private String maxErrorRecoveryLevel;

	public String getiScsiEnable() {
		return iScsiEnable;
	}

	public void setiScsiEnable(String iScsiEnable) {
		this.iScsiEnable = iScsiEnable;
	}

	public Integer getIsnsRev() {
			return isnsRev;
	}

	public void setIsnsRev(Integer isnsRev) {
		this.isnsRev = isnsRev;
	}

	public String getMaxConnectionsPerSession() {
		return maxConnectionsPerSession;
	}

	public void setMaxConnectionsPerSession(String maxConnectionsPerSession) {
		this.maxConnectionsPerSession = maxConnectionsPerSession;
	}

	public String getMaxErrorRecoveryLevel() {
		return maxErrorRecoveryLevel;
	}

	public void setMaxErrorRecoveryLevel(String maxErrorRecoveryLevel) {
		this.maxErrorRecoveryLevel = maxErrorRecoveryLevel;
	}

}
