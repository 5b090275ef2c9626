/*
 * Fixes the generic single-object catalog wrapper to NetappNodeInfo so Jackson has a concrete type
 * to bind, skipping unknown fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogNetappNodeWrapper  extends NetappCatalogObjectWrapper<NetappNodeInfo>{
}
