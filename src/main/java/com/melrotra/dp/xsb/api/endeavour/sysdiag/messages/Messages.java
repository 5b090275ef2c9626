package com.melrotra.dp.xsb.api.endeavour.sysdiag.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Each constant maps a lookup id to itself, so a message source can resolve a localized text for
 * that id.
 */
public enum Messages {
	
	FILESYSTEM("filesystem"),
	VOLUME_DATA("/data2"),
	VOLUME_CONFIG("/data"),
	VOLUME_SYSTEM("/");

	private String id;

	private Messages(String id) {
		this.id=id;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Exact, case-sensitive match on the id; returns null when nothing matches, including a null
	 * value.
	 */
	public static Messages getMessageEnum( String value){
		List<Messages> list = Arrays.asList(Messages.values());
		
		for( Messages item : list){
			if( item.getId().equals(value)){
				return item;
			}
		}
		return null;
	}

	/**
	 * this method assumes that you're match up your own id and message;
	 * returns the value itself when no matching message exists
	 */
	public static String getMessage(String value, Locale locale, EnumMessageSource messages) {
		// Falls back to the raw value so callers always get a displayable string.
		String retVal = value;
		Messages message = getMessageEnum(value);
		if( null != message ){
			retVal = messages.getMessage(locale,message);
		}
		return retVal;
	}
}
