/*
 * Supplies the job framework with report task executors: acceptType recognises the four report
 * task types, and getTaskExecutor builds a fresh executor carrying the injected message source.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import org.springframework.stereotype.Component;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.factory.annotation.Autowired;

@Component
public class ReportTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory
{

	/**
	 * Handed to every executor this factory creates, which uses it for its log and job messages.
	 */
	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * The type is passed through unchecked, so an unrecognised type still yields an executor that
	 * sets no step executor type.
	 */
	@Override
	public TaskExecutor getTaskExecutor(String type) 
	{
		return ReportTaskExecutor.createReportTaskExecutor(type, messageSource);
	}

	@Override
	public boolean acceptType(String type)
	{
		// This must list the same four types that ReportTaskExecutor branches on; matching is
		// case-insensitive, and a null type throws.
		return (type.equalsIgnoreCase("REPORT_RESOLVE_TASK")||
				type.equalsIgnoreCase("REPORT_EXECUTE_TASK") || 
				type.equalsIgnoreCase("REPORT_STOREEXPORT_TASK") ||
				type.equalsIgnoreCase("REPORT_MAINTENANCE_TASK"));
	}

}
