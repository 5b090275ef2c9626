package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A registered storage as jobs match it: its storage id and the site it belongs to.
 */
public interface StorageObject {

	String getStorageId();

	String getSiteId();
}
