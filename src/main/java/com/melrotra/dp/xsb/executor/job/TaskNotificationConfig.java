package com.melrotra.dp.xsb.executor.job;

import java.util.List;

/**
 * How the tasks of one task type are shown in a job notification: a title and the task columns
 * with the names they are shown under.
 */
public class TaskNotificationConfig {

	public enum Column {
		NODE
	}

	private final String taskType;
	private String title;
	private List<Column> jobTaskColumns;
	private List<String> viewNames;

	public TaskNotificationConfig(String taskType) {
		this.taskType = taskType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setJobTaskColumns(List<Column> jobTaskColumns) {
		this.jobTaskColumns = jobTaskColumns;
	}

	public void setViewNames(List<String> viewNames) {
		this.viewNames = viewNames;
	}
}
