package com.melrotra.dp.xsb.catalog.catalogprovider.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Builds the CatalogFactory from the CatalogInstanceFactory beans, each registered under its bean
 * name, which is the catalog provider name it serves.
 */
@Configuration
public class CatalogFactoryConfig {

    @Bean
    public CatalogFactory catalogFactory(ServiceInstances<CatalogInstanceFactory> instanceFactories) {
        return new CatalogFactoryImpl(instanceFactories);
    }
}
