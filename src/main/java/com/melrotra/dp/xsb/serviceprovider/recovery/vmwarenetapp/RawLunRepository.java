/*
 * Declares RawLun storage: fetch one by URI, fetch all matching storage, volume and LUN ids, list
 * all, add and remove.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.Collection;

public interface RawLunRepository
{
	public RawLun getRawLun(String Uri);
	public Collection<RawLun> getRawLunById(String storageId, String volumeId, String lunId);
	public Collection<RawLun> getRawLuns();
	public RawLun addRawLun(RawLun rawLun);
	public void removeRawLun(RawLun rawLun);
}
