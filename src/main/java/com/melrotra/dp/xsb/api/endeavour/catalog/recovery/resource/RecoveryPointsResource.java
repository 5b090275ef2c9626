/*
 * Carries a list of recovery points, typed only as Object, along with whatever BaseResourceSupport
 * supplies.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class RecoveryPointsResource extends BaseResourceSupport  {

	private List<Object> recoveryPoints;

	/**
	 * @return the recoveryPoints
	 */
	public List<Object> getRecoveryPoints() {
		return recoveryPoints;
	}

	/**
	 * @param recoveryPoints the recoveryPoints to set
	 */
	public void setRecoveryPoints(List<Object> recoveryPoints) {
		// Stores the given list reference as it is, so a null list stays null.
		this.recoveryPoints = recoveryPoints;
	}

}
