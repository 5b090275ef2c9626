/*
 * Base resource holding a catalog provider and a document type, each as a code plus a display name
 * that default to "*" and "All". Static helpers build a JSON schema from an object's runtime
 * class, and getSelfLink builds a link under the search controller.
 */
package com.melrotra.dp.xsb.api.endeavour.search.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.endeavour.search.controller.SearchController;
import com.melrotra.dp.xsb.commons.annotations.Utility;

import net.sf.json.JSONObject;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class BaseSchemaResource extends BaseResourceSupport {
	public static final String DEFAULT_VALUE = "*";
	public static final String DEFAULT_NAME = "All";

	private static final String NETAPP_PROVIDER = "netapp";
	private static final String NETAPP_FILE = "file";

	/**
	 * The "*" code with the "All" name is the default pair, meaning no specific provider or type
	 * was given.
	 */
	private String catalogProvider = DEFAULT_VALUE;
	private String catalogProviderName = DEFAULT_NAME;
	private String documentType = DEFAULT_VALUE;
	private String documentTypeName = DEFAULT_NAME;

	BaseSchemaResource() {
		super();
	}

	/**
	 * Copy constructor; a null source leaves all four default values in place.
	 */
	BaseSchemaResource(BaseSchemaResource baseRes) {
		if (baseRes != null) {
			this.catalogProvider = baseRes.catalogProvider;
			this.catalogProviderName = baseRes.catalogProviderName;
			this.documentType = baseRes.getDocumentType();
			this.documentTypeName = baseRes.getDocumentTypeName();
		}
	}

	BaseSchemaResource(String catProvider, String catProviderName, String docType, String docTypeName) {
		this.catalogProvider = catProvider;
		this.catalogProviderName = catProviderName;
		this.documentType = docType;
		this.documentTypeName = docTypeName;
	}

	public String getCatalogProvider() {
		return catalogProvider;
	}

	public void setCatalogProvider(String catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	public String getCatalogProviderName() {
		return catalogProviderName;
	}

	public void setCatalogProviderName(String catalogProviderName) {
		this.catalogProviderName = catalogProviderName;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getDocumentTypeName() {
		return documentTypeName;
	}

	public void setDocumentTypeName(String documentTypeName) {
		this.documentTypeName = documentTypeName;
	}
	
	/**
	 * Utility.processFieldSchema fills a fresh JSONObject from the runtime class of obj, and only
	 * its "objectSchema" entry is returned as an object; a null obj throws NullPointerException.
	 */
	public static JSONObject getJsonSchema(Object obj) {
		Class clazz = obj.getClass();

		JSONObject jsonObject = new JSONObject();
		Utility.processFieldSchema(clazz, jsonObject);
		
		return jsonObject.getJSONObject("objectSchema");
	}

	/**
	 * Same schema build as getJsonSchema, but returns the "objectSchema" entry as a string.
	 */
	public static String getJsonSchemaString(Object obj) {
		Class clazz = obj.getClass();

		JSONObject jsonObject = new JSONObject();
		Utility.processFieldSchema(clazz, jsonObject);

		return jsonObject.getString("objectSchema");
	}

	/**
	 * Both checks ignore case, so "NetApp" with "FILE" matches; the default "*" values give false.
	 */
	public boolean isNetappFileObj() {
		if (NETAPP_PROVIDER.equalsIgnoreCase(this.getCatalogProvider()) &&
			NETAPP_FILE.equalsIgnoreCase(this.getDocumentType())) {
			return true;
		} else {
			return false;
		}
	}
	
	/** GET the links and return it
	 * @param param- value appended to the base URL of the search controller
	 * @return links holding the self link
	 */
	public BaseResourceLinks getSelfLink(String param) {
		BaseResourceLinks l = new BaseResourceLinks();
		// The param string is appended as one more path segment after the search controller's base
		// URL.
		Link self = WebMvcLinkBuilder.linkTo(SearchController.class).slash(param).withSelfRel();
		l.setSelf(self);

		return l;
	}

}
