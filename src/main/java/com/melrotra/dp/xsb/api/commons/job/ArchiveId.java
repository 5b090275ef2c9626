/*
 * NodeId that also exposes a type string.
 */
package com.melrotra.dp.xsb.api.commons.job;

public interface ArchiveId extends NodeId {
	String getType();
}
