/*
 * Spring component that starts discovery tasks, runs each on a cached thread pool and serves their
 * status until they expire. createTask validates the spec and registers a task with the central
 * TaskHandler to get its id. It then builds a TaskSession and hands it to a worker thread, and the
 * session pushes progress back through updateCentralStatus. The session map is guarded by its own
 * monitor and each session by its own; whenever both are held, the map's is taken first. Every
 * public lookup first drops sessions that finished over a minute ago.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.discovery.exception.DiscoveryCredentialMissingException;
import com.melrotra.dp.xsb.api.discovery.exception.DiscoveryInvalidSnmpVersion;
import com.melrotra.dp.xsb.api.discovery.exception.DiscoveryMaxIPCountException;
import com.melrotra.dp.xsb.api.discovery.exception.DiscoveryTaskNotFoundException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskManager implements CentralTaskUpdater {
	static final Logger logger = LoggerFactory.getLogger(TaskManager.class);
	
	private ExecutorService threadPool;
	/**
	 * Maps task id to session and is guarded by synchronizing on the map itself; it is created in
	 * initialize and set to null in destroy, so calls after destroy would hit a null map.
	 */
	private Map<String, TaskSession> tasks;
	/**
	 * Base for the links attached to discovered servers; it is passed to each new session, so a
	 * change affects only tasks created afterwards.
	 */
	private String rootURL;
	
	@Autowired
	private TaskWorkerFactory taskWorkerFactory;
	@Autowired
	private TaskStore taskStore;
	@Autowired
	private TaskHandler taskHandler;
	@Autowired
	private SecurityHelper securityHelper;
	
	@PostConstruct
	private void initialize() {
		tasks = new TreeMap<String, TaskSession>();
		threadPool = Executors.newCachedThreadPool();
	}
	
	public String getRootURL() {
		return rootURL;
	}

	public void setRootURL(String rootURL) {
		this.rootURL = rootURL;
	}

	/**
	 * Shutdown stops new submissions. Marking each session deleted makes its worker's shouldQuit
	 * return true, and awaitTermination then waits for running workers with no practical time
	 * limit.
	 */
	@PreDestroy
	private void destroy() {
		threadPool.shutdown();
		synchronized (tasks)
		{
			Iterator<Map.Entry<String, TaskSession>> it = tasks.entrySet().iterator();
			while (it.hasNext()) {
				TaskSession session = it.next().getValue();
				synchronized (session) {
					assert(!session.isDeletedNoLock());
					session.deleteNoLock();
					it.remove();
				}
			}
		}
		
		try {
			threadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		threadPool = null;
		tasks = null;
	}
	
	/**
	 * Returns full snapshots of every live session without moving any session's change cursor.
	 */
	public List<TaskStatus> getTasks() {
		List<TaskStatus> copy = new ArrayList<TaskStatus>();
		synchronized (tasks)
		{
			cleanupNoLock();
			for (TaskSession session : tasks.values()) {
				TaskStatus status = null;
				synchronized (session) {
					status = session.getStatusNoLock(false);
				}
				copy.add(status);
			}
		}
		return copy;
	}
	
	/**
	 * With changed true, returns only servers found since the previous changed call for this
	 * session, and that cursor is shared by all callers. Unknown or expired ids throw
	 * DiscoveryTaskNotFoundException.
	 */
	public TaskStatus getTask(String id, boolean changed) {
		synchronized (tasks) {
			cleanupNoLock();
			
			TaskSession session = tasks.get(id);
			if (session == null) {
				throw new DiscoveryTaskNotFoundException();
			}
			
			TaskStatus status = null;
			synchronized (session) {
				status = session.getStatusNoLock(changed);
			}
			
			return status;
		}
	}
	
	/**
	 * Marking the session deleted makes its worker stop at its next shouldQuit check, while
	 * removal makes the id unknown at once.
	 */
	public void deleteTask(String id) {
		synchronized (tasks) {
			cleanupNoLock();
			
			TaskSession session = tasks.get(id);
			if (session == null) {
				throw new DiscoveryTaskNotFoundException();
			}
			
			synchronized (session) {
				session.deleteNoLock();
				tasks.remove(id);
			}
			
		}
	}
	
	/**
	 * Validation runs before any central task is created, so rejected specs leave nothing behind.
	 * Hyper-V needs both user and password. Ranges over 1024 addresses are refused: a /22 block
	 * gives 1022 and passes, a /21 gives 2046 and fails.
	 */
	public TaskStatus createTask(final TaskSpec spec) {
		if (spec.getType() == DiscoveryType.DISCOVERY_HYPERV) {
			if (spec.getUser() == null || spec.getUser().isEmpty() || 
					spec.getPassword() == null || spec.getPassword().isEmpty()) {
				throw new DiscoveryCredentialMissingException();
			}
		}
		
		IPRange range = IPRange.Parse(spec.getRange());
		if (range.getCount() > 1024) {
			throw new DiscoveryMaxIPCountException();
		}
		
		// NetApp specs are filled in place with SNMP community public and version 2c when these
		// are blank; any version other than 1, 2c or 3 is rejected.
		if (spec.getType() == DiscoveryType.DISCOVERY_NETAPP) {
			if (spec.getSnmpCommunity() == null || spec.getSnmpCommunity().isEmpty()) {
				spec.setSnmpCommunity("public");
			}
			
			if (spec.getSnmpVersion() == null || spec.getSnmpVersion().isEmpty()) {
				spec.setSnmpVersion("2c");
			}
			else {
				if (!spec.getSnmpVersion().equals("1") && !spec.getSnmpVersion().equals("2c") && !spec.getSnmpVersion().equals("3")) {
					throw new DiscoveryInvalidSnmpVersion();
				}
			}
		}
		
		final String sessionId = securityHelper.getSessionId();
		String id = taskHandler.createTask(new Task(), sessionId);
		TaskStatus status = null;
		
		synchronized(tasks) {
			cleanupNoLock();
			
			// Registered servers are read once here, so servers registered during the run are not
			// matched.
			final TaskSession session = 
					new TaskSession(sessionId, this, spec, id, range, taskStore.getRegisteredServers(spec.getType()), rootURL);
			
			// Status is taken before the worker is submitted, so the caller sees the initial
			// state.
			status = session.getStatusNoLock(false);
			
			threadPool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							TaskWorker worker = taskWorkerFactory.create(session.getSpec().getType());
							updateCentralStatus(session.toTaskNoLock(), sessionId);
							worker.run(session);
						}
						catch (Exception e) {
							e.printStackTrace();
							logger.error(e.toString());
						}
						// complete runs whether or not the worker threw, so endTime is set and the
						// final update reports SUCCESS in both cases.
						session.complete();
						updateCentralStatus(session.toTaskNoLock(), sessionId);
					}
				}
			);
			
			tasks.put(id, session);
		}
		
		return status;
	}
	
	/**
	 * Caller must hold the tasks lock; sessions whose endTime is more than a minute old are marked
	 * deleted and removed.
	 */
	private void cleanupNoLock() {
		Iterator<Map.Entry<String, TaskSession>> it = tasks.entrySet().iterator();
		while (it.hasNext()) {
			TaskSession session = it.next().getValue();
			synchronized (session) {
				assert(!session.isDeletedNoLock());
				if (session.expiredNoLock()) {
					session.deleteNoLock();
					it.remove();
				}
			}
		}
	}
	
	@Override
	public void updateCentralStatus(Task task, String sessionId) {
		try {
			taskHandler.updateTask(task, sessionId);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
	}
}
