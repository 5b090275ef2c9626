/*
 * Binds the generic XSBServiceFactory to ProductConfigService, so callers get that service type.
 */
package com.melrotra.dp.xsb.service.productconfig;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface ProductConfigServiceFactory extends XSBServiceFactory<ProductConfigService> {
}
