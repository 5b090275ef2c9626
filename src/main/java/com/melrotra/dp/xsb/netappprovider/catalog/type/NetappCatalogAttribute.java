/*
 * Builds the catalog REST paths for one object type under the fixed prefix recovery. Every path is
 * computed once in the constructor, stored in a final field and exposed through a getter.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

public class NetappCatalogAttribute {

	private final String type;
	private final String basePath;
	private final String urlPath;
	private final String urlFiltersPath;
	private final String urlPkPath;
	private final String urlPkVersionPath;

	private final String CATALOG_PATH = "recovery";

	public NetappCatalogAttribute(String type) {
		
		this.basePath = CATALOG_PATH +"/" + type;
		this.type = type;
		this.urlPath = basePath + "?embed=(children(properties))&include=(properties)";
		// Templates containing %s are meant for String.format; with type volume and key 42, the
		// primary-key path gives recovery/volume/pk.42, and the filter template takes the filter
		// expression.
		this.urlFiltersPath = basePath + "?filter=%s&embed=(children(properties))&include=(properties)";
		this.urlPkPath = basePath + "/pk.%s";
		this.urlPkVersionPath = basePath + "/pk.%s/versions";
	}

	public String getType() {
		return type;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getUrlPath() {

		return urlPath;
	}

	public String getUrlFiltersPath() {

		return urlFiltersPath;
	}

	public String getUrlPkPath() {

		return urlPkPath;
	}

	public String getUrlPkVersionPath() {
		return urlPkVersionPath;
	}
}
