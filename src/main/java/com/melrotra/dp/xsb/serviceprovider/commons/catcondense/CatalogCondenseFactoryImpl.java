/*
 * Builds a new CatalogCondenseUtil on each call. The caller's session context and catalog provider
 * are paired with the Spring-injected message source.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.catcondense;

import com.melrotra.dp.xsb.catalog.catalogprovider.ResourceCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobsessionContext;

import org.springframework.beans.factory.annotation.Autowired;

public class CatalogCondenseFactoryImpl implements CatalogCondenseFactory {
    
    @Autowired
    private EnumMessageSource messageSource;
    
    @Override
    public CatalogCondenseUtil getCondenseUtil(JobsessionContext sessionContext, ResourceCatalogProvider catProvider) {
        // Each call returns a new instance; only the injected message source is shared across
        // them.
        return new CatalogCondenseUtil(catProvider, sessionContext, messageSource);
    }

}
