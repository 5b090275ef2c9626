/*
 * Fixes the single-object catalog wrapper to NetappRecoveryPoint so Jackson can bind one recovery
 * point, skipping unknown fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogRecoveryPointWrapper extends NetappCatalogObjectWrapper<NetappRecoveryPoint>{
}
