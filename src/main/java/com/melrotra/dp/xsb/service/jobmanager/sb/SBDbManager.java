/*
 * Deletes a Spring Batch job instance and the rows that depend on it from the batch metadata
 * tables, using a JdbcTemplate built on the given DataSource. It also offers lookups between
 * instance, execution and step ids. Deletion starts at each execution of the instance, goes down
 * to its step contexts, then works back up, so child rows are removed before the rows they
 * reference.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Used to delete records from the Spring Batch jobs tables
 *
 */
public class SBDbManager
{
	private static final String SQL_GET_JOB_INSTANCE = "select JOB_INSTANCE_ID from BATCH_JOB_EXECUTION where JOB_EXECUTION_ID = ?";
	private static final String SQL_DEL_JOB_INSTANCE = "delete from BATCH_JOB_INSTANCE where JOB_INSTANCE_ID = ?";
	
	private static final String SQL_GET_JOB_EXECUTION = "select JOB_EXECUTION_ID from BATCH_JOB_EXECUTION where JOB_INSTANCE_ID = ?";
	private static final String SQL_DEL_JOB_CONTEXT = "delete from BATCH_JOB_EXECUTION_CONTEXT where JOB_EXECUTION_ID = ?";
	private static final String SQL_DEL_JOBS = "delete from BATCH_JOB_EXECUTION where JOB_EXECUTION_ID = ?";
	
	private static final String SQL_DEL_PARAMETERS = "delete from BATCH_JOB_PARAMS where JOB_INSTANCE_ID = ?";
	
	private static final String SQL_GET_STEP_EXECUTION = "select STEP_EXECUTION_ID from BATCH_STEP_EXECUTION where JOB_EXECUTION_ID = ?";
	private static final String SQL_DEL_STEP_CONTEXT = "delete from BATCH_STEP_EXECUTION_CONTEXT where STEP_EXECUTION_ID = ?";
	private static final String SQL_DEL_STEPS = "delete from BATCH_STEP_EXECUTION where JOB_EXECUTION_ID = ?"; 
	
	
	/**
	 * Built once in the constructor and shared by every query and delete.
	 */
	private JdbcTemplate jdbc;
	public SBDbManager(DataSource dataSource)
	{
		jdbc = new JdbcTemplate(dataSource);
	}
	public void deleteSbJobInstance(Long id)
	{

		// Execution ids are collected first. An instance with no executions goes straight to
		// deleting its parameters and then the instance itself.
		List<Long> execIds = getJobExecutionsOfJobInstance(id);
		
		for (Long exec : execIds) {
			
			//delete from BATCH_JOB_EXECUTION_CONTEXT
			jdbc.update(SQL_DEL_JOB_CONTEXT, exec);
			
			//delete from BATCH_STEP_EXECUTION_CONTEXT
			List<Long> stepIds = getStepExecutionsOfJobExecution(exec);		
			// Step contexts are keyed by step execution id, so they are removed before the
			// BATCH_STEP_EXECUTION rows they belong to.
			for (Long step : stepIds) {
				jdbc.update(SQL_DEL_STEP_CONTEXT, step);
			}
			
			//delete from BATCH_STEP_EXECUTION
			jdbc.update(SQL_DEL_STEPS, exec);
			
			//delete from BATCH_JOB_EXECUTION
			jdbc.update(SQL_DEL_JOBS, exec);
		}

		//delete from BATCH_JOB_PARAMS
		jdbc.update(SQL_DEL_PARAMETERS, id);
		
		//delete from BATCH_JOB_INSTANCE
		jdbc.update(SQL_DEL_JOB_INSTANCE, id);
	}
	
	public Long getJobInstanceOfJobExecution(Long jobExecutionId) {
		
		// queryForObject expects exactly one row, so an unknown execution id throws instead of
		// returning null.
		return jdbc.queryForObject(SQL_GET_JOB_INSTANCE, new Object[] {jobExecutionId}, Long.class);
	}
	
	public List<Long> getJobExecutionsOfJobInstance(Long jobInstanceId) {
		
		return jdbc.queryForList(SQL_GET_JOB_EXECUTION, new Object[] {jobInstanceId}, Long.class);
	}
	
	public List<Long> getStepExecutionsOfJobExecution(Long jobExecutionId) {
		
		return jdbc.queryForList(SQL_GET_STEP_EXECUTION, new Object[] {jobExecutionId}, Long.class);	
	}
}
