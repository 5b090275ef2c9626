/*
 * Joins all eight provider interfaces into one type, so a single implementing class must supply
 * every operation.
 */
package com.melrotra.dp.xsb.hypervprovider;

public interface WmiProvider extends
		WmiConnectionProvider,
		WmiHostProvider,
		WmiTaskProvider,
		WmiHypervProvider,
		WmiStorageProvider,
		WmiIscsiProvider,
		WmiFolderProvider,
		WmiClusterProvider {

}
