/*
 * Runs a job's pre-snapshot script, hands out the resolved snapshot tasks, waits for them to
 * finish and then runs the post-snapshot script, as a fixed sequence of states. next() moves
 * through the states, process() carries out each state's work and consume() supplies the task list
 * for RUN_SNAPS. The instance keeps its own state between these calls. beforeExecution must run
 * first, because it sets the task context, summary record and status updater that the other
 * methods use. afterExecution turns the outcome and the job's stop, cancel and skip flags into the
 * summary result.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Runs the pre-snap and post-snap job scripts around the snapshot tasks.
 *
 */
@Component("protectionPreAndPostSnapChunkExecutor")
@Scope("prototype")
public class PreAndPostSnapChunkExecutorImpl implements PreAndPostSnapChunkExecutor,ChunkExecutor {    
    private static final Logger logger = LoggerFactory.getLogger(PreAndPostSnapChunkExecutorImpl.class);

    @Autowired
    private EnumMessageSource messageSource;
    
    @Autowired
    private AuthService authService; 
    
    @Autowired
    private CommonsFactory commonsFactory;
      
   private TaskContext taskContext;
   private SummaryTaskInfo sti;
   private TaskStatusUpdater taskStatusUpdate;
   /**
    * Set only in consume() for RUN_SNAPS when the job has a post-snap command; WAIT_FOR_SNAPS and
    * RUN_POSTSNAP_SCRIPT read it.
    */
   SnapshotTaskProgressCollector snapshotTaskProgressCollector;
    
    /**
     * The declaration order is the execution order, because getNextState() steps by ordinal;
     * inserting or reordering constants changes the sequence.
     */
    private enum State {
        /**
         * The last state returns null, which ends the sequence instead of running past the end of
         * values().
         */
        LIMBO, RUN_PRESNAP_SCRIPT, RUN_SNAPS, WAIT_FOR_SNAPS, RUN_POSTSNAP_SCRIPT {
            @Override
            public State getNextState() {
                return null;
            }
        };
    
        public State getNextState() {
            return values()[ordinal() + 1];
        }
    }
    
    /**
     * LIMBO is only a starting point, so the first next() call yields RUN_PRESNAP_SCRIPT.
     */
    private State state = State.LIMBO;

