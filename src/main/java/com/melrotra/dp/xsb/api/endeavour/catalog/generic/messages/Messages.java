package com.melrotra.dp.xsb.api.endeavour.catalog.generic.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Enum class for messages
 */
public enum Messages {
	APPLICATION_CATALOG("application"),
	APPLICATIONMS_CATALOG("applicationms"),
	VMWARE_CATALOG("vmware"),
	SYSTEM_CATALOG("system"),
	RECOVERY_CATALOG("recovery"),
	HYPERVISOR_CATALOG("hypervisor"),
	STORAGE_CATALOG("storage");
	
	private String id;
	
	Messages(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	/**
	 * To get a message Enum for a given string
	 * @param value id of the message enum
	 * @return the matching message enum, or null if none matches
	 */
	public static Messages getMessageEnum(String value) {
		List<Messages> list = Arrays.asList(Messages.values());
		for(Messages message : list) {
			// Matching is exact and case-sensitive. A null value matches nothing, because every
			// constant has a non-null id.
			if(message.getId().equals(value)) {
				return message;				
			}
		}
		return null;
	}
	
	/**
	 * To get a message for a given string (wrapper of {@link Messages#getMessageEnum(String)})
	 * @param value string for which the message is to be retrieved
	 * @param locale locale used 
	 * @param messages messagesource used
	 * @return message
	 */
	public static String getMessage(String value, Locale locale, EnumMessageSource messages) {
		// An id with no matching constant is returned unchanged rather than as null, so the caller
		// still has text to show.
		String retVal = value;
		Messages message = Messages.getMessageEnum(value);
		if (null != message)
			retVal = messages.getMessage(locale, message);
		return retVal;		
	}

}
