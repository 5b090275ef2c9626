/*
 * Six bare constants that carry no text, fields or methods.
 */
package com.melrotra.dp.xsb.executor.script.messages;

public enum LogMessages {
	NO_SCRIPTS_SPECIFIED, SCRIPT_TO_EXECUTE, SCRIPT_EXIT_CODE, SCRIPT_STDOUT, SCRIPT_STDERROR, SCRIPT_EXEC_FAILED;
}
