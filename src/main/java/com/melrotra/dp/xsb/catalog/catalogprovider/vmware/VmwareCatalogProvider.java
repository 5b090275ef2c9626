package com.melrotra.dp.xsb.catalog.catalogprovider.vmware;

import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/**
 * The catalog provider of VMware vSphere objects.
 */
public interface VmwareCatalogProvider extends DTOCatalogProvider {

	void condenseLuceneSearchBySession(Long[] sessionsToDelete);
}