    @Override
    public void beforeExecution(TaskContext context) {
       this.taskContext = context; 
       this.sti = new SummaryTaskInfo(this.taskContext.getTaskId(), this.taskContext.getParameters().getTaskType());   
       this.taskStatusUpdate = new TaskStatusUpdater(context);
       LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages.START_PRE_AND_POST_SNAP_TASK,new Object[]{taskContext.getTaskId()}));
    }

    @Override
    public Object next() {
        // A cancel request ends the sequence at once, whatever state has been reached.
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
            return null;
        }
        
        this.state = this.state.getNextState();
        return this.state;
    }

    @Override
    public Object process(Object item) {
        State currentState = (State) item;
        JobsessionContext jc = this.taskContext.getJobsessionContext();                      
        String stateMsg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROCESSING_STATE);
        // Each state is reported as task status before its work starts, so progress is visible
        // while WAIT_FOR_SNAPS blocks.
        taskStatusUpdate.setStatus(stateMsg, currentState.toString());
        taskStatusUpdate.sendStatusUpdate();
        LogUtil.jobLog(logger, stateMsg + ": " + currentState.toString());
        
        switch (currentState) {
            case RUN_PRESNAP_SCRIPT:
            	// Each script run uses a login session for the job's run-as user, and the finally
            	// block deletes it even if the script throws.
            	SessionIdentifier sId = authService.loginAsUser(jc.getRunAsUserContext());
            	try { 
	            	if (!JobAndTaskContextUtils.runSnapScript(jc, sId.getID(), true, null,this.commonsFactory)) {
	                    // pre-script failed: mark the job post-script as skipped and end the processing
	            		jc.setProperty("SKIP_JOB_POSTSCRIPT", true);
	                    stopProcessing();
	                }
            	}finally {
            		authService.deleteSession(sId);
            	}
                break;
            // Nothing to do here; the task list for this state is produced in consume().
            case RUN_SNAPS:
                break;
            case WAIT_FOR_SNAPS:
                // Polls every 10 seconds until every tracked snapshot task is complete or the job
                // is cancelled.
                while (!this.snapshotTaskProgressCollector.isAllSnapshotTasksCompleted() && !JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
									try {
										Thread.sleep(10000);
									} catch (InterruptedException e) {
										String eMsg = "Thread has been interrupted e=" + e;
										LogUtil.jobLogWarn(logger, eMsg);
										logger.info(eMsg,e);
										// restore the interrupt flag and stop waiting instead of looping on
										Thread.currentThread().interrupt();
										return item;
									}
								}                    
                break;
            case RUN_POSTSNAP_SCRIPT:  
                // Joins each snapshot's colon-separated value with commas and drops the trailing
                // comma, e.g. "a:b" and "c:d" become "a:b,c:d"; with no snapshots the value is
                // empty.
                StringBuilder sb = new StringBuilder();
                for (SnapshotTaskProgressCollector.SnapshotInfo snapshotInfo : this.snapshotTaskProgressCollector.getAllSnapshotInfo()) {
                	sb.append(snapshotInfo.getColonSeparatedValue() + ",");
                }
                String s = sb.toString();
                if (s.endsWith(",")) {
                	s = s.substring(0, s.length()-1);
                }
                Map<String,String> m = new HashMap<String,String>();
                m.put("_SNAPSHOTS_", s);
                // The script receives the sub-policy type only when the job context holds an
                // "action" property.
                String subPolicyType = (String) this.taskContext.getJobsessionContext().getProperty("action");
                if (subPolicyType != null) {
                	m.put("_SUBPOLICYTYPE_", subPolicyType);
                }
                
                sId = authService.loginAsUser(jc.getRunAsUserContext());
                try {
	            	if (!JobAndTaskContextUtils.runSnapScript(jc, sId.getID(), false, m,this.commonsFactory)) {
	                    // Unlike the pre-script failure, this does not stop processing, because
	                    // this is already the last state.
	                    jc.setProperty("SKIP_JOB_POSTSCRIPT", true);
	                }
                } finally {
               	    authService.deleteSession(sId);
                }
                break;
            default:
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.PREANDPOSTSNAP_UNKNOWN_STATE.toString(), new Object[0]);
                break;
                
        }
        return item;
    }

    /**
     *  Initializes the SnapshotTaskProgressCollector with the list the snapshot tasks and add it to the job session context
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<JobTaskParameters> consume(Object item) {
        // States other than RUN_SNAPS return an empty list.
        List<JobTaskParameters> jobTaskParameters = new ArrayList<JobTaskParameters>();
        
        if (((State)item).equals(State.RUN_SNAPS)) {
        	JobsessionContext jc = this.taskContext.getJobsessionContext();
            jobTaskParameters  = (List<JobTaskParameters>) jc.getProperty("RESOLVED_JOB_TASKS");
            if (JobAndTaskContextUtils.isPostSnapCmd(jc)) {
                // initialize SnapshotTaskProgressCollector
                this.snapshotTaskProgressCollector = new SnapshotTaskProgressCollector();
                // Only storage snapshot and application protection tasks are tracked, keyed by
                // their resource id.
                for (JobTaskParameters jobTaskParameter : jobTaskParameters) {
                    if (jobTaskParameter.getTaskExecutorType().equals("STORAGE_SNAPSHOT_TASK") || jobTaskParameter.getTaskExecutorType().equals("APPLICATION_PROTECTION_PROTECTION_TASK")) {
                        this.snapshotTaskProgressCollector.addSnapshotTask(jobTaskParameter.getResourceId());
                    }
                }
                // Stored in the job session context so code holding that context can reach this
                // same collector.
                jc.setProperty("snapshotTaskProgressCollectionObject",snapshotTaskProgressCollector);  
            } else {
            	// Without a post-snap command there is nothing to wait for, so WAIT_FOR_SNAPS and
            	// RUN_POSTSNAP_SCRIPT never run.
            	this.stopProcessing(); // no post-snap command, so skip the remaining states
            }
        } 
        
        return jobTaskParameters;
    }

    @Override
    public void afterExecution(XSBStatus status) {

        // Later checks override earlier ones: a null status becomes UNKNOWN, then a stop request,
        // a cancel request and a skipped post-script each replace the result, and the skip flag
        // (FAILED) wins.
        this.sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);      
        if (JobAndTaskContextUtils.isJobStopRequested(this.taskContext)) {
        	this.sti.setExecutionResult(XSBStatus.CANCELLED);
        }

        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
        	this.sti.setExecutionResult(XSBStatus.STOPPED);
        }
        
        if (this.taskContext.getJobsessionContext().getProperty("SKIP_JOB_POSTSCRIPT") != null) {
        	this.sti.setExecutionResult(XSBStatus.FAILED);
        }
               
        // Records the summary before logging, so the elapsed time and result in the log are taken
        // from the stored record.
        JobAndTaskContextUtils.addSummaryTaskInfo(this.taskContext, this.sti);
        
        String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages.END_PRE_AND_POST_SNAP_TASK, new Object[]{taskContext.getTaskId(),timeCompletion, sti.getExecutionResult().toString()}));
    }
    
    private void stopProcessing() {
        this.state = State.RUN_POSTSNAP_SCRIPT; // last state, so the next call to next() ends the processing
    }
    
}
