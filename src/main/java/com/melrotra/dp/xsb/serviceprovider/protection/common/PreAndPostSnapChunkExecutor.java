package com.melrotra.dp.xsb.serviceprovider.protection.common;

/**
 * Run presnap script.
 * If job was not cancelled, run snapshot tasks and wait until all finished.
 * After all tasks are done, run postsnap script.
 */
public interface PreAndPostSnapChunkExecutor {
}
