/*
 * Fixes the versions wrapper to NetappVserver so Jackson can bind a vserver's version history,
 * skipping unknown JSON fields.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogVserverVersionsWrapper  extends NetappCatalogObjectVersionsWrapper<NetappVserver>{
}
