/*
 * Identity of a node: its name and id, plus its site's id and name.
 */
package com.melrotra.dp.xsb.api.commons.job;

public interface NodeId {

	String getName();

	String getNodeId();

	String getSiteId();
	
	String getSiteName();
}
