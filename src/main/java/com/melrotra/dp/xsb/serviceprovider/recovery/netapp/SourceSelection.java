/*
 * Holds a source selection read from JSON whose fields sit inside a nested "properties" object;
 * the getters reach into that object, and unknown JSON keys are ignored at each level.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SourceSelection {
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Association {
		@JsonProperty
		private String name;
		@JsonProperty
		private String type;
		@JsonProperty
		private String location;
		
		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}
		public String getLocation() {
			return location;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Properties {
		@JsonProperty
		private String name;
		@JsonProperty
		private String host;
		@JsonProperty
		private String type;
		/**
		 * Starts as an empty list, so getAssociations returns an empty list rather than null when
		 * the JSON has no association key; the getter hands out this same list, not a copy.
		 */
		@JsonProperty
		List<Association> association = new ArrayList<Association>();
		@JsonProperty
		List<String> dataStores = new ArrayList<String>();	
	}
		
	@JsonProperty
	private Properties properties  = new Properties();
	
	public String getName() {
		return properties.name;
	}
	public String getHost() {
		return properties.host;
	}
	public List<Association> getAssociations() {
		return properties.association;
	}
	public String getType() {
		return properties.type;
	}
	
}
