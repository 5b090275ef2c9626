/*
 * Fixes the single-object catalog wrapper to NetappVolume so Jackson can bind one volume, skipping
 * unknown fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogVolumeWrapper extends NetappCatalogObjectWrapper<NetappVolume>{
}
