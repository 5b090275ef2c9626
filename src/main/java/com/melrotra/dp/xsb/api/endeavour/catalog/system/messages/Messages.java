package com.melrotra.dp.xsb.api.endeavour.catalog.system.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Enum to uniquely identify the tags to be used in message source.
 *
 */
public enum Messages {
	/** System Catalog **/
	SYSTEM_CATALOG("system"),
	/** Schema **/
	SYSTEM_SCHEMA("schema");
	private String id ;

	private Messages(String id){
		this.id = id;
	}

	/**
	 * @return The id
	 */
	public  String getId(){
		return id;
	}

	/**
	 * @param value The id values
	 * @return the Enum ID
	 */
	public static Messages getMessageEnum(String value) {
		Messages messageEnum = null ;
		List<Messages> list = Arrays.asList(Messages.values());
		for(Messages m : list){
			// Both ids are non-null, so a null value matches nothing and yields null.
			if(m.getId().equals(value)){
				messageEnum = m ;
				break ;
			}
		}
		return messageEnum ;
	}
	
	/**
	 * Returns null for a null value, the value itself when no id matches, and otherwise the text
	 * resolved from the message source for the matching constant.
	 */
	public static String getMessage(String value, Locale locale, EnumMessageSource messages){
		String retVal = null ;
		if(null!=value){
			retVal = value ;
			Messages m = getMessageEnum(value);
			if(null!=m){
				retVal = messages.getMessage(locale, m);
			}
		}
		return retVal ;
	} 
}
