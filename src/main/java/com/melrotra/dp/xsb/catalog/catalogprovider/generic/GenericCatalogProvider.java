package com.melrotra.dp.xsb.catalog.catalogprovider.generic;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider;

import java.util.Map;

/**
 * Adds a database connection lifecycle to CatalogProvider: connect takes the URL, catalog manager
 * and connection properties, paired with disconnect.
 */
public interface GenericCatalogProvider extends CatalogProvider {

	// A distinguished field in the DB Schema which will have a unique value per session.
	public static final String DB_DATE_KEY = "sessionId";

	// A distinguished field in the DB Schema to be used as a primary key
	public static final String DB_PRIMARY_KEY = "pk";

	public void connect(String dbUrl, CatalogManager catMgr, Map<String, Object> connectionProperties);

	public void disconnect();

}
