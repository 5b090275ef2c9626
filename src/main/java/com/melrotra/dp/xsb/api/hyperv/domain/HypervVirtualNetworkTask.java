/*
 * Starts Hyper-V network jobs for a VM (create, delete, modify) through WmiProvider, tracks each
 * as a Task in TaskHandler and returns the task id. Each public method calls the provider, creates
 * a task, then branches on the return code. A code of 0 stores SUCCESS with a result href. A code
 * of 4096 stores RUNNING and passes the task to AsyncWorker with a NetworkBehaviours value. Other
 * codes are logged and stored as ERROR. The href here differs from the disk class: the vm and
 * network segments are appended after URI normalisation rather than run through it.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.commons.task.TaskStatus;
import com.melrotra.dp.xsb.api.hyperv.controller.AsyncWorker;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;
import com.melrotra.dp.xsb.api.hyperv.messages.LogMessages;
import com.melrotra.dp.xsb.api.hyperv.messages.NetworkBehaviours;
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
 * Collaborators are filled by Spring field injection; an instance made with plain new has null
 * fields.
 */
public class HypervVirtualNetworkTask {

	@Autowired
	private TaskHandler taskHandler;

	@Autowired
    private WmiProvider wmiProvider;

    @Autowired
    private AsyncWorker asyncWorker;
    
    private static final Logger logger = LoggerFactory.getLogger(HypervVirtualNetworkTask.class);

    @Autowired
    private EnumMessageSource logMessages;
    
    /**
     * Read once at class load, so later changes to the log locale are not seen here.
     */
    private static final Locale LOCALE = XSBEnv.getLogLocale();

	private static final String HYPERV = "HYPERV"; 
    
