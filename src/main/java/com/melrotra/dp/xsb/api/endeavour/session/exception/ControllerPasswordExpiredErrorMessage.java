/*
 * Extends ControllerErrorMessage with a string-to-string metadata map carried beside the inherited
 * fields. The map starts empty, and setMinPasswordLength adds one entry to it.
 */
package com.melrotra.dp.xsb.api.endeavour.session.exception;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;

import java.util.HashMap;
import java.util.Map;

public class ControllerPasswordExpiredErrorMessage extends ControllerErrorMessage {
	private Map<String,String> metadata = new HashMap<String,String>();
	
	public ControllerPasswordExpiredErrorMessage() {
		// Empty
	}
	
	public ControllerPasswordExpiredErrorMessage(String id, String description, String title, String key, String log) {
		super(id, description, title, key, log);
	}
	
	public ControllerPasswordExpiredErrorMessage(ControllerErrorMessage controllerErrorMessage) {
		super(controllerErrorMessage);
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}
	
	/**
	 * Writes into whatever map is current, so the number goes into a map given earlier to
	 * setMetadata. Replacing the map afterwards drops the entry, and a null map makes this call
	 * throw. For example, 8 is stored as "8" under minPasswordLength.
	 */
	public void setMinPasswordLength(int min) {
		metadata.put("minPasswordLength", Integer.toString(min));
	}
}
