package com.melrotra.dp.xsb.netappprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogAttribute;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;

/**
 * REST client for the NetApp objects of the catalog API, at the paths a NetappCatalogAttribute
 * names. Lists come back as the catalog answers them ("children" with their properties and links),
 * read into the caller's wrapper class.
 */
public class NetappCatalogRestClient extends RestClient {

	private static final ObjectMapper mapper = new ObjectMapper();

	public <W> W getObjectsWithFilter(String clientSessionId, NetappCatalogAttribute attribute, FilterWithOp[] filters, Class<W> clazz) {
		return getObjectsWithFilter(clientSessionId, attribute, FilterWithOp.toString(filters), clazz);
	}

	/** The objects that a filter in its JSON form matches. */
	public <W> W getObjectsWithFilter(String clientSessionId, NetappCatalogAttribute attribute, String filter, Class<W> clazz) {
		return getRemote(String.format(attribute.getUrlFiltersPath(), StringUtils.encodeURL(filter)), clazz, clientSessionId);
	}

	/** The objects of any version whose pk is one of ids. */
	public <W> W getObjectsByIds(String clientSessionId, NetappCatalogAttribute attribute, String[] ids, Class<W> clazz) {
		StringBuilder filter = new StringBuilder("[{\"property\":\"pk\",\"op\":\"IN\",\"value\":[");
		for (int i = 0; i < ids.length; i++) {
			filter.append(i == 0 ? "" : ",").append(mapper.valueToTree(ids[i]).toString());
		}
		filter.append("]}]");
		return getObjectsWithFilter(clientSessionId, attribute, filter.toString(), clazz);
	}

	/** The object of the given pk. */
	public <W> W getObject(String clientSessionId, NetappCatalogAttribute attribute, String pk, Class<W> clazz) {
		return getRemote(String.format(attribute.getUrlPkPath(), StringUtils.encodeURL(pk)), clazz, clientSessionId);
	}

	/** The versions of the object of the given pk. */
	public <W> W getObjectVersion(String clientSessionId, NetappCatalogAttribute attribute, String pk, Class<W> clazz) {
		return getRemote(String.format(attribute.getUrlPkVersionPath(), StringUtils.encodeURL(pk)), clazz, clientSessionId);
	}

	public <W> W getObjectByHref(String clientSessionId, String href, Class<W> clazz) {
		return getRemoteWithHref(href, clazz, clientSessionId);
	}

	/** The href of the named link of the object of the given pk, or null when it has none. */
	public String getObjectLink(String clientSessionId, NetappCatalogAttribute attribute, String pk, String rel) {
		return linkHref(getObject(clientSessionId, attribute, pk, JsonNode.class), rel);
	}

	/** The href of the named link of the object at href, or null when it has none. */
	public String getObjectLinkByHref(String clientSessionId, String href, String rel) {
		return href == null ? null : linkHref(getRemoteWithHref(href, JsonNode.class, clientSessionId), rel);
	}

	/**
	 * The session ids (catalog versions) in which the objects of the given pks were last protected,
	 * one for each group the catalog's aggregation answers.
	 */
	public String[] getLatestVersionIds(String clientSessionId, NetappCatalogAttribute attribute, String[] ids) {
		StringBuilder filter = new StringBuilder("[{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},"
				+ "{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null},{\"property\":\"pk\",\"op\":\"IN\",\"value\":[");
		for (int i = 0; i < ids.length; i++) {
			filter.append(i == 0 ? "" : ",").append(mapper.valueToTree(ids[i]).toString());
		}
		filter.append("]}]");
		JsonNode body;
		try {
			body = mapper.readTree("{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\",\"outputname\":\"LastProtectionTime\"}],"
					+ "\"group\":[\"pk\",\"name\",\"sessionId\"],\"copytype\":\"baseandversion\",\"filter\":" + filter + "}");
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		JsonNode answer = createRemote(body, attribute.getBasePath() + "?action=aggregate", clientSessionId);
		List<String> sessionIds = new ArrayList<String>();
		for (JsonNode result : answer.path("results")) {
			sessionIds.add(result.path("_id").path("sessionId").asText());
		}
		return sessionIds.toArray(new String[0]);
	}

	private static String linkHref(JsonNode object, String rel) {
		JsonNode href = object == null ? null : object.path("links").path(rel).get("href");
		return href == null ? null : href.asText();
	}
}
