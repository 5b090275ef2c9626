package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A registered storage, or an object of one, as jobs match and name it: its storage id, its storage
 * type and the site it belongs to.
 */
public interface StorageObject {

	String getStorageId();

	String getStorageType();

	String getSiteId();
}
