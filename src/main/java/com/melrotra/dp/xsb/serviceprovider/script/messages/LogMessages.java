package com.melrotra.dp.xsb.serviceprovider.script.messages;

/**
 * Enum representing all of the script related informational log messages.
 */
public enum LogMessages {
	    /**
	     * Each constant is passed to LogUtil.jobLog by its name, so renaming a constant changes
	     * the logged message name.
	     */
	    NO_SCRIPTS_SPECIFIED,
	    SCRIPT_STOP_EXECUTION,        
	    JOB_STOP_REQUEST,
	    JOB_CANCEL_REQUEST,
	    START_POLICY_TASK_SCRIPT,
	    END_POLICY_TASK_SCRIPT,
	    SCRIPTTASKEXECUTOR_UPDATE_FAILED,
	    RESUME_OPERATION_UNSUPPORTED,
	    EMAIL_NOTIFICATION_FAILED
}
