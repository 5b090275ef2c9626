/*
 * Holds the state of one RAID group: checksum style, member disks, name, cache-tier flag, and the
 * parity-recompute and reconstruction flags with their percentages. Every field is a wrapper type
 * or array left null until its setter runs, so callers must handle null for any property that was
 * not filled. toString dumps every field by reflection, nulls included.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RaidGroupInfo {
	
	private String checksumStyle;
	private String[] disks;
	private Boolean isCacheTier;
	private Boolean isRecomputingParity;
	private Boolean isReconstructing;
	private String name;
	private Integer recompParityPercentage;
	private Integer reconstPercentage;

	public String getChecksumStyle() {
		return checksumStyle;
	}
	public void setChecksumStyle(String checksumStyle) {
		this.checksumStyle = checksumStyle;
	}
	/**
	 * Returns the stored array itself, so a caller's changes to its elements show up in this
	 * object.
	 */
	public String[] getDisks() {
		return disks;
	}
	public void setDisks(String[] disks) {
		this.disks = disks;
	}
	/**
	 * Returns a Boolean that is null until set; unboxing it directly in a condition would then
	 * throw a NullPointerException.
	 */
	public Boolean isRecomputingParity() {
		return isRecomputingParity;
	}
	public void setIsRecomputingParity(Boolean isRecomputingParity) {
		this.isRecomputingParity = isRecomputingParity;
	}
	public Boolean isReconstructing() {
		return isReconstructing;
	}
	public void setIsReconstructing(Boolean isReconstructing) {
		this.isReconstructing = isReconstructing;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getRecomputingParityPercentage() {
		return recompParityPercentage;
	}
	public void setRecomputingParityPercentage(Integer recompParityPercentage) {
		this.recompParityPercentage = recompParityPercentage;
	}
	public Integer getReconstructionPercentage() {
		return reconstPercentage;
	}
	public void setReconstructionPercentage(Integer percent) {
		this.reconstPercentage = percent;
	}
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
	public Boolean IsCacheTier() {
		return this.isCacheTier;
	}
	public void setIsCacheTier(Boolean isCacheTier) {
		this.isCacheTier = isCacheTier;		
	}
}
