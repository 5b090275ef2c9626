/*
 * Holds a task with its name, status, id and the UUID of its VM. The task and its result are kept
 * as plain Objects, so readers must check their type and cast them. It does not extend
 * VsphereObject, so it has no base id or type.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereTask {
	private String name;
	private Object result;
	private String status;
	private Object task;
	private String taskId;
	private String vmUuid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getTask() {
		return task;
	}

	public void setTask(Object task) {
		this.task = task;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getVmUuid() {
		return vmUuid;
	}

	public void setVmUuid(String vmUuid) {
		this.vmUuid = vmUuid;
	}
}
