/*
 * Carries one storage-status reading as a mutable bean: a producer fills it through the setters,
 * and listeners read it through the FileStorageStatusEvent getters. Until setStatus is called the
 * status reads UNAVAILABLE and the three sizes read 0.
 */
package com.melrotra.dp.xsb.commons.events;

/**
 * This is the implementation for the File/NFS Storage event
 */
public class FileStorageStatusEventImpl implements FileStorageStatusEvent {
    
	private String name;
	private String type;
	private FileSystemStatus status;
	/**
	 * Sizes are kept as primitive longs, so the Long getters box them and never return null; a
	 * size never set reads as 0.
	 */
	long totalSize;
	long usedSize;
	long availableSize;
	/**
	 * percentUsed alone is a nullable Float, so it stays null until set and prints as "null" in
	 * toString.
	 */
	Float percentUsed;
	
	public FileStorageStatusEventImpl() {
		super();
		status = FileSystemStatus.UNAVAILABLE;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getType() {
		return type;
	}
	
	@Override
	public FileSystemStatus getStatus() {
		return status;
	}

	@Override
	public Long getTotalSize() {
		return totalSize;
	}

	@Override
	public Long getAvailableSize() {
		return availableSize;
	}

	@Override
	public Float getPercentUsed() {
		return percentUsed;
	}

	@Override
	public Long getUsedSize() {
		return usedSize;
	}

	@Override
	public Object getEvent() {
		//Should not call this hence returning null.
		return null;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
		
	public void setStatus(FileSystemStatus status) {
		this.status = status;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}

	public void setAvailableSize(long availableSize) {
		this.availableSize = availableSize;
	}

	public void setPercentUsed(Float percentUsed) {
		this.percentUsed = percentUsed;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name+":"+status.toString()+":"+totalSize+":"+usedSize+":"+availableSize+":"+percentUsed;
	}
}
