/*
 * Interface for running a file-cataloging pass that returns statistics and for naming its provider
 * object.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

public interface NetappFileObjects {
	CatalogingStats catalogFiles();
	String getProviderObjectName();
}
