/*
 * Starts Hyper-V virtual disk jobs (create, attach, detach) through WmiProvider, records each one
 * as a Task in TaskHandler and returns the task id to the caller. Each public method calls the
 * provider first, then creates a task, then branches on the provider's return code. A code of 0
 * stores the task as SUCCESS with a result href. A code of 4096 stores it as RUNNING and hands the
 * task and provider job to AsyncWorker. Any other code is logged and stored as ERROR. The private
 * helpers keep one order: a task gets its id from createTask before its name, status and type are
 * set and sent with updateTask.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.commons.task.TaskStatus;
import com.melrotra.dp.xsb.api.hyperv.controller.AsyncWorker;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;
import com.melrotra.dp.xsb.api.hyperv.messages.LogMessages;
import com.melrotra.dp.xsb.api.hyperv.messages.VDiskBehaviours;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * All four collaborators are filled by Spring field injection, so an instance works only when the
 * container builds it; one made with plain new has null fields.
 */
public class HypervVirtualDiskTask {

	@Autowired
	private TaskHandler taskHandler;

	@Autowired
    private WmiProvider wmiProvider;

    @Autowired
    private AsyncWorker asyncWorker;
    
    private static final Logger logger = LoggerFactory.getLogger(HypervVirtualDiskTask.class);

    @Autowired
    private EnumMessageSource logMessages;
    
    /**
     * Read once when the class loads, so a later change to the log locale in XSBEnv does not reach
     * these messages.
     */
    private static final Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * Type stamped on every task this class updates, because every update passes through
	 * updateTaskController.
	 */
	private static final String HYPERV = "HYPERV"; 
    