    /**
     * The name doubles as the network segment of the href. The vmId reaches the provider but not
     * the href in either the success or the failure branch.
     */
    public String createNetworkA(HypervClient vClient, String sessionId, String hypervId, String vmId, String mac, String name) {
		HypervTask hypervTask = wmiProvider.createVmNetwork(vClient, vmId, mac, name);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
            logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_NETWORK_SUCCESS, name));
			updateSuccessTask(sessionId, task, hypervId, null, name, "createNetwork");
        } else if (hypervTask.getReturnCode() == 4096) {
			// job started asynchronously; completion is tracked by the async worker
			updateTaskController(sessionId, task, hypervId, "createNetwork", "RUNNING");
            startTaskUpdateThreadCreateNetwork(vClient, sessionId, task, hypervId, name, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_CREATE_NETWORK_FAILED, name, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, null, name, "createNetwork");
		}
        return task.getId();
	}

	/**
	 * Both synchronous branches include the vm segment. For example, hypervId "h1", vmId "vm1" and
	 * id "n1" give controllerUrl/h1, then "/vm/" with the encoded "vm1", then "/network/" with the
	 * encoded "n1".
	 */
	public String deleteNetworkA(HypervClient vClient, String sessionId, String hypervId, String vmId, String id) {
		HypervTask hypervTask = wmiProvider.deleteVmNetwork(vClient, vmId, id);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
			logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_NETWORK_SUCCESS, id));
			updateSuccessTask(sessionId, task, hypervId, vmId, id, "deleteNetwork");
        } else if (hypervTask.getReturnCode() == 4096) {
			updateTaskController(sessionId, task, hypervId, "deleteNetwork", "RUNNING");
			startTaskUpdateThreadDeleteNetwork(vClient, sessionId, task, hypervId, vmId, id, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_DELETE_NETWORK_FAILED, id, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, vmId, id, "deleteNetwork");
		}
		return task.getId();
	}

	/**
	 * addr and networkName reach only the provider. The task href is built from vmId and id
	 * exactly as in deleteNetworkA.
	 */
	public String modifyNetworkA(HypervClient vClient, String sessionId, String hypervId, String vmId, String id, String addr, String networkName) {
		HypervTask hypervTask = wmiProvider.modifyVmNetwork(vClient, vmId, id, addr, networkName);
		Task task = generateTask(sessionId);
		if (hypervTask.getReturnCode() == 0) {
			logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_MODIFY_NETWORK_SUCCESS, id));
			updateSuccessTask(sessionId, task, hypervId, vmId, id, "modifyNetwork");
        } else if (hypervTask.getReturnCode() == 4096) {
            updateTaskController(sessionId, task, hypervId, "modifyNetwork", "RUNNING");
            // RUNNING is stored before the hand-off, so a status the worker writes later is not
            // replaced by it.
            startTaskUpdateThreadModifyNetwork(vClient, sessionId, task, hypervId, vmId, id, hypervTask);
        } else {
			logger.error(logMessages.getMessage(LOCALE, LogMessages.HV_UPDATE_MODIFY_NETWORK_FAILED, id, String.valueOf(hypervTask.getReturnCode())));
			updateFailedTask(sessionId, task, hypervId, vmId, id, "modifyNetwork");
		}
        return task.getId();
	}

	/**
	 * Setting the href first lets the single updateTask call store both the href and the SUCCESS
	 * status.
	 */
	private void updateSuccessTask(String sessionId, Task task, String hypervId, String vmId, String id, String taskName) {
		updateTaskHref(task, hypervId, vmId, id);
		updateTaskController(sessionId, task, hypervId, taskName, TaskStatus.SUCCESS.name());
	}

	private void updateFailedTask(String sessionId, Task task, String hypervId, String vmId, String id, String taskName) {
		updateTaskHref(task, hypervId, vmId, id);
		updateTaskController(sessionId, task, hypervId, taskName, TaskStatus.ERROR.name());
	}

	/**
	 * path carries a network name or id and becomes the "/network/" segment. encodedPath starts
	 * empty, so with neither vmId nor id the href stays controllerUrl/hypervId.
	 */
	private void updateTaskHref(Task task, String hypervId, String vmId, String path) {
		String resultHref = taskHandler.getControllerUrl() + "/" + hypervId;
		String encodedPath = "";
		if (vmId!= null && !vmId.isEmpty()) {
			encodedPath += "/vm/" + HypervUtil.encodeURL(vmId);
		}
		if (path != null && !path.isEmpty()) {
			encodedPath += "/network/" + HypervUtil.encodeURL(path);	
		}
		// The multi-argument URI constructor quotes characters not legal in a URI and drops any
		// fragment, so only the controller URL and hypervId go through it; the segments, already
		// encoded, are appended afterwards. On a parse failure the string built above is kept as is.
		try {
			URL url = new URL(resultHref);
			URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null);
			resultHref = uri.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// The concatenation sits after the try, so the encoded segments are stored even when
		// normalisation fails.
		task.setResult(resultHref + encodedPath);
	}

	/**
	 * The handler-assigned id is copied onto this Task object, which every later update reuses.
	 */
	private Task generateTask(String sessionId) {
		Task task = new Task();
		String taskId = taskHandler.createTask(task, sessionId);
		task.setId(taskId);
        return task;
	}

	/**
	 * Fields are set before updateTask sends the task; status is a TaskStatus name or the literal
	 * "RUNNING".
	 */
	private void updateTaskController(String sessionId, Task task, String hypervId, String taskName, String status) {
		task.setName(taskName);
        task.setStatus(status);
        task.setType(HYPERV);
        taskHandler.updateTask(task, sessionId);
	}

	/**
	 * Create jobs are handed to the worker with a null vmId; delete and modify jobs with their
	 * vmId, as their synchronous results carry the vm segment.
	 */
	private void startTaskUpdateThreadCreateNetwork(HypervClient vClient, String sessionId, Task task, String hypervId, String name, HypervTask hypervTask) {
        // The network name is passed in the id position, with HV_CREATE_NETWORK.
        asyncWorker.updateTaskAfterNetworkBehaviour(vClient, sessionId, task, hypervId, null, name, hypervTask, NetworkBehaviours.HV_CREATE_NETWORK);
	}

	private void startTaskUpdateThreadDeleteNetwork(HypervClient vClient, String sessionId, Task task, String hypervId, String vmId, String id, HypervTask hypervTask) {
        asyncWorker.updateTaskAfterNetworkBehaviour(vClient, sessionId, task, hypervId, vmId, id, hypervTask, NetworkBehaviours.HV_DELETE_NETWORK);
	}

    private void startTaskUpdateThreadModifyNetwork(HypervClient vClient, String sessionId, Task task, String hypervId, String vmId, String id, HypervTask hypervTask) {
		asyncWorker.updateTaskAfterNetworkBehaviour(vClient, sessionId, task, hypervId, vmId, id, hypervTask, NetworkBehaviours.HV_MODIFY_NETWORK);
	}
    
}
