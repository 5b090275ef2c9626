/*
 * Declares a fixed set of four enum constants, with no fields or methods.
 */
package com.melrotra.dp.xsb.executor.purge.netapp.messages;

public enum LogMessages {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	PURGE_VOLUME, PURGE_WHOLE_VOLUME, MERGE_UP, MERGE_DOWN;
}
