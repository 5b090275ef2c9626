/*
 * Mutable holder that groups the destination storage system, LUN and snapshot of a replication,
 * and is the type passed to EMCVNXReplicationProgressUpdate.replicationCompleted. The constructor
 * fills all three fields, and a setter can replace each one afterwards.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshot;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSystemInfo;

public class EMCVNXReplicationDestinationInfo {

	private EMCVNXSystemInfo destSystemInfo;
	private EMCVNXLun destLun;
	private EMCVNXSnapshot destSnapShot;

	/**
	 * Stores the given references as they are, with no null checks or copies, so later changes to
	 * those objects show through the getters.
	 */
	public EMCVNXReplicationDestinationInfo(EMCVNXSystemInfo destSystemInfo, EMCVNXLun destLun, EMCVNXSnapshot destSnapshot) {
		this.destSystemInfo=destSystemInfo;
		this.destLun=destLun;
		this.destSnapShot=destSnapshot;
	}

	public EMCVNXSystemInfo getDestSystemInfo() {
		return destSystemInfo;
	}

	public void setDestSystemInfo(EMCVNXSystemInfo destSystemInfo) {
		this.destSystemInfo = destSystemInfo;
	}

	public EMCVNXLun getDestLun() {
		return destLun;
	}

	public void setDestLun(EMCVNXLun destLun) {
		this.destLun = destLun;
	}

	public EMCVNXSnapshot getDestSnapShot() {
		return destSnapShot;
	}

	public void setDestSnapShot(EMCVNXSnapshot destSnapShot) {
		this.destSnapShot = destSnapShot;
	}

}
