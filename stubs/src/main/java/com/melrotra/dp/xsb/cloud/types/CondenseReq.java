package com.melrotra.dp.xsb.cloud.types;

/**
 * Stands in for the cloud provider library's condense request, which does not ship with this back end: the
 * volume, the prefix of the snapshots it condenses, and how many or how old ones it keeps.
 */
public class CondenseReq {

	private String volume;
	private String prefix;
	private int numInstances;
	private int ageInDays;

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setNumInstances(int numInstances) {
		this.numInstances = numInstances;
	}

	public void setAgeInDays(int ageInDays) {
		this.ageInDays = ageInDays;
	}
}
