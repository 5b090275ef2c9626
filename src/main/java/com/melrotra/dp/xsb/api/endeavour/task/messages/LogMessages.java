/*
 * Declares four fixed constants; no message text or arguments attach here.
 */
package com.melrotra.dp.xsb.api.endeavour.task.messages;

public enum LogMessages {
	TA_UNUSED_MESSAGE,
	TA_UNKNOWN_TYPE,
	TA_TASK_PURGED_DONE,
	TA_TASK_PURGED_STALE
}
