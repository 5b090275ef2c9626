package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a FlashCopy mapping to create.
 */
public class IBMSVCFlashCopyCreateParam {

	private String name;
	private String targetVolumeId;
	private String consistgrp;
	private String copyrate;
	private String cleanrate;
	private boolean incremental;

	public void setName(String name) {
		this.name = name;
	}

	public void setTargetVolumeId(String targetVolumeId) {
		this.targetVolumeId = targetVolumeId;
	}

	public void setConsistgrp(String consistgrp) {
		this.consistgrp = consistgrp;
	}

	public void setCopyrate(String copyrate) {
		this.copyrate = copyrate;
	}

	public void setCleanrate(String cleanrate) {
		this.cleanrate = cleanrate;
	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}
}
