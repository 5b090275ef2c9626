package com.melrotra.dp.xsb.netappprovider.type;

public class NetappSnapmirrorVolumeStatus {

	private Boolean isSource;

	public void setIsSource(Boolean isSource) {
		this.isSource = isSource;
	}

	private Boolean isDestination;

	public void setIsDestination(Boolean isDestination) {
		this.isDestination = isDestination;
	}

	private Boolean isTransferInProgress;

	public void setIsTransferInProgress(Boolean isTransferInProgress) {
		this.isTransferInProgress = isTransferInProgress;
	}

	private Boolean isTransferBroken;

	public void setIsTransferBroken(Boolean isTransferBroken) {
		this.isTransferBroken = isTransferBroken;
	}
}
