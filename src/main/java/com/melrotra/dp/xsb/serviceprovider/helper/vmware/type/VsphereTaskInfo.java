/*
 * Wraps a vim25 Task with a name and converts its state and progress into simple values.
 * getTaskProgressInPercentage and getState catch every exception and fall back to 0 or UNKNOWN, so
 * callers can poll them without handling faults. cancelTask and getErrorMsg let the task's
 * exceptions reach the caller. A task must be set before use.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.mo.Task;

import java.rmi.RemoteException;

public class VsphereTaskInfo {
	public enum TaskState {
		ERROR,
		RUNNING,
		QUEUED,
		SUCCESS,
		UNKNOWN;
	}
	
	Task task;
	String name;
	
	public VsphereTaskInfo(){
		
	}
	
	public Task getTask() {
		return task;
	}
	public void setTask(Task task) {
		this.task = task;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	//return the progress in percentage, 100 once the task succeeded, 0 if no progress is known
	public int getTaskProgressInPercentage(){
		// Starts at 0, so any exception below, including a null task, makes the method return 0.
		Integer progress = 0 ;
		try {
			TaskInfoState state = task.getTaskInfo().getState();
			 progress = task.getTaskInfo().getProgress();
			// Success overrides the reported progress: success with null progress gives 100,
			// running at 40 gives 40, and queued with null gives 0.
			if(state == TaskInfoState.success) {
				progress = 100;
			} else if(progress == null){
				progress = 0;
			}
		} catch (Exception e) {	}

		return progress;
	}

	/**
	 * Cancels the task.
	 * @throws RuntimeFault
	 * @throws RemoteException
	 */
	public void cancelTask() throws RuntimeFault, RemoteException {
		task.cancelTask();
	}
	
	//return UNKNOWN if not able to get task state
	public TaskState getState(){
		// Starts as UNKNOWN, so a null task, a null state (switching on null throws) or a failed
		// lookup all end up here.
		TaskState st = TaskState.UNKNOWN;
		try {
			TaskInfoState state = task.getTaskInfo().getState();
			switch(state){
			case running: st = TaskState.RUNNING;
			break;
			case queued: st = TaskState.QUEUED;
			break;
			case error: st = TaskState.ERROR;
			break;
			case success: st = TaskState.SUCCESS;
			break;
			default:
				st = TaskState.UNKNOWN;
			}
		} catch (Exception e) {
		}
		return st;
	}
	
	/**
	 * Nothing is caught here, so faults from reading the task info, and any failure from a missing
	 * error object, reach the caller.
	 */
	public String getErrorMsg() throws InvalidProperty, RuntimeFault, RemoteException {
		return task.getTaskInfo().getError().getLocalizedMessage();			
	}
}
