/*
 * Runs Hyper-V snapshot operations (create, delete, delete tree, apply) through the WMI provider
 * and records each one as a task for the caller's session. Each public method issues the provider
 * call first, then creates a task through the task handler and branches on the returned code. A
 * code of 0 marks the task SUCCESS with a result link. A code of 4096 marks it RUNNING and passes
 * the same Task object to the async worker. Any other code is logged and marks the task ERROR. The
 * task id is returned so the caller can look the task up through the task handler.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.commons.task.TaskStatus;
import com.melrotra.dp.xsb.api.hyperv.controller.AsyncWorker;
import com.melrotra.dp.xsb.api.hyperv.messages.LogMessages;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HypervSnapshotTask {

	@Autowired
	private TaskHandler taskHandler;
	@Autowired
	private WmiProvider wmiProvider;
	@Autowired
	private AsyncWorker asyncWorker;
	private final static Logger logger = LoggerFactory.getLogger(HypervSnapshotTask.class);	
	/**
	 * Message keys from LogMessages are resolved through this source in LOCALE, with the ids and
	 * return codes filled in as arguments.
	 */
	@Autowired
	private EnumMessageSource logMessages;
	/**
	 * The log locale is read once when the class loads, so changing it later in XSBEnv does not
	 * affect this class.
	 */
	private static final Locale LOCALE = XSBEnv.getLogLocale();
	/**
	 * Stored as the type of every task this class writes.
	 */
	private static final String HYPERV = "HYPERV";

	/**
	 * The provider call runs before generateTask, so if it throws, no task has been created yet.
	 */
	public String createSnapshotA (HypervClient vClient, String sessionId, String hypervId, String vmId) {
		HypervTask hypervTask = wmiProvider.createSnapshot(vClient, vmId);
		 Task task = generateTask(sessionId);
		 if(hypervTask.getReturnCode() == 0){
			logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_SNAP_SUCCESS, new Object[]{vmId}));
			updateSuccessTask(sessionId, task, hypervId, "createSnapshot"); 
		 }
		 else if(hypervTask.getReturnCode() == 4096){
			 // RUNNING is saved before the hand-off, so the stored task already shows that state
			 // when the worker receives it. This branch sets no result link.
			 updateTaskController(sessionId, task, hypervId, "createSnapshot", "RUNNING");
			startTaskUpdateThreadCreateSnapshot(vClient, sessionId, task, hypervId, vmId, hypervTask); 
		}
		 else{
			logger.error(
					logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_SNAP_FAILED, new Object[]{vmId, String.valueOf(hypervTask.getReturnCode())}));
		 	updateFailedTask(sessionId, task, hypervId, "createSnapshot");
		 }
		// Every branch returns the same id that taskHandler.createTask produced, whatever the
		// outcome.
		return task.getId();
		
	}
	
	private void updateSuccessTask(String sessionId, Task task, String hypervId, String taskName) {
		// The link is set before the status update, so the single updateTask call stores the link
		// and the final status together.
		updateTaskHref(task, hypervId); 
		updateTaskController(sessionId, task, hypervId, taskName, TaskStatus.SUCCESS.name()); 
	}

	private void updateFailedTask(String sessionId, Task task, String hypervId, String taskName) {
		updateTaskHref(task, hypervId); 
		updateTaskController(sessionId, task, hypervId, taskName, TaskStatus.ERROR.name()); 
	}
	// <controller url>/<hypervId>/snapshot
	private void updateTaskHref(Task task, String hypervId) { 
		// For example, hypervId "hv1" gives the controller URL followed by "/hv1/snapshot". All
		// four operations get this same link, which does not depend on the VM or snapshot id.
		String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/snapshot";
		task.setResult(resultHref);
		
	}

	/**
	 * The Task is registered with the handler while it has no id. The id comes back from
	 * createTask and is copied onto the object so that later updateTask calls refer to it.
	 */
	private Task generateTask(String sessionId) {
		Task task = new Task(); 
		String taskId = taskHandler.createTask(task, sessionId); 
		task.setId(taskId); 
		return task;
	}

	/**
	 * Name, status and type are overwritten on the shared Task object each time, then persisted
	 * with one updateTask call.
	 */
	private void updateTaskController(String sessionId, Task task, String hypervId, String taskName, String status) {
		task.setName(taskName); 
		task.setStatus(status); 
		task.setType(HYPERV); 
		taskHandler.updateTask(task, sessionId); 
	}


	private void startTaskUpdateThreadCreateSnapshot(HypervClient vClient, String sessionId, Task task, String hypervId,
			String vmId, HypervTask hypervTask) {
		// The worker receives the Task instance whose id the caller gets back, together with the
		// provider's HypervTask from the original call.
		asyncWorker.updateTaskAfterDoneCreateSnapshot(vClient, sessionId, task, hypervId, vmId, hypervTask);
		
	}
	
	/**
	 * Same three-way flow as createSnapshotA, but keyed by snapshotId, which is also the value
	 * written into the log messages.
	 */
	public String deleteSnapshotA(HypervClient vClient, String sessionId, String hypervId, String snapshotId) {
		HypervTask hypervTask = wmiProvider.deleteSnapshot(vClient, snapshotId);
		 Task task = generateTask(sessionId);
		 if(hypervTask.getReturnCode() == 0){
			logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_SUCCESS, new Object[]{snapshotId}));
			updateSuccessTask(sessionId, task, hypervId, "deleteSnapshot"); 
		 }
		 else if(hypervTask.getReturnCode() == 4096){
			 updateTaskController(sessionId, task, hypervId, "deleteSnapshot", "RUNNING");
			startTaskUpdateThreadDeleteSnapshot(vClient, sessionId, task, hypervId, snapshotId, hypervTask); 
		}
		 else{
			logger.error(
					logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_FAILED, new Object[]{snapshotId, String.valueOf(hypervTask.getReturnCode())}));
		 	updateFailedTask(sessionId, task, hypervId, "deleteSnapshot");
		 }
		return task.getId();
		
	}

	private void startTaskUpdateThreadDeleteSnapshot(HypervClient vClient, String sessionId, Task task, String hypervId,
			String snapshotId, HypervTask hypervTask) {
		// The snapshot id is passed in place of a VM id. Otherwise the arguments match the create
		// hand-off.
		asyncWorker.updateTaskAfterDoneDeleteSnapshot(vClient, sessionId, task, hypervId, snapshotId, hypervTask);
		
	}
	/**
	 * Same three-way flow for the provider's deleteSnapshotTree call, with the task named
	 * deleteSnapshotTree.
	 */
	public String deleteSnapshotTreeA(HypervClient vClient, String sessionId, String hypervId, String snapshotId) {
		HypervTask hypervTask = wmiProvider.deleteSnapshotTree(vClient, snapshotId);
		 Task task = generateTask(sessionId);
		 if(hypervTask.getReturnCode() == 0){
			logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_TREE_SUCCESS, new Object[]{snapshotId}));
			updateSuccessTask(sessionId, task, hypervId, "deleteSnapshotTree"); 
		 }
		 else if(hypervTask.getReturnCode() == 4096){
			 updateTaskController(sessionId, task, hypervId, "deleteSnapshotTree", "RUNNING");
			startTaskUpdateThreadDeleteSnapshotTree(vClient, sessionId, task, hypervId, snapshotId, hypervTask); 
		}
		 else{
			logger.error(
					logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_SNAP_TREE_FAILED, new Object[]{snapshotId, String.valueOf(hypervTask.getReturnCode())}));
		 	updateFailedTask(sessionId, task, hypervId, "deleteSnapshotTree");
		 }
		return task.getId();
		
	}

	private void startTaskUpdateThreadDeleteSnapshotTree(HypervClient vClient, String sessionId, Task task,
			String hypervId, String snapshotId, HypervTask hypervTask) {
		asyncWorker.updateTaskAfterDoneDeleteSnapshotTree(vClient, sessionId, task, hypervId, snapshotId, hypervTask);
	}
	/**
	 * Same three-way flow for the provider's applySnapshot call, with the task named applySnapshot
	 * and its own success and failure log messages.
	 */
	public String applySnapshotA(HypervClient vClient, String sessionId, String hypervId, String snapshotId) {
		HypervTask hypervTask = wmiProvider.applySnapshot(vClient, snapshotId);
		 Task task = generateTask(sessionId);
		 if(hypervTask.getReturnCode() == 0){
			logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_APPLY_SNAP_SUCCESS, new Object[]{snapshotId}));
			updateSuccessTask(sessionId, task, hypervId, "applySnapshot"); 
		 }
		 else if(hypervTask.getReturnCode() == 4096){
			 updateTaskController(sessionId, task, hypervId, "applySnapshot", "RUNNING");
			startTaskUpdateThreadApplySnapshot(vClient, sessionId, task, hypervId, snapshotId, hypervTask); 
		}
		 else{
			logger.error(
					logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_APPLY_SNAP_FAILED, new Object[]{snapshotId, String.valueOf(hypervTask.getReturnCode())}));
		 	updateFailedTask(sessionId, task, hypervId, "applySnapshot");
		 }
		return task.getId();

	}
	private void startTaskUpdateThreadApplySnapshot(HypervClient vClient, String sessionId, Task task, String hypervId,
			String snapshotId, HypervTask hypervTask) {
		// As with the other hand-offs, the task is already saved as RUNNING when this is called.
		asyncWorker.updateTaskAfterDoneApplySnapshot(vClient, sessionId, task, hypervId, snapshotId, hypervTask);
	}
}
