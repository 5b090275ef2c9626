/*
 * Holder for two policy arrays, snapshot and snapmirror, on a DTOProviderBase record; each setter
 * keeps the caller's array itself rather than a copy, and either list may be null when unset.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

@SuppressWarnings("serial")
public class NetappPolicy extends DTOProviderBase {
	

	private NetappSnapshotPolicy[] snapshotPolicy;
	private NetappSnapmirrorPolicy[] snapmirrorPolicy;
	
	
	public NetappSnapshotPolicy[] getSnapshotPolicy() {
		return snapshotPolicy;
	}
	public void setSnapshotPolicy(
			NetappSnapshotPolicy[] netappSnapshotPolicy) {
		this.snapshotPolicy = netappSnapshotPolicy;
	}
	public NetappSnapmirrorPolicy[] getSnapmirrorPolicy() {
		return snapmirrorPolicy;
	}
	public void setSnapmirrorPolicy(
			NetappSnapmirrorPolicy[] netappSnapmirrorPolicy) {
		this.snapmirrorPolicy = netappSnapmirrorPolicy;
	}

	
}
