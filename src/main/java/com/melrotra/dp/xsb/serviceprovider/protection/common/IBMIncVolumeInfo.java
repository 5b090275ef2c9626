/*
 * Holds one volume's incremental snapshot data: the IBMSVCVolume, a fresh-creation flag, a
 * consistency group id and a snapshot id. Only the group id has no setter. The fields are
 * package-private, so same-package code can also read and write them directly.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;

/**
 * This class contains incremental related information of a volume
 *
 */
public class IBMIncVolumeInfo {

	IBMSVCVolume incVolume;
	/**
	 * The false default matters only as a declaration, because the constructor always overwrites
	 * it from isFresh.
	 */
	boolean isFreshlyCreated = false;
	String incConsistGrpId;
	String incSnapsshotId;
	public boolean isFreshlyCreated() {
		return isFreshlyCreated;
	}
	public void setFreshlyCreated(boolean isFreshlyCreated) {
		this.isFreshlyCreated = isFreshlyCreated;
	}
	public IBMIncVolumeInfo(IBMSVCVolume volume,boolean isFresh,String incFcCgId, String incSnapsshotId){
		this.incVolume = volume;
		this.isFreshlyCreated = isFresh;
		this.incConsistGrpId = incFcCgId;
		this.incSnapsshotId = incSnapsshotId;
	}
	public IBMSVCVolume getIncVolume() {
		return incVolume;
	}
	public void setIncVolume(IBMSVCVolume incVolume) {
		this.incVolume = incVolume;
	}
	public String getIncConsistGrpId() {
		return incConsistGrpId;
	}

	public String getIncSnapsshotId() {
		return incSnapsshotId;
	}
	public void setIncSnapsshotId(String incSnapsshotId) {
		this.incSnapsshotId = incSnapsshotId;
	}

}
