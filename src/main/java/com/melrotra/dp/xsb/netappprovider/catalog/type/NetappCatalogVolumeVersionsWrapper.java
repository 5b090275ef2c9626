/*
 * Fixes the versions wrapper to NetappVolume so Jackson can bind a volume's version history,
 * skipping unknown JSON fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogVolumeVersionsWrapper extends NetappCatalogObjectVersionsWrapper<NetappVolume>{
}
