/*
 * Reports the progress of a clone split as plain properties. Nothing here validates or computes
 * them, so inodePercentageComplete is stored as given and is not checked against inodesProcessed
 * and inodesTotal.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappVolumeCloneSplitDetailInfo {

	/**
	 * Boxed Integer fields stay null until set, so an absent count can be told apart from zero.
	 */
	private Integer blocksScanned;
	private Integer blocksUpdated;
	/**
	 * No range is enforced, so values outside 0 to 100 are kept as set.
	 */
	private Integer inodePercentageComplete;
	private Integer inodesProcessed;
	private Integer inodesTotal;
	private String name;
	
	public Integer getBlocksScanned() {
		return blocksScanned;
	}

	public void setBlocksScanned(Integer blocksScanned) {
		this.blocksScanned = blocksScanned;
	}

	public Integer getBlocksUpdated() {
		return blocksUpdated;
	}

	public void setBlocksUpdated(Integer blocksUpdated) {
		this.blocksUpdated = blocksUpdated;
	}

	public Integer getInodePercentageComplete() {
		return inodePercentageComplete;
	}

	public void setInodePercentageComplete(Integer inodePercentageComplete) {
		this.inodePercentageComplete = inodePercentageComplete;
	}

	public Integer getInodesProcessed() {
		return inodesProcessed;
	}

	public void setInodesProcessed(Integer inodesProcessed) {
		this.inodesProcessed = inodesProcessed;
	}

	public Integer getInodesTotal() {
		return inodesTotal;
	}

	public void setInodesTotal(Integer inodesTotal) {
		this.inodesTotal = inodesTotal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
