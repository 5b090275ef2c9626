/*
 * Carries scrub progress for one RAID group, starting from non-null defaults: not suspended,
 * timestamp 0, percentage 0 and an empty group name.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class ScrubDetailInfo {

	private Boolean isSuspended = false;
	private Integer lastScrubTimestamp = 0;
	private Integer percentage = 0;
	private String raidGroup = "";

	public Boolean isSuspended() {
		return isSuspended;
	}
	
	public void setIsSuspended(Boolean isSuspended) {
		this.isSuspended = isSuspended;
	}
	
	public Integer getLastScrubTimestamp() {
		return lastScrubTimestamp;
	}
	
	public void setLastScrubTimestamp(Integer lastScrubTimestamp) {
		this.lastScrubTimestamp = lastScrubTimestamp;
	}
	
	public Integer getPercentage() {
		return percentage;
	}
	
	public void setPercentage(Integer percentage) {
		this.percentage = percentage;
	}
	
	public String getRaidGroup() {
		return raidGroup;
	}
	
	public void setRaidGroup(String raidGroup) {
		// Only this setter guards against null, storing "" instead, so getRaidGroup never returns
		// null; the other setters store null as given.
		this.raidGroup = raidGroup == null ? "" : raidGroup;		
	}
}
