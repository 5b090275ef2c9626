package com.melrotra.dp.xsb.commons.events.listener;

import com.melrotra.dp.xsb.commons.events.XSBEvent;

/**
 * Generic interface for XSB event listener
 * 
 */
public interface XSBEventListener {
	/**
	 * Any XSBEvent is passed here, not only file storage events, whatever the parameter is called.
	 */
	public void OnMessage(XSBEvent fileStorageStatusEvent);
}
