/*
 * Fixes the single-object catalog wrapper to NetappSnapshot so Jackson can bind one snapshot
 * entry, skipping unknown JSON fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogSnapshotWrapper  extends NetappCatalogObjectWrapper<NetappSnapshot>{
}
