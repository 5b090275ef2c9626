package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.messages;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages {

	/**
	 * Message Id Enum
	 */
	
	RECOVERY_CATALOG("recovery"),ESXHOST("esxhost"),VM("vm"),ESX_LUN("esxlun"),DATASTORE("datastore"),VDISK("vdisk"),VSNAPSHOT("vsnapshot"),DATACENTER("datacenter"),
	VAPP("vapp"),FOLDER("folder"),RECOVERY_POINT("recoverypoint"),VSPHERE("vsphere");
			
	
	private String id;
	
	private Messages(String id){
		this.id = id;
	}
	
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns Messages enum values
	 * 
	 * @param key messageId
	 * @return Messages enum
	 */
	public static Messages getMessageEnum(final String key) {
		// Linear scan over all constants, matched case-sensitively on the id. A null or unknown
		// key returns null.
		List<Messages> list = Arrays.asList(Messages.values());
		for (Messages message : list) {
			if (message.getId().equals(key))
				return message;
		}
		return null;
	}
	
	/**
	 * Returns the message (Resource Bundle message in context of {@code Locale locale} ) for given {@code String key}
	 * @param key Message Id
	 * @param locale Locale in which message string is to be returned (eg en_US, fr etc)
	 * @param messageSource message Source
	 * @return message string from message resource bundle
	 */
	public static String getMessage(final String key, final Locale locale, EnumMessageSource messageSource) {
		
			// An unmatched key, including null, comes back unchanged. messageSource is consulted
			// only on a match, so it may be null for unknown keys.
			String val=key;//If no message entry found for supplied key, it will return the value of key
			Messages msg=getMessageEnum(key);
			if(null!=msg){
				val=messageSource.getMessage(locale, msg);
			}
			return val;
	 
	}
	
	
}
