/*
 * Fixes the children-list catalog wrapper to NetappNodeInfo so Jackson can bind each child's item,
 * skipping unknown JSON fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogNetappNodesWrapper  extends NetappCatalogObjectsWrapper<NetappNodeInfo>{
}
