/*
 * Constants naming job manager log events for instantiation, object ids, and session and task
 * lifecycle steps.
 */
package com.melrotra.dp.xsb.job.impl.messages;

public enum LogMessages{
	JOBMGR_INSTANTIATE_CLASS,
    JOBMGR_GENERATED_OBJID,
    JOBMGR_CREATE_JOBSESSION,
    JOBMGR_CREATE_TASK,
    JOBMGR_START_JOBSESSION,
    JOBMGR_START_TASK,
    JOBMGR_END_JOBSESSION,
    JOBMGR_END_TASK,    
    JOBMGR_UPDATE_JOBSESSION,
    JOBMGR_UPDATE_TASK
}
