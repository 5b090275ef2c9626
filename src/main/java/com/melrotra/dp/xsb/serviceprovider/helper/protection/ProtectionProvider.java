package com.melrotra.dp.xsb.serviceprovider.helper.protection;

/**
 * Instances come from ProtectionProviderFactory, which chooses an implementation by ProviderType.
 */
public interface ProtectionProvider {

	/**
	 * Back up the protected volumes.
	 * 
	 * @param backupCtx backup related context and configuration info.
	 * @return protected volumes in ProtectedVolumes.
	 * 
	 */
	public ProtectedVolumes backup(BackupCtx backupCtx);

	/**
	 * Restore from a snapshot.
	 * 
	 * @param restoreCtx restore related context and configuration info.
	 */
	public void restore(RestoreCtx restoreCtx);

}
