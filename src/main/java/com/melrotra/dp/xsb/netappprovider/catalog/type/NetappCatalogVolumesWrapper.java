/*
 * Fixes the children-list catalog wrapper to NetappVolume so Jackson can bind a volume listing,
 * skipping unknown fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogVolumesWrapper  extends NetappCatalogObjectsWrapper<NetappVolume>{
}
