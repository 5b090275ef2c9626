/*
 * A NodeId that additionally exposes its type as a string.
 */
package com.melrotra.dp.xsb.api.commons.job;

public interface AppId extends NodeId {

	String getType();

}
