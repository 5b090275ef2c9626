package com.melrotra.dp.xsb.commons.events.listener;

/**
 * This is the listener interface for file storage monitor
 * Events will be broadcasted to the implementation of this interface
 * 
 */
public interface FileStorageStatusEventListener extends XSBEventListener {
	/**
	 * The key is the fully qualified interface name followed by ".name".
	 */
	public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.commons.events.listener.FileStorageStatusEventListener.name";
}
