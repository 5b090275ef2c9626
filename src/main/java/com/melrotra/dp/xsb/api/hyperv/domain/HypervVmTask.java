/*
 * Starts, stops and shuts down Hyper-V VMs through WmiProvider, records each request as a Task in
 * TaskHandler and returns its id. Each public method calls the provider, creates a task, then
 * branches on the return code. A code of 0 stores SUCCESS with an href to the VM. A code of 4096
 * stores RUNNING and passes the task to an AsyncWorker method specific to that operation. Other
 * codes are logged and stored as ERROR. The three operations differ only in the provider call,
 * message keys, task name and worker method.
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

/**
 * Collaborators are filled by Spring field injection; an instance made with plain new has null
 * fields.
 */
public class HypervVmTask {

	@Autowired
	private TaskHandler taskHandler;

	@Autowired
    private WmiProvider wmiProvider;

    @Autowired
    private AsyncWorker asyncWorker;
    
    private static final Logger logger = LoggerFactory.getLogger(HypervVmTask.class);

    @Autowired
    private EnumMessageSource logMessages;
    
    /**
     * Fixed at class load from XSBEnv, so later locale changes are not picked up.
     */
    private static final Locale LOCALE = XSBEnv.getLogLocale();

	private static final String HYPERV = "HYPERV"; 
    
    /**
     * The provider call precedes generateTask, so if the call throws, no task exists and no id is
     * returned.
     */
    public String startVmA(HypervClient vClient, String sessionId, String hypervId, String vmId) {
		HypervTask hypervTask = wmiProvider.startVm(vClient, vmId);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
            logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_START_SUCCESS, vmId));
			// In this class updateSuccessTask takes taskName before vmId, unlike the disk and
			// network classes, which put the id or path before the name.
			updateSuccessTask(sessionId, task, hypervId, "startVm", vmId);
        } else if (hypervTask.getReturnCode() == 4096) {
			// job started asynchronously; completion is tracked by the async worker
			updateTaskController(sessionId, task, hypervId, "startVm", "RUNNING");
            // RUNNING is stored before the worker gets the task, so the worker's later status is
            // not overwritten by it.
            startTaskUpdateThreadVmStart(vClient, sessionId, task, hypervId, vmId, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_START_FAILED, vmId, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, "startVm", vmId);
		}
        return task.getId();
	}
    
	private void updateSuccessTask(String sessionId, Task task, String hypervId, String taskName, String vmId) {
		updateTaskHref(task, hypervId, vmId);
		updateTaskController(sessionId, task, hypervId, taskName, TaskStatus.SUCCESS.name());
	}

	private void updateFailedTask(String sessionId, Task task, String hypervId, String taskName, String vmId) {
		updateTaskHref(task, hypervId, vmId);
		updateTaskController(sessionId, task, hypervId, taskName, TaskStatus.ERROR.name());
	}

	/**
	 * vmId is appended as given, with no HypervUtil.encodeURL or URI step. So hypervId "h1" and
	 * vmId "vm1" give controllerUrl + "/h1/vm/vm1", and a null vmId becomes the text "null".
	 */
	private void updateTaskHref(Task task, String hypervId, String vmId) {
		String resultHref = taskHandler.getControllerUrl() + "/" + hypervId + "/vm/" + vmId;	
		task.setResult(resultHref);
	}

	/**
	 * The id from createTask is set on this same object, which later updateTask calls reuse.
	 */
	private Task generateTask(String sessionId) {
		Task task = new Task();
		String taskId = taskHandler.createTask(task, sessionId);
		task.setId(taskId);
        return task;
	}

	/**
	 * Name, status and type are set before updateTask sends the task; status is a TaskStatus name
	 * or "RUNNING".
	 */
	private void updateTaskController(String sessionId, Task task, String hypervId, String taskName, String status) {
		task.setName(taskName);
        task.setStatus(status);
        task.setType(HYPERV);
        taskHandler.updateTask(task, sessionId);
	}

	/**
	 * VM operations each call their own AsyncWorker method rather than passing a behaviour value
	 * as the disk and network classes do.
	 */
	private void startTaskUpdateThreadVmStart(HypervClient vClient, String sessionId, Task task, String hypervId, String vmId, HypervTask hypervTask) {
        asyncWorker.updateTaskAfterDoneVmStart(vClient, sessionId, task, hypervId, vmId, hypervTask);
	}
    
    /**
     * Same flow as startVmA, with wmiProvider.stopVm, the stop message keys and the task name
     * "stopVm".
     */
    public String stopVmA(HypervClient vClient, String sessionId, String hypervId, String vmId) {
		HypervTask hypervTask = wmiProvider.stopVm(vClient, vmId);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
            logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_STOP_SUCCESS, vmId));
			updateSuccessTask(sessionId, task, hypervId, "stopVm", vmId);
        } else if (hypervTask.getReturnCode() == 4096) {
			updateTaskController(sessionId, task, hypervId, "stopVm", "RUNNING");
            startTaskUpdateThreadVmStop(vClient, sessionId, task, hypervId, vmId, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_STOP_FAILED, vmId, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, "stopVm", vmId);
		}
        return task.getId();
	}

    private void startTaskUpdateThreadVmStop(HypervClient vClient, String sessionId, Task task, String hypervId, String vmId, HypervTask hypervTask) {
        asyncWorker.updateTaskAfterDoneVmStop(vClient, sessionId, task, hypervId, vmId, hypervTask);
	}

	/**
	 * Same flow as startVmA, with wmiProvider.shutdownVm, the shutdown message keys and the task
	 * name "shutdownVm".
	 */
	public String shutdownVmA(HypervClient vClient, String sessionId, String hypervId, String vmId) {
		HypervTask hypervTask = wmiProvider.shutdownVm(vClient, vmId);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
            logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_SHUTDOWN_SUCCESS, vmId));
			updateSuccessTask(sessionId, task, hypervId, "shutdownVm", vmId);
        } else if (hypervTask.getReturnCode() == 4096) {
            updateTaskController(sessionId, task, hypervId, "shutdownVm", "RUNNING");
            startTaskUpdateThreadVmShutdown(vClient, sessionId, task, hypervId, vmId, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_VM_SHUTDOWN_FAILED, vmId, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, "shutdownVm", vmId);
		}
        return task.getId();
	}
    
    /**
     * The task is handed over already marked RUNNING, and the worker receives the provider job for
     * the shutdown.
     */
    private void startTaskUpdateThreadVmShutdown(HypervClient vClient, String sessionId, Task task, String hypervId, String vmId, HypervTask hypervTask) {
		asyncWorker.updateTaskAfterDoneVmShutdown(vClient, sessionId, task, hypervId, vmId, hypervTask);
	}
    
}
