/*
 * Describes one action a user can take on a job, as a bean Jackson can fill from JSON while
 * ignoring unknown keys. Equality and hashing use the name alone. Each action carries a type from
 * the nested enum and an optional parameter map. Its translation key falls back in order: the
 * explicit title key, then a key built from the name, then the type's key. The custom-URL checks
 * read one reserved entry of the parameter map.
 */
package com.melrotra.dp.xsb.job;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.commons.translation.Translatable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JobAction implements Translatable 
{
	private static final String API_RESOURCES_PREFIX = "API_RESOURCES_";
	public static final String CUSTOM_ACTION_URL = "CUSTOM_ACTION_URL";
	/**
	 * Both enums build keys the same way, so JobActionType.START and CommonTitles.START each yield
	 * API_RESOURCES_ACTION_START.
	 */
	public enum JobActionType implements Translatable
	{
		START,
		STOP,
		RESUME,
		CUSTOM,
		CANCEL;
		
		public String getTranslationKey() {
			return API_RESOURCES_PREFIX + "ACTION_" + this.name();
		}
	}
	
	public enum CommonTitles implements Translatable
	{
		START,
		CANCEL;
		
		public String getTranslationKey() {
			return API_RESOURCES_PREFIX + "ACTION_" + this.name();
		}
	}
	
	
	private String name;
	private String titleTranslationKey;
	private JobActionType actionType;
	private Map<String, Object> parameters; 
	private String schemaURL;
	private String warnMessage;
	private String warnType;
	
	
	public String getName()
	{
		return name;
	}
	
	
	public void setName(String name)
	{
		this.name = name;
	}

	
	public JobActionType getActionType() {
		return actionType;
	}
	
	
	public void setActionType(JobActionType actionType) {
		this.actionType = actionType;
	}
	
	
	public Map<String, Object> getParameters() {
		return parameters;
	}
	
	
	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
	
	
	/**
	 * Creates the map on first use. A map created here is a ConcurrentHashMap, which throws
	 * NullPointerException for a null key or value. A map passed to setParameters keeps its own
	 * rules.
	 */
	public void addParameter(String key, Object value)
	{
		if (parameters==null)
		{
			parameters = new ConcurrentHashMap<>();
		}
		
		parameters.put(key, value);
	}
	
	
	public String getSchemaURL() {
		return schemaURL;
	}

	
	public void setSchemaURL(String schemaURL) {
		this.schemaURL = schemaURL;
	}
	
	
	/**
	 * Equality ignores every field but name, so two actions with the same name but different types
	 * or parameters are equal, and two null names are equal.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if ((obj != null) && (obj instanceof JobAction ))
		{
            return (null==name) ? (((JobAction) obj).getName()==null) : name.equals(((JobAction) obj).getName());
		}
		else
		{
			return false;
		}
	}
	
	
	@Override
	public int hashCode() 
	{
		// A null name hashes to 0, which matches equals treating all null names as equal.
		return (null==name) ? 0 : name.hashCode();
	}
	

	public String getTitleTranslationKey() {
		return titleTranslationKey;
	}


	public void setTitleTranslationKey(String titleTranslationKey) {
		this.titleTranslationKey = titleTranslationKey;
	}
	
	/**
	 * Stores only the key of the given object. Passing null clears it, which makes
	 * getTranslationKey fall back to the name.
	 */
	public void setTitle(Translatable title) {
		String key;
		if (title == null)
		{
			key = null;
		}
		else
		{
			key = title.getTranslationKey();
		}
		this.setTitleTranslationKey(key);
	}
	
	/** Checks if parameters is not empty and then if has CUSTOM_ACTION_URL key present
	 */
	public boolean isCustomURLPresent() {
		// True when the key exists, even if it maps to null.
		if (parameters != null && !parameters.isEmpty()) {
			return parameters.containsKey(CUSTOM_ACTION_URL);
		}
		else {
			return false;
		}
	}
	
	/** Checks whether the custom URL parameter contains localhost
	 */
	public boolean isCustomLocalHostURL() {
		if (isCustomURLPresent()) {
			String customUrl = (String) parameters.get(CUSTOM_ACTION_URL);
			return (customUrl.indexOf("localhost") != -1);
		}
		else {
			return false;
		}
	}

	/** The text shown before the action runs, and its kind (confirm or info). */
	public String getWarnMessage() {
		return warnMessage;
	}


	public void setwarnMessage(String warnMessage) {
		this.warnMessage = warnMessage;
	}


	public String getWarnType() {
		return warnType;
	}


	public void setwarnType(String warnType) {
		this.warnType = warnType;
	}

	@Override
	public String getTranslationKey() {
		// For name "backup" with no title key, the result is JOBACTION_TITLE_BACKUP. The type's
		// key is used only when both the title key and the name are null.
		if (titleTranslationKey != null)
			return titleTranslationKey;
		else if (name != null)
			return "JOBACTION_TITLE_" + name.toUpperCase();
		else 
			return actionType.getTranslationKey();
	}
}
