/*
 * Shared helpers for association responses: rule names are resolved to Rule objects through a
 * provider, link templates with placeholders such as <id> or <item.id> are filled from a
 * properties node, and comma-separated exclusion lists remove links and properties. Placeholder
 * lookup walks dotted paths through nested JSON objects, and a link is dropped when any of its
 * placeholders has no value. Relative results get a server domain prefix unless they already start
 * with an http, https, ftp or file scheme. One ObjectMapper and two compiled patterns are held per
 * instance and shared by the helpers.
 */
package com.melrotra.dp.xsb.association.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.api.commons.association.Exclusion;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.Node;
import com.melrotra.dp.xsb.association.Rule;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssociationResponseBase {


	private static final Logger logger = LoggerFactory.getLogger(AssociationResponseBase.class);

	public ObjectMapper getMapper() {
		return mapper;
	}

	/**
	 * Matches a placeholder of at least two word characters in angle brackets, optionally with
	 * dots, e.g. <id> or <item.id>.
	 */
	private static final String PATTERNTOMATCH = "<([\\w])+\\.*([\\w])+>";
	private static final String URLPATTERNTOMATCH = "^(https?|ftp|file)://";

	private Pattern generalPattern = Pattern.compile(PATTERNTOMATCH);
	private Pattern URLPattern = Pattern.compile(URLPATTERNTOMATCH);

	private ObjectMapper mapper =  new ObjectMapper();

	protected List<Rule> getRuleList(String rules, AssociationImpl provider) {

		String[] result = getParsedString(rules);
		List<Rule> ruleList = new ArrayList<Rule>();

		if (result != null) {
			for (String name : result) {
				Rule rule = getRuleObjectFromName(name, provider);
				if (rule != null) {
					ruleList.add(rule);
				}
			}
		}
		return ruleList;
	}

	/**
	 * Uses only the first node returned for the name filter and reads its properties as a Rule;
	 * returns null when no node is found or the node has no properties.
	 */
	protected Rule getRuleObjectFromName(String ruleName, AssociationImpl provider) {

		// the rule name is quoted so it cannot alter the filter structure
		String filter = "[{\"property\":\"name\",\"op\":\"=\",\"value\":" + JSONUtils.quote(ruleName) + "}]";
		List objectList = provider.get(Association.ASSOCIATIONOBJECT.NODE, filter, null, 0, 1);
		if (objectList != null && objectList.size() > 0) {
			Node nd = (Node) objectList.get(0);
			if (nd.getProperties() != null) {

				return (Rule) AssociationLinkAssembler.readFromJson(
						convertPropertiesToString(nd.getProperties()), Rule.class);
			}
		}
		return null;
	}

	/**
	 * Splits on commas without trimming, so "a, b" yields "a" and " b"; null input gives null.
	 */
	protected String[] getParsedString(String inputStr) {

		String[] result = null;
		if (inputStr != null) {
			result = inputStr.split(",");
		}
		return result;
	}

	/**
	 * A LinkedHashMap is written out as JSON; any other value is converted with toString.
	 */
	protected String convertPropertiesToString(Object properties) {
		if (properties instanceof LinkedHashMap) {
			String result =  "";
			try {
				result = mapper.writeValueAsString(properties);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return result;
		}
		return properties.toString();
	}

	/**
	 * A JSON null member is returned as null so callers treat it like an absent key; a null obj
	 * makes get throw, which is caught and also gives null.
	 */
	protected JsonNode getJSONObject(JsonNode obj, String key) {
		JsonNode result = null;

		try {
			result = obj.get(key);
		} catch (Exception e) {
			logger.info(key + " Object was not found", e);
		}

		if (result instanceof JsonNode && result.isNull()) {
			return null;
		}

		return result;

	}

	protected String getJSONObjectAsString(Object  inputobj) {

		try {
			return mapper.writeValueAsString(inputobj);
		} catch (Exception e) {
			logger.info("Invalid json input for Association ", e);
		}
		return null;
	}

	/**
	 * Each key of the rule's links maps to a template; the expanded href is added under that key
	 * with relation "related", and templates that expand to null or empty are skipped.
	 */
	protected void addToLinkHash(LinkHash inputHash, Rule rule, ObjectNode properties, String urlDomain) {

		if (rule == null || rule.getLinks() == null) {
			return;
		}
		
		String links = getJSONObjectAsString(rule.getLinks());
		if (links != null) {
			JSONObject jsonObjectProperty = JSONObject.fromObject(links);
			Set<String> keys = jsonObjectProperty.keySet();
			for (String key : keys) {
				String newHref = updateLinks(jsonObjectProperty.getString(key), properties, urlDomain);
				if (newHref != null && newHref.length() > 0) {
					inputHash.add(key, LinkUtility.createLink(newHref, "related"));
				}
			}
		}
	}


	/**
	 * Any parse or mapping failure is rethrown as XSBException, so a bad request or bad rule JSON
	 * surfaces to the caller.
	 */
	public static Object readFromJson(String jsonRule, Class classObject) {
		Object result = null;
		try {
			result = new ObjectMapper().readValue(jsonRule, classObject);
		} catch (Exception e) {
			throw new XSBException("Failed to convert json input", e);
		}

		return result;
	}

	protected void processPropertyExclusion(ObjectNode properties, Exclusion exclusion) {

		if (exclusion == null || properties == null || exclusion.getPropertyNames() == null) {
			return;
		}
		
		String[] tokens = getParsedString(exclusion.getPropertyNames());
		if (tokens != null) {
			for (String tok : tokens) {
				if (properties.has(tok))
					(properties).remove(tok);
			}
		}

	}

	protected void processLinkExclusion(LinkHash linkHash, Exclusion exclusion) {

		if (exclusion == null || linkHash == null || exclusion.getLinkNames() == null) {
			return;
		}
		
		String[] tokens = getParsedString(exclusion.getLinkNames());
		if (tokens != null) {
			for (String tok : tokens) {
				if (linkHash.containsKey(tok)) {
					linkHash.remove(tok);
				}
			}
		}

	}

	protected String prefixServerDomain(String url, String serverDomain) {
		
		if(serverDomain == null || url == null || serverDomain.length() == 0) {
			return url;
		}
		
		Matcher matcher = URLPattern.matcher(url);

		if ((matcher.find())) {
			return url;
		} else {
			return serverDomain + url;
		}
	}

	protected String updateLinks(String input, JsonNode properties, String urlDomain) {

		Matcher matcher = generalPattern.matcher(input);
		StringBuffer stringBuffer = new StringBuffer();
		int endIndex = 0;
		boolean validLink = true;

		// Example: "/items/<item.id>/view" with properties {"item":{"id":42}} matches "<item.id>",
		// which resolves to 42 and is written as the JSON text "42"; after the loop the tail
		// "/view" is appended from the end of the last match, giving "/items/42/view".
		while (matcher.find()) {
			endIndex = matcher.end();

			String groupvalue = matcher.group();

			Object obj = getValueFromProperties(groupvalue, properties);

			if (obj != null && !JSONUtils.isNull(obj)) {
				// quoteReplacement stops any $ or \ in the value from being read as a group
				// reference by appendReplacement.
				matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(getJSONObjectAsString(obj)));
			} else {
				// One missing value invalidates the whole link, but the loop keeps going so every
				// missing placeholder gets logged.
				validLink = false;
				logger.info("Skipping link  " + input + " because  property  " + groupvalue
						+ " was not found or is empty");
			}
		}
		if (validLink) {
			stringBuffer.append(input.substring(endIndex));
			return prefixServerDomain(stringBuffer.toString(), urlDomain);
		}
		return null;
	}

	/**
	 * Strips the angle brackets, then treats every dotted part but the last as a nested object to
	 * step into; a missing step gives null, and getJSONObject on null also returns null, so the
	 * final result is null.
	 */
	private Object getValueFromProperties(String inputValue, JsonNode properties) {
		
		String valueToSearch= inputValue.substring(1, inputValue.length() - 1);
		JsonNode temp = properties;
		if ( valueToSearch != null ) {
			
			int i=0;
			String[] parts = valueToSearch.split("\\.");
			for (i=0;i<parts.length -1; i++) {
				temp = getJSONObject( temp, parts[i]);
			}
			
			valueToSearch  = parts[i];

		} 
		return getJSONObject( temp, valueToSearch);
	}

}
