package com.melrotra.dp.xsb.commons.events;

/**
 * Interface for XSB Event
 */
 
public interface XSBEvent {
	//Returns the name of file storage, for instance /mnt/xsb_store
	public String getName();
	//Returns Monitor type, for instance FILE_STORAGE_STATUS
	public String getType();
	
	/**
	 * Implementations may return null, as the file storage event does.
	 */
	public Object getEvent();
	
}
