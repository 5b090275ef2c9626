/*
 * Holds the live state of one discovery run and serves as the TaskUpdater its worker reports
 * through. Workers call setPercentage, addServer and addServers and poll shouldQuit. TaskManager
 * reads snapshots with getStatusNoLock and ends the run with complete. Mutations happen under this
 * object's monitor, while the resulting Task is pushed to the CentralTaskUpdater after the lock is
 * released, so the remote call does not block readers. The methods ending in NoLock take no lock
 * themselves.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.api.commons.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.springframework.hateoas.Link;

public class TaskSession implements TaskUpdater {
	private final String sessionId;
	private final CentralTaskUpdater centralTaskUpdater;
	private final TaskSpec spec;
	private final String id;
	private final IPRange range;
	private final Map<String, TaskStore.IDInfo> registeredServers;
	private final String rootURL;
	
	/**
	 * Last value set by the worker; 0 until the first call.
	 */
	private int percentage;
	private long startTime;
	/**
	 * Null while running; complete sets it, which marks the run finished for status, central state
	 * and expiry.
	 */
	private Long endTime;
	private long processingTime;
	private List<Server> servers;
	private boolean deleted;
	/**
	 * Index into servers of the first entry not yet returned by a changed status request.
	 */
	private int lastChangeIndex;
	/**
	 * Host addresses already accepted, so a server reported twice is kept once.
	 */
	private Set<String> uniqueServers;
	
	public TaskSession(
			String sessionId,
			CentralTaskUpdater centralTaskUpdater,
			TaskSpec spec, 
			String id, 
			IPRange range, 
			Map<String, TaskStore.IDInfo> registeredServers, 
			String rootURL) {
		
		this.sessionId = sessionId;
		this.centralTaskUpdater =centralTaskUpdater;
		this.spec = spec;
		this.id = id;
		this.range = range;
		this.registeredServers = registeredServers;
		this.rootURL = rootURL;
		this.startTime = System.currentTimeMillis();
		this.servers = new ArrayList<Server>();
		this.deleted = false;
		this.uniqueServers = new TreeSet<String>();
	}

	public void complete() {
		synchronized (this)
		{
			endTime = new Long(System.currentTimeMillis());
			processingTime = endTime - startTime;
		}
	}
	
	public boolean isDeletedNoLock()
	{
		return deleted;
	}
	
	public void deleteNoLock()
	{
		deleted = true;
	}
	
	public TaskStatus getStatusNoLock(boolean changed) {
		TaskStatus status = new TaskStatus();
		
		status.setSpec(spec);
		status.setId(id);
		status.setRunning(endTime == null);
		status.setPercentage(percentage);
		status.setStartTime(startTime);
		status.setEndTime(endTime);
		// While running this is the time elapsed so far; afterwards it is the fixed duration.
		status.setProcessingTime(endTime == null ? System.currentTimeMillis() - startTime : processingTime);
		
		if (changed) {
			// Example: with 5 servers and lastChangeIndex 3, entries 3 and 4 are returned and the
			// index moves to 5.
			status.setServers(new ArrayList<Server>(servers.size() - lastChangeIndex));
			for (int i = lastChangeIndex; i < servers.size(); i++) {
				status.getServers().add(servers.get(i));
			}
			lastChangeIndex = servers.size();
		} else {
			status.setServers(new ArrayList<Server>(servers.size()));
			status.getServers().addAll(servers);
		}
	
		return status;
	}
	
	public boolean expiredNoLock() {
		// True only once finished and more than 60000 ms past endTime.
		if (endTime != null && System.currentTimeMillis() - endTime > 1000 * 60) { // one minute
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public TaskSpec getSpec() {
		return spec;
	}

	@Override
	public boolean shouldQuit() {
		synchronized (this) {
			// The worker should stop once TaskManager has deleted the session or it has expired.
			if (deleted || expiredNoLock()) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	@Override
	public IPRange getIPRange() {
		return range;
	}

	@Override
	public void setPercentage(int percentage) {
		Task task = null;
		
		synchronized (this) {
			// Notifies only when the tens digit changes: 19 to 20 notifies, while 21 to 29 does
			// not.
			boolean notify = percentage / 10 != this.percentage / 10;
			this.percentage = percentage;
			
			if (notify) {
				task = toTaskNoLock();
			}
		}
		
		if (task != null) {
			centralTaskUpdater.updateCentralStatus(task, sessionId);
		}
	}

	@Override
	public void addServer(Server server) {
		Task task = null;
		synchronized (this) {
			// Deduplicates by host address and stores a clone carrying the id and links.
			if (uniqueServers.add(server.getHostAddress())) {
				Server copy = server.clone();
				addIdAndLinks(copy);
				servers.add(copy);
				// With newOnly set, only a server not already registered triggers a central
				// update.
				if (!spec.isNewOnly() || copy.getId() == null) {
					task = toTaskNoLock();
				}
			}
		}
		if (task != null) {
			centralTaskUpdater.updateCentralStatus(task, sessionId);
		}
	}
	
	@Override
	public void addServers(List<Server> servers) {
		Task task = null;
		synchronized (this) {
			// Sends one central update for the whole batch: always when newOnly is off, otherwise
			// only if at least one newly added server is unregistered.
			boolean update = !spec.isNewOnly();
			for (Server one : servers) {
				if (uniqueServers.add(one.getHostAddress())) {
					Server copy = one.clone();
					addIdAndLinks(copy);
					this.servers.add(copy);
					if (copy.getId() == null)
					{
						update = true;
					}
				}
			}
			
			if (update) {
				task = toTaskNoLock();
			}
		}
		
		if (task != null) {
			centralTaskUpdater.updateCentralStatus(task, sessionId);
		}
	}
	
	private void addIdAndLinks(Server server) {
		// Matches by exact host address against the registered-server map taken at task creation.
		// Known servers get their id, site id and a self link to their resource. Others get a
		// register link with rel create to the type's collection path.
		TaskStore.IDInfo idInfo = this.registeredServers.get(server.getHostAddress());
		Map<String, Link> links = new TreeMap<String, Link>();
		if (idInfo != null) {
			server.setId(idInfo.getId());
			server.setSiteId(idInfo.getSiteId());
			links.put("self", Link.of(rootURL + "/api/" + spec.getType().toResourceType() + "/" + server.getId(), "self"));
		}
		else {
			server.setId(null);
			server.setSiteId(null);
			links.put("register", Link.of(rootURL + "/api/" + spec.getType().toResourceType(), "create"));
		}
		
		server.setLinks(links);
	}
	
	public Task toTaskNoLock() {
		Task task = new Task();
		task.setId(id);
		task.setName(spec.getRange());
		
		// Status is SUCCESS once complete has run, and RUNNING before that.
		task.setStatus(endTime == null ? "RUNNING" : "SUCCESS");
		task.setType(spec.getType().name());
		Map<String, Object> custom = new TreeMap<String, Object>();
		custom.put("percentage", new Integer(percentage));
		List<Server> copy = new ArrayList<Server>();
		// With newOnly, servers that already have an id are left out of the central task.
		if (spec.isNewOnly()) {
			for (Server server : servers) {
				if (server.getId() == null) {
					copy.add(server);
				}
			}
		}
		else {
			copy.addAll(servers);
		}
		
		custom.put("servers", copy);
		task.setCustom(custom);
		return task;
	}
}
