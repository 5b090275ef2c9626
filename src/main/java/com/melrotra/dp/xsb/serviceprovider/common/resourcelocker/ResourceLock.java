package com.melrotra.dp.xsb.serviceprovider.common.resourcelocker;

/**
 * A lock a job holds on a shared resource (a VM, a datastore mount) until it releases it.
 */
public interface ResourceLock {

	void release();
}
