/*
 * Builds an association response from a request: the input JSON is parsed, its "links" and
 * "properties" members are lifted into a LinkHash and a properties node, and the named rules are
 * applied to them in three passes. Rule properties are merged in first, then each rule's link
 * templates are expanded against the merged properties, and exclusions are applied last before
 * both members are written back. A provider must be set before processRequest is called, since
 * rule lookup goes through it.
 */
package com.melrotra.dp.xsb.association.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.api.commons.association.AssociationRequest;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.association.Rule;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssociationLinkAssembler extends AssociationResponseBase {

	private static final Logger logger = LoggerFactory.getLogger(AssociationLinkAssembler.class);


	private static final String LINKS = "links";
	private static final String PROPERTIES = "properties";
	
	private AssociationImpl provider;

	public void setProvider(AssociationImpl provider) {
		this.provider = provider;
	}


	public static AssociationRequest getAssociationRequest(String request) {
		return (AssociationRequest) AssociationLinkAssembler.readFromJson(request, AssociationRequest.class);
	}
	
	
	/**
	 * Returns the updated input node, or the serialized input string itself when that string
	 * cannot be parsed as a JSON object.
	 */
	public Object processRequest(AssociationRequest inputRequest) {

		Long lTime = System.currentTimeMillis();
		String inputData = getJSONObjectAsString(inputRequest.getInput());
		ObjectNode jsonObjects = null;
		
		if (inputData == null || inputRequest.getInput() == null) {
			jsonObjects = getMapper().createObjectNode();
		} else {
			try {
				jsonObjects = (ObjectNode) getMapper().readTree(inputData);
			} catch (Exception e) {
				logger.info("links Input data parsing failed", e);
				return inputData;
			}
		}

		List<Rule> ruleList = getRuleList(inputRequest.getRules(), provider);
		LinkHash linkHash = null;

		String jsonData = null;

		// A missing "links" member makes get return null and toString throw; the exception is
		// caught and logged, so the hash then starts empty.
		try {
			jsonData = jsonObjects.get(LINKS).toString();
		} catch (Exception e) {
			logger.info("links Object was not found", e);
		}

		if (jsonData != null) {
			linkHash = new LinkHash(jsonData);
		} else {
			linkHash = new LinkHash();
		}
		
		JsonNode propertiesNode = getJSONObject(jsonObjects, PROPERTIES);
		ObjectNode properties = (propertiesNode == null ? getMapper().createObjectNode()
				: (ObjectNode) propertiesNode);

		// All rules' properties are merged before any link is expanded, so a template in one rule
		// can use a property supplied by another rule.
		for (Rule rule : ruleList) {
			try {
				updateProperties(rule, properties);
			} catch (Exception e) {
				logger.info("links Updating rule failed ", e);
			}
		}

		
		for (Rule rule : ruleList) {
			addToLinkHash( linkHash,rule,properties, inputRequest.getUrlDomain());
		}

		// Exclusions run after link expansion, so an excluded property can still fill a link
		// placeholder before it is removed from the output.
		for (Rule rule : ruleList) {
			processLinkExclusion(linkHash, rule.getExclude());
			processPropertyExclusion(properties, rule.getExclude());
		}

		jsonObjects.set(LINKS, getMapper().convertValue(linkHash, JsonNode.class));
		jsonObjects.set(PROPERTIES, properties);

		logger.info("Processing  Association : " + (System.currentTimeMillis() - lTime));

		return jsonObjects;
	}
	
	/**
	 * Copies each top-level field of the rule's properties onto the target node; an existing key
	 * is replaced, so for the same key a later rule in the list wins over an earlier one.
	 */
	protected void updateProperties(Rule rule , JsonNode properties) throws JsonProcessingException, IOException {
		if (rule == null || rule.getProperties() == null) {
			return;
		}
		
		String ruleProperties = getJSONObjectAsString( rule.getProperties());
		if (ruleProperties != null) {
			JsonNode jsonObjectProperty = getMapper().readTree(ruleProperties);
			Iterator<String> it = jsonObjectProperty.fieldNames();
			while (it.hasNext()) {
				String key = it.next();
				((ObjectNode) properties).put(key, jsonObjectProperty.get(key));
			}
		}
	}
}
