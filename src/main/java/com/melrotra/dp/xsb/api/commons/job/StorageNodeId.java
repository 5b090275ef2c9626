/*
 * A NodeId that additionally exposes its storage type as a string.
 */
package com.melrotra.dp.xsb.api.commons.job;

public interface StorageNodeId extends NodeId {

	String getStorageType();

}
