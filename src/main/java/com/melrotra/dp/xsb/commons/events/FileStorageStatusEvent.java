package com.melrotra.dp.xsb.commons.events;

/**
 *this is an event object for the File/NFS storage system status
 */
public interface FileStorageStatusEvent extends XSBEvent {
	 
	/**
	 * A new FileStorageStatusEventImpl reports UNAVAILABLE until another status is set.
	 */
	public enum FileSystemStatus { UNAVAILABLE, NORMAL, WARNING, ERROR}

	/* Get current status of the storage*/
	public FileSystemStatus getStatus();
	
	/* Get total size of the storage */
	public Long getTotalSize();

	/* Get current usage size of the storage */
	public Long getUsedSize();

	/* Get current available size of the storage */
	public Long getAvailableSize();
	
	/* Get current percent of storage used */
	public Float getPercentUsed();
}
