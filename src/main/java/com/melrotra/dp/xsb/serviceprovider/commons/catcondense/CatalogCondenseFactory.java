/*
 * Declares how a CatalogCondenseUtil is obtained for a given job session context and resource
 * catalog provider.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.catcondense;

import com.melrotra.dp.xsb.catalog.catalogprovider.ResourceCatalogProvider;
import com.melrotra.dp.xsb.job.JobsessionContext;

public interface CatalogCondenseFactory {
    
    public CatalogCondenseUtil getCondenseUtil(JobsessionContext sessionContext, ResourceCatalogProvider catProvider);
    
}
