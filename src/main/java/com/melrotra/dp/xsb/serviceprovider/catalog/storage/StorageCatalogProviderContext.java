package com.melrotra.dp.xsb.serviceprovider.catalog.storage;

import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

/**
 * The catalog context of the storage catalog provider: the protection catalog context over that provider.
 */
public class StorageCatalogProviderContext extends ProtectionCatalogProviderContext {

	public StorageCatalogProviderContext(DTOCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
		super(prov, ctx, messageSource);
	}
}
