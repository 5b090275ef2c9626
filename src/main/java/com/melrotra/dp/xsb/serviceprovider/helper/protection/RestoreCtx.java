package com.melrotra.dp.xsb.serviceprovider.helper.protection;

/**
 * Restore-specific protection context, contains the parameters needed to restore from a snapshot
 * 
 */
public class RestoreCtx extends ProtectionCtx {
	public enum RestoreType {
		VM, DATASTORE
	}

	/**
	 * Null until set; the setter stores any value as given.
	 */
	private String snapshotName;
	/**
	 * Defaults to VM, so a context whose type is never set restores a VM.
	 */
	private RestoreType restoreType = RestoreType.VM;

	/**
	 * The name of the snapshot that will be used for the restore
	 */
	public String getSnapshotName() {
		return snapshotName;
	}

	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}

	public RestoreType getRestoreType() {
		return restoreType;
	}

	public void setRestoreType(RestoreType restoreType) {
		this.restoreType = restoreType;
	}
}
