package com.melrotra.dp.xsb.serviceprovider.recovery.common;

/**
 * An object a recovery job keeps in its job session between runs: it drops what cannot be saved
 * after a run and rebuilds it when the job resumes.
 */
public interface RecoveryContextPersistentObject {

	void afterExecution();

	void resumeExecution();
}
