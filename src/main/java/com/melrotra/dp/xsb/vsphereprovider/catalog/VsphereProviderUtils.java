/*
 * Static helpers for the vSphere catalog provider. They turn managed entities into "type:id"
 * strings and parent paths, and rewrite percent-encoded catalog query URLs so their sessionId
 * filter becomes "greater than 0" and gains pk filters. They also split pk lists into batches of
 * URLs and parse ids and root paths out of metadata paths such as
 * "vsphere:v1/datacenter:d1/folder:f1". The pk helpers find their insertion point by searching for
 * the encoded "sessionId > 0" clause, so setFilterSessionIdToGreatThanZero has to have run on an
 * href before they are applied to it.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ManagedEntity;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UriComponentsBuilder;

public final class VsphereProviderUtils {

	private static final Logger logger = LoggerFactory.getLogger(VsphereProviderUtils.class);

	private VsphereProviderUtils() {
		
	}

	/**
	 * Maps the entity's morType to a lowercase prefix, e.g. a ResourcePool with id r1 gives
	 * "resourcepool:r1". Any type other than the four listed gets "unknown:" plus an error log
	 * instead of a null result.
	 */
	private static String buildMeInfoString(ManagedEntity me) {
		String infoString = null;
		if (me.getMorType().equals("Folder")) {
			infoString = "folder:" + me.getId();
		} else if (me.getMorType().equals("Datacenter")) {
			infoString = "datacenter:" + me.getId();
		} else if (me.getMorType().equals("VirtualApp")) {
			infoString = "vapp:" + me.getId();
		} else if (me.getMorType().equals("ResourcePool")) {
			infoString = "resourcepool:" + me.getId();
		} else {
			infoString = "unknown:" + me.getId();
			logger.error("Unhandled entity type for " + me.getId());
		}

		return infoString;
	}

	/**
	 * Builds the path by prepending each entry of getParents except the last, each followed by a
	 * slash. For a datacenter entry, the text up to and including the first slash of the path
	 * built so far is dropped first. For ["folder:f2","folder:f1","datacenter:d1","x"] this gives
	 * "folder:f2/", then "folder:f1/folder:f2/", then "datacenter:d1/folder:f2/". A one-entry
	 * array leaves the loop unrun and returns "".
	 */
	public static String getParentPath(VsphereClient vClient, ManagedEntity me) {
		String path = "";
		String[] parents = getParents(vClient, me);
		for (int i = 0; i < parents.length - 1; i++) {
			String pathPrefix = path;
			if (parents[i].startsWith("datacenter:")) {
				pathPrefix = pathPrefix.substring(pathPrefix.indexOf('/') + 1);
			}
			path = parents[i] + "/" + pathPrefix;
		}

		return path;
	}

	/**
	 * Records one info string per visited entity. The loop clears currentMe after its first pass,
	 * so the array holds only the entity's own string, or is empty when me is null.
	 */
	public static String[] getParents(VsphereClient vClient, ManagedEntity me) {
		List<String> meInfoStrings = new ArrayList<String>();

		ManagedEntity currentMe = me;
		while (currentMe != null) {
			String meInfoString = buildMeInfoString(currentMe);
			meInfoStrings.add(meInfoString);
			logger.debug("Parent: " + meInfoString);
			currentMe = null;
		}

		return meInfoStrings.toArray(new String[meInfoStrings.size()]);
	}

	/**
	 * Widens a catalog href so its sessionId filter matches every sessionId above 0, and asks for
	 * descending sessionId order.
	 */
	public static String setFilterSessionIdToGreatThanZero(String href) {
		UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(href);
		//sessionId",   "op":"=","value":1404}]
		String pattern = "sessionId%22,%22op%22:%22%3D%22,%22value%22:\\d*%7D%5D";
		String newStr = "sessionId%22,%22op%22:%22%3E%22,%22value%22:0%7D%5D";
		// Replaces every encoded clause with op "=" and a run of digits (possibly none) by the
		// same clause with op ">" and value 0, keeping the closing brackets in both.
		String line = strReplace(href, pattern, newStr);
		uriBuilder.replaceQuery(line);
		//%5B = '['
		//%5D = ']'
		//%22 = '"'
		//%3A = ':'
		//%2C = ','
		line = line + "&sort=%5B%7B%22property%22%3A%22sessionId%22%2C%22direction%22%3A%22DESC%22%7D%5D";
		// The returned string is the rewritten text with the encoded sort on sessionId DESC
		// appended as an extra query parameter.
		return line;
	}

	/**
	 * Narrows an href already rewritten to sessionId > 0 down to one pk. It sets pageSize to 1 and
	 * inserts an encoded pk equality object, led by an encoded comma, right after the last
	 * sessionId > 0 clause, so it becomes the next element of the filter array. The pk is
	 * URL-encoded through StringUtils first.
	 */
	public static String getUrlWithPk(String href, String pk) {
		//"filter=%5B%7B%22property%22%3A%22sessionId",%22op%22:%22%3E%22,%22value%22:0%7D
		String sessionIdGreateZero = "sessionId%22,%22op%22:%22%3E%22,%22value%22:0%7D";
		String propertyPk = "%2C%7B%22property%22%3A%22pk%22%2C%22op%22%3A%22%3D%22%2C%22value%22%3A%22"
				+ StringUtils.encodeURL(pk) + "%22%7D";
		//When adding a pk, set pageSize to 1
		String pattern = "pageSize=\\d*&";
		// Every "pageSize=<digits>&" is replaced, so a pageSize that is the last query parameter,
		// with no trailing "&", is left as it was.
		String newStr = "pageSize=1&";
		String line = strReplace(href, pattern, newStr);
		// The offset is taken from line, after the pageSize rewrite.
		line = new StringBuffer(line).insert(line.lastIndexOf(sessionIdGreateZero) + sessionIdGreateZero.length(), propertyPk).toString();
		return line;
	}

	/**
	 * Builds one URL per pk, in input order, each built independently from the same href by
	 * getUrlWithPk; an empty pks array gives an empty array.
	 */
	public static String[] getUrlsWithSinglePk(String href, String[] pks) {
		List<String> urls = new ArrayList<String>();
		for(String pk : pks) {
			urls.add(getUrlWithPk(href, pk));
		}
		return urls.toArray(new String[0]);
	}

	/**
	 * Like getUrlWithPk, but inserts a single pk "IN" filter whose value is the URL-encoded JSON
	 * array from createPkQueryParameter, and leaves pageSize unchanged.
	 */
	public static String getUrlWithPks(String href, String[] pks) {
		//%5B = '['
		//%5D = ']'
		//%22 = '"'
		//%3A = ':'
		//%2C = ','
		//%3E = '>'
		String sessionIdGreateZero = "sessionId%22,%22op%22:%22%3E%22,%22value%22:0%7D";
		String propertyPk = "%2C%7B%22property%22%3A%22pk%22%2C%22op%22%3A%22IN%22%2C%22value%22%3A"
				+ StringUtils.encodeURL(createPkQueryParameter(pks)) + "%7D";
		String line = href;
		// The offset is taken from href, which still equals line at this point.
		line = new StringBuffer(line).insert(href.lastIndexOf(sessionIdGreateZero) + sessionIdGreateZero.length(), propertyPk).toString();
		return line;
	}

	/**
	 * Splits the pks into batches whose combined pk length reaches 500 characters and
	 * builds one URL with a pk filter per batch.
	 * 
	 * @param href url containing the sessionId filter
	 * @param pks pks array containing the pk values.
	 */
	public static String[] getUrlsWithPks(String href, String[] pks) {
		List<String> urls = new ArrayList<String>();

		int length = 0;
		List<String> pkInteral = new ArrayList<String>();
		// Example: four pks of 200 characters each. The running length reaches 600 at the third
		// pk, which flushes a URL holding three pks, and the fourth goes into the final URL.
		for (String pk : pks) {
			length = length + pk.length();
			pkInteral.add(pk);
			if (length >= 500) {
				urls.add(getUrlWithPks(href, pkInteral.toArray(new String[0])));
				length = 0;
				pkInteral.clear();
			}
		}
		// This call runs even when the batch is empty, so an empty pks array, or one whose last pk
		// just triggered a flush, still yields a URL whose IN list is [].
		urls.add(getUrlWithPks(href, pkInteral.toArray(new String[0])));
		return urls.toArray(new String[0]);
	}

	/**
	 * Creates a filter parameter
	 * 
	 * @param pks list of ids
	 * @return returns string of parameter
	 */
	private static String createPkQueryParameter(final String[] pks) {
		// Quotes each id and joins them with commas inside brackets, e.g. {"a","b"} gives
		// ["a","b"] and an empty array gives [].
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		StringBuilder sbIds = new StringBuilder();
		for (String id : pks) {
			if (sbIds.length() > 0) {
				sbIds.append(",");
			}
			sbIds.append("\"");
			sbIds.append(id);
			sbIds.append("\"");
		}
		sb.append(sbIds);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Replaces every match of regex, and input with no match comes back unchanged. The replacement
	 * goes through Matcher.appendReplacement, so "$" and "\" in it are read as group references
	 * and escapes, not as literal text.
	 */
	public static String strReplace(String input, String regex, String replacement) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		StringBuffer sb = new StringBuffer();
		for (boolean found = matcher.find(); found; found = matcher.find()) {
			matcher.appendReplacement(sb, replacement);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Converts through a new Jackson ObjectMapper on each call, using Jackson's default bean
	 * mapping. The anonymous TypeReference subclass keeps the Map<String, Object> target type
	 * available at runtime.
	 */
	public static <T> Map<String, Object> convertObjectToMap(T object) {
		return new ObjectMapper().convertValue(object, new TypeReference<Map<String, Object>>() {
			/* Empty */
		});
	}

	/**
	 * Drops the first "vsphere:<id>/" segment and ensures a trailing slash, e.g.
	 * "vsphere:v1/datacenter:d1/folder:f1" gives "datacenter:d1/folder:f1/". A path without that
	 * segment only gains the slash, and null gives null.
	 */
	public static String getPathToRootFromMetadataPath(final String metadataPath) {

		String pathToRoot = null;
		if (metadataPath != null) {
			pathToRoot = metadataPath.replaceFirst("vsphere:([^/?]+)/", "");
			if (!pathToRoot.endsWith("/")) {
				pathToRoot = pathToRoot + "/";
			}
		}

		return pathToRoot;
	}

	/**
	 * Takes the text after the first "datacenter:" up to the next slash or the end, e.g.
	 * "vsphere:v1/datacenter:d1/folder:f1" gives "d1". Returns null when the path is null or has
	 * no datacenter segment.
	 */
	public static String getDatacenterIdFromMetadataPath(final String metadataPath) {
		String datacenterId = null;
		if (metadataPath != null && metadataPath.contains("datacenter:")) {
			datacenterId = metadataPath.substring(metadataPath.indexOf("datacenter:"));
			if (datacenterId.contains("/")) {
				datacenterId = datacenterId.substring(datacenterId.indexOf(":") + 1, datacenterId.indexOf("/"));
			} else {
				datacenterId = datacenterId.substring(datacenterId.indexOf(":") + 1);
			}
		}

		return datacenterId;
	}

	/**
	 * Parses the "vsphere:" segment the same way as the datacenter variant, so the example path
	 * gives "v1".
	 */
	public static String getVsphereIdFromMetadataPath(final String metadataPath) {
		String vsphereId = null;
		if (metadataPath != null && metadataPath.contains("vsphere:")) {
			vsphereId = metadataPath.substring(metadataPath.indexOf("vsphere:"));
			if (vsphereId.contains("/")) {
				vsphereId = vsphereId.substring(vsphereId.indexOf(":") + 1, vsphereId.indexOf("/"));
			} else {
				vsphereId = vsphereId.substring(vsphereId.indexOf(":") + 1);
			}
		}

		return vsphereId;
	}

	/**
	 * An object counts as protected only when properties.protectionInfo is present and holds a
	 * non-null recoveryPoint; any other shape returns false.
	 */
	public static boolean isSuccessfullyProtected(ObjectWithLink obj) {
		if (obj.getProperties() != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> protectionInfo = (Map<String, Object>)obj.getProperties().get("protectionInfo");
			if (protectionInfo != null && protectionInfo.get("recoveryPoint") != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * JSON counterpart of the check above. Jackson's path never returns null, so the first test
	 * always passes and the decision rests on get("protectionInfo"). A recoveryPoint that is
	 * missing or JSON null yields false.
	 */
	public static boolean isSuccessfullyProtected(JsonNode node) {
		JsonNode propertiesNode = null;
		if (node.path("properties") != null &&
			node.path("properties").get("protectionInfo") != null) {
				propertiesNode = node.path("properties");
				JsonNode protectionInfo = propertiesNode.path("protectionInfo");
				JsonNode recoveryPointNode = protectionInfo.get("recoveryPoint");
				if (recoveryPointNode != null && !recoveryPointNode.isNull()) {
					return true;
				}
		}
		return false;
	}
}