    /**
     * The provider call runs before generateTask, so if it throws, no task is created. The
     * returned id lets the caller follow the task while a RUNNING job is finished by the worker.
     */
    public String createVirtualDiskImageA(HypervClient vClient, String sessionId, String hypervId, String path, long sizeBytes, String format, String type, String parentPath) {
		HypervTask hypervTask = wmiProvider.createVirtualDiskImage(vClient, path, sizeBytes, format, type, parentPath);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
            logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_VDISK_SUCCESS, path));
			// With vmId null, the href is the controller URL plus "/h1/disk/" and the encoded
			// path, taking hypervId "h1" as an example.
			updateSuccessTask(sessionId, task, hypervId, null, path, "createVirtualDiskImage");
        } else if (hypervTask.getReturnCode() == 4096) {
			// job started asynchronously; completion is tracked by the async worker
			updateTaskController(sessionId, task, hypervId, "createVirtualDiskImage", "RUNNING");
            // RUNNING is stored before the worker receives the task, so any status the worker
            // writes afterwards is not overwritten by it.
            startTaskUpdateThreadCreateVirtualDiskImage(vClient, sessionId, task, hypervId, path, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_VDISK_FAILED, path, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, null, path, "createVirtualDiskImage");
		}
        return task.getId();
	}

	/**
	 * The href is set on the task object before updateTaskController pushes it, so a single
	 * updateTask call stores both the href and the SUCCESS status.
	 */
	private void updateSuccessTask(String sessionId, Task task, String hypervId, String vmId, String path, String taskName) {
		updateTaskHref(task, hypervId, vmId, path);
		updateTaskController(sessionId, task, hypervId, taskName, TaskStatus.SUCCESS.name());
	}
	
	private void updateFailedTask(String sessionId, Task task, String hypervId, String vmId, String path, String taskName) {
		updateTaskHref(task, hypervId, vmId, path);
		updateTaskController(sessionId, task, hypervId, taskName, TaskStatus.ERROR.name());
	}

	/**
	 * Builds controllerUrl/hypervId, then adds "/vm/" plus vmId and then "/disk/" plus path. Each
	 * segment is added only when it is non-null and non-empty, and each is passed through
	 * HypervUtil.encodeURL.
	 */
	private void updateTaskHref(Task task, String hypervId, String vmId, String path) {
		String resultHref = taskHandler.getControllerUrl() + "/" + hypervId;
		if (vmId!= null && !vmId.isEmpty()) {
			resultHref += "/vm/" + HypervUtil.encodeURL(vmId);
		}
		if (path != null && !path.isEmpty()) {
			resultHref += "/disk/" + HypervUtil.encodeURL(path);	
		}
		// The whole string, segments included, is reparsed through URL and the multi-argument URI
		// constructor, which quotes characters not legal in a URI and drops any fragment. On
		// either exception the stack trace is printed and the string built above is stored
		// unchanged.
		try {
			URL url = new URL(resultHref);
			URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null);
			resultHref = uri.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		task.setResult(resultHref);
	}

	/**
	 * The id comes from TaskHandler.createTask and is copied onto the same Task object. Later
	 * updates reuse that object, so they reach the stored task.
	 */
	private Task generateTask(String sessionId) {
		Task task = new Task();
		String taskId = taskHandler.createTask(task, sessionId);
		task.setId(taskId);
        return task;
	}

	/**
	 * Name, status and type must be set before updateTask sends the task under sessionId. The
	 * status is either a TaskStatus name or the literal "RUNNING".
	 */
	private void updateTaskController(String sessionId, Task task, String hypervId, String taskName, String status) {
		task.setName(taskName);
        task.setStatus(status);
        task.setType(HYPERV);
        taskHandler.updateTask(task, sessionId);
	}
	
	private void startTaskUpdateThreadCreateVirtualDiskImage(HypervClient vClient, String sessionId, Task task, String hypervId, String path, HypervTask hypervTask) {
        asyncWorker.updateTaskAfterDiskBehaviour(vClient, sessionId, task, hypervId, null, path, hypervTask, VDiskBehaviours.HV_CREATE_VDISK);
    }

    public String attachVirtualDiskA(HypervClient vClient, String sessionId, String hypervId, String vmId, String path) {
		// On a return code of 0, the disk id read from the provider's task result becomes the href
		// path, with no vm segment. The failure branch uses the vmId and the requested path
		// instead.
		HypervTask hypervTask = wmiProvider.attachVirutalDisk(vClient, vmId, path);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
			logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_ATTACH_VDISK_SUCCESS, path));
			String diskId = wmiProvider.getTaskResult(hypervTask);
			updateSuccessTask(sessionId, task, hypervId, null, diskId, "attachVirtualDisk");
        } else if (hypervTask.getReturnCode() == 4096) {
			updateTaskController(sessionId, task, hypervId, "attachVirtualDisk", "RUNNING");
			startTaskUpdateThreadAttachVirtualDisk(vClient, sessionId, task, hypervId, null, path, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_ATTACH_VDISK_FAILED, path, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, vmId, path, "attachVirtualDisk");
		}
        return task.getId();
	}

	private void startTaskUpdateThreadAttachVirtualDisk(HypervClient vClient, String sessionId, Task task, String hypervId, String vmId, String path, HypervTask hypervTask) {
        asyncWorker.updateTaskAfterDiskBehaviour(vClient, sessionId, task, hypervId, vmId, path, hypervTask, VDiskBehaviours.HV_ATTACH_VDISK);
    }

    /**
     * On success, vmId and path are both null, so the stored href is only controllerUrl/hypervId.
     * On failure, the disk id is appended as the disk segment.
     */
    public String detachVirtualDiskA(HypervClient vClient, String sessionId, String hypervId, String vmId, String diskId) {
		HypervTask hypervTask = wmiProvider.detachVirutalDisk(vClient, vmId, diskId);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
			logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DETACH_VDISK_SUCCESS, diskId));
			updateSuccessTask(sessionId, task, hypervId, null, null, "detachVirtualDisk");
        } else if (hypervTask.getReturnCode() == 4096) {
			updateTaskController(sessionId, task, hypervId, "detachVirtualDisk", "RUNNING");
			startTaskUpdateThreadDetachVirtualDisk(vClient, sessionId, task, hypervId, diskId, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DETACH_VDISK_FAILED, diskId, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, null, diskId, "detachVirtualDisk");
		}
		return task.getId();
	}

	/**
	 * The disk id arrives as path and goes to the worker with a null vmId, tagged HV_DETECH_VDISK.
	 */
	private void startTaskUpdateThreadDetachVirtualDisk(HypervClient vClient, String sessionId, Task task, String hypervId, String path, HypervTask hypervTask) {
		asyncWorker.updateTaskAfterDiskBehaviour(vClient, sessionId, task, hypervId, null, path, hypervTask, VDiskBehaviours.HV_DETECH_VDISK);
	}
    
}
