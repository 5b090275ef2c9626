/*
 * Removes a Spring Batch job instance and all its execution data with plain SQL on the BATCH_
 * tables, through a JdbcTemplate built from the injected DataSource. The lookup queries supply the
 * execution ids and step ids that deleteSbJobInstance walks. That method deletes dependent rows
 * before the rows they reference.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb.jdbc;

import com.melrotra.dp.xsb.service.jobmanager.sb.SbDatabaseManager;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class JdbcSbDatabaseManager implements SbDatabaseManager {

    private static final String SQL_GET_JOB_INSTANCE = "select JOB_INSTANCE_ID from BATCH_JOB_EXECUTION where JOB_EXECUTION_ID = ?";
    private static final String SQL_DEL_JOB_INSTANCE = "delete from BATCH_JOB_INSTANCE where JOB_INSTANCE_ID = ?";
    private static final String SQL_GET_JOB_EXECUTION = "select JOB_EXECUTION_ID from BATCH_JOB_EXECUTION where JOB_INSTANCE_ID = ?";
    private static final String SQL_DEL_JOB_CONTEXT = "delete from BATCH_JOB_EXECUTION_CONTEXT where JOB_EXECUTION_ID = ?";
    private static final String SQL_DEL_JOBS = "delete from BATCH_JOB_EXECUTION where JOB_EXECUTION_ID = ?";
    private static final String SQL_DEL_PARAMETERS = "delete from BATCH_JOB_EXECUTION_PARAMS where JOB_EXECUTION_ID = ?";
    
    private static final String SQL_GET_STEP_EXECUTION = "select STEP_EXECUTION_ID from BATCH_STEP_EXECUTION where JOB_EXECUTION_ID = ?";
    private static final String SQL_DEL_STEP_CONTEXT = "delete from BATCH_STEP_EXECUTION_CONTEXT where STEP_EXECUTION_ID = ?";
    /**
     * Step rows are deleted by JOB_EXECUTION_ID in one statement, but their contexts are keyed by
     * STEP_EXECUTION_ID and must be removed one step id at a time.
     */
    private static final String SQL_DEL_STEPS = "delete from BATCH_STEP_EXECUTION where JOB_EXECUTION_ID = ?";
    
    private JdbcTemplate jdbc;
    
    @Autowired
    public JdbcSbDatabaseManager(DataSource dataSource) {
        this.jdbc = new JdbcTemplate(dataSource);
    }
    
    
    /**
     * Deletes child rows before parents: each execution's contexts, steps and parameters, then the
     * execution, and finally the instance row.
     */
    @Override
    public void deleteSbJobInstance(Long jobInstanceId) {
        // With no executions the loop is skipped and only the instance row is deleted, and an
        // unknown instance id deletes nothing.
        List<Long> execIds = getJobExecutionsOfJobInstance(jobInstanceId);
        for (Long exec : execIds)  {
            jdbc.update(SQL_DEL_JOB_CONTEXT, exec);
            // Step ids are read before the step rows are deleted, since afterwards they could no
            // longer be found to remove their contexts.
            List<Long> stepIds = getStepExecutionsOfJobExecution(exec);
            for (Long step : stepIds) {
                jdbc.update(SQL_DEL_STEP_CONTEXT, step);    
            }            
            jdbc.update(SQL_DEL_STEPS, exec);
            jdbc.update(SQL_DEL_PARAMETERS, exec);
            jdbc.update(SQL_DEL_JOBS, exec);
        }
        jdbc.update(SQL_DEL_JOB_INSTANCE, jobInstanceId);
        
    }

    public Long getJobInstanceOfJobExecution(Long jobExecutionId) {
        // queryForObject expects exactly one row, so an execution id with no row raises an
        // exception instead of returning null.
        return jdbc.queryForObject(SQL_GET_JOB_INSTANCE, new Object[] { jobExecutionId }, Long.class);        
    }
    
    public List<Long> getJobExecutionsOfJobInstance (Long jobInstanceId) {
        // Returns an empty list when no rows match, which deleteSbJobInstance relies on to skip
        // its loop.
        return jdbc.queryForList(SQL_GET_JOB_EXECUTION, new Object[] { jobInstanceId }, Long.class);
    }
    
    public List<Long> getStepExecutionsOfJobExecution(Long jobExecutionId) {
        return jdbc.queryForList(SQL_GET_STEP_EXECUTION, new Object[] { jobExecutionId }, Long.class);
    }
    
}
