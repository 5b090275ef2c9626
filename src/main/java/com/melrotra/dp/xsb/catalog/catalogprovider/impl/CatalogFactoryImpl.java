/*
 * Resolves a catalog by provider name: the injected ServiceInstances is asked for the
 * CatalogInstanceFactory registered under that name, and creation is delegated to it with the same
 * name and options passed through unchanged.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;

import java.util.Map;

public class CatalogFactoryImpl implements CatalogFactory {

  private ServiceInstances<CatalogInstanceFactory> hpInstanceFactories;

  /**
   * Package-private, so only code in this package can construct the factory.
   */
  CatalogFactoryImpl(ServiceInstances<CatalogInstanceFactory> hpInstanceFactories) {
    this.hpInstanceFactories = hpInstanceFactories;
  }

  @Override
  public Catalog getCatalog(String providerName, Map<String, String> options) {
    CatalogInstanceFactory hpInstanceFactory = hpInstanceFactories.getSvcInstance(providerName);
    return hpInstanceFactory.getCatalog(providerName, options);
  }

}
