/*
 * Records a volume's SnapMirror role and transfer state as four independent boxed flags. The flags
 * are not checked against each other, so a volume may be marked both source and destination. Any
 * flag left unset reads as null rather than false.
 */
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

	public Boolean getIsSource() {
		return isSource;
	}

	public Boolean getIsDestination() {
		return isDestination;
	}

	public Boolean getIsTransferInProgress() {
		return isTransferInProgress;
	}

	public Boolean getIsTransferBroken() {
		return isTransferBroken;
	}
}
