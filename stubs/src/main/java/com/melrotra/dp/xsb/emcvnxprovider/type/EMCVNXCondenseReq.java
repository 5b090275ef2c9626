package com.melrotra.dp.xsb.emcvnxprovider.type;

import java.util.List;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: what a condense keeps: snapshots named by the prefixes, by count and by
 * age.
 */
public class EMCVNXCondenseReq {

	private int ageInDays;
	private int numInstances;
	private List<String> snapshotPrefixes;

	public int getAgeInDays() {
		return ageInDays;
	}

	public void setAgeInDays(int ageInDays) {
		this.ageInDays = ageInDays;
	}

	public int getNumInstances() {
		return numInstances;
	}

	public void setNumInstances(int numInstances) {
		this.numInstances = numInstances;
	}

	public List<String> getSnapshotPrefixes() {
		return snapshotPrefixes;
	}

	public void setSnapshotPrefixes(List<String> snapshotPrefixes) {
		this.snapshotPrefixes = snapshotPrefixes;
	}
}
