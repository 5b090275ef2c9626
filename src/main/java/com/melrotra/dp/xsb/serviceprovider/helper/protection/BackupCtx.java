package com.melrotra.dp.xsb.serviceprovider.helper.protection;

/**
 * Backup-specific protection context, contains all the parameters needed for snapshot creation
 * 
 */
public class BackupCtx extends ProtectionCtx {

	/**
	 * No range check is done here; the value stays zero until set.
	 */
	private int retention;

	/**
	 * Get the snapshot retention value.
	 */
	public int getRetention() {
		return retention;
	}

	public void setRetention(int retention) {
		this.retention = retention;
	}
}
