package com.melrotra.dp.xsb.emcvnxprovider.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * One entry of a Unisphere REST API collection; content holds the object's properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonObject {

	private JsonNode content;

	public JsonNode getContent() {
		return content;
	}

	public void setContent(JsonNode content) {
		this.content = content;
	}
}
