/*
 * Lists keys for policy log messages: unknown policy service ids, association vertex and edge
 * changes, and ignored missing policies.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.messages;

public enum LogMessages {

	PM_UNUSED_MESSAGE,
	
	PM_UNKNOWN_POLICY_SERVICEID,
	
	PM_ASSOC_VERTEX_CREATED,
    PM_ASSOC_VERTEX_DELETED,
    PM_ASSOC_EDGE_CREATED,
    PM_ASSOC_EDGE_DELETED,
    PM_ASSOC_VERTEX_POLICY_NOT_FOUND_IGNORED
}
