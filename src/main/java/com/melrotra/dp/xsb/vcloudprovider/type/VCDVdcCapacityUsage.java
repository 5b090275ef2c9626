/*
 * Holds one capacity's amounts as longs, with their units as text. toVdc builds it with Jackson
 * from maps whose keys match these property names, both for storage and for the cpu and memory of
 * compute capacity.
 */
package com.melrotra.dp.xsb.vcloudprovider.type;

/**
 * One capacity of a virtual data center, in its units.
 */
public class VCDVdcCapacityUsage {

	/**
	 * All four amounts share these units, and nothing here converts between units.
	 */
	private String units;
	private long allocated;
	private long limit;
	private long reserved;
	private long used;

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public long getAllocated() {
		return allocated;
	}

	public void setAllocated(long allocated) {
		this.allocated = allocated;
	}

	public long getLimit() {
		return limit;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public long getReserved() {
		return reserved;
	}

	public void setReserved(long reserved) {
		this.reserved = reserved;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}
}
