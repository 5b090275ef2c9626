/*
 * Fixes the children-list catalog wrapper to NetappSnapshot so Jackson can bind a snapshot
 * listing, skipping unknown JSON fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogSnapshotsWrapper  extends NetappCatalogObjectsWrapper<NetappSnapshot>{
}
