/*
 * Plain holder for four synchronization settings of a snapmirror relationship, with no XML
 * binding. Only the sync mode carries schema prompt metadata.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

public class NetappSnapmirrorSyncSchedule {
	// Operations throttle
	private String opsThrottle;

	private String snapmirrorError;

	@ECSchemaProperty(promptText = "Syncronization Mode")
	private String syncMode;

	/**
	 * Boxed Integer, so an unset frequency stays null instead of reading as zero.
	 */
	private Integer visibilityFrequency;

	public String getOpsThrottle() {
		return opsThrottle;
	}

	public void setOpsThrottle(String opsThrottle) {
		this.opsThrottle = opsThrottle;
	}

	public String getSnapmirrorError() {
		return snapmirrorError;
	}

	public void setSnapmirrorError(String snapmirrorError) {
		this.snapmirrorError = snapmirrorError;
	}

	public String getSyncMode() {
		return syncMode;
	}

	public void setSyncMode(String syncMode) {
		this.syncMode = syncMode;
	}

	public Integer getVisibilityFrequency() {
		return visibilityFrequency;
	}

	public void setVisibilityFrequency(Integer visibilityFrequency) {
		this.visibilityFrequency = visibilityFrequency;
	}


}
