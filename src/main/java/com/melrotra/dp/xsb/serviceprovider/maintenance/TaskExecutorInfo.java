/*
 * Holds a task executor's name and optional description, and parses a comma-separated spec such as
 * "a(x),b" into a list of these entries.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to store information about specific TaskExecutor 
 * Also helps in decoding of TaskExecutor info
 *
 */
public class TaskExecutorInfo {
	
	private static final String EXECUTORS_SEPARATOR = ",";	
	/**
	 * Regular expression that splits on either parenthesis, so "a(x)" gives the tokens "a" and
	 * "x", and any text after the closing parenthesis is ignored.
	 */
	private static final String EXECUTOR_AND_DESCRIPTION_SEPARATOR = "\\(|\\)";	
	private String taskExecutorName;
	private String description;
	
	public TaskExecutorInfo(String executor, String desc) {
		this.taskExecutorName = executor;
		this.description = desc;
	}
	
	public String getTaskExecutorName() {
		return this.taskExecutorName;
	}

	public String getDescription() {
		return description;
	}

	
	// helper method to decode data of the form "name(description),name(description)"
	public static List<TaskExecutorInfo> parseTaskExecutorsInfo(String spec) {
		List<TaskExecutorInfo> taskExecutors = new ArrayList<TaskExecutorInfo>();
		// A null spec yields an empty list rather than an exception.
		if(spec == null) {
			return taskExecutors;
		}
		
		String[] execAndDescs = spec.split(EXECUTORS_SEPARATOR);
		if(execAndDescs== null || execAndDescs.length ==0) {
			return taskExecutors;
		}
		
		for(String execAndDesc: execAndDescs) {
			String[] tokens = execAndDesc.split(EXECUTOR_AND_DESCRIPTION_SEPARATOR);
			if(tokens == null || tokens.length == 0) {
				return taskExecutors;
			}
			
			// Tokens are trimmed after the split, so " b (y)" becomes name "b" and description
			// "y"; an entry without parentheses gets a null description.
			String execName = tokens[0];
			String description = null;
			if(tokens.length >1) {
				description = tokens[1];
			}
			execName = execName == null ? null: execName.trim();
			description = description == null ? null :description.trim();
			TaskExecutorInfo taskExecutorInfo = new TaskExecutorInfo(execName, description);
			taskExecutors.add(taskExecutorInfo);
		}
				
		return taskExecutors;
	}

}
