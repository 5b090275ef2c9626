/*
 * Fixes the children-list catalog wrapper to NetappRecoveryPoint so Jackson can bind a listing of
 * recovery points, ignoring unknown fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogRecoveryPointsWrapper extends NetappCatalogObjectsWrapper<NetappRecoveryPoint>{
}
