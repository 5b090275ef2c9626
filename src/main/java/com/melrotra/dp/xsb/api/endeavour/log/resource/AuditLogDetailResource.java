/*
 * Holds one audit entry as the audit detail assembler fills it, from a stored LogDTO or from an
 * already translated search entry, with links from the base resource; operation and description
 * carry translated text.
 */
package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One audit log entry, translated, with its links.
 */
public class AuditLogDetailResource extends BaseResourceSupport {

	private long accessTime;
	/**
	 * Always equal to accessTime, since both are set from the same log time in epoch milliseconds.
	 */
	private long serverTime;
	private String user;
	/**
	 * A single string, not a list: the groups wrapped in double quotes, or an empty string when
	 * there are none.
	 */
	private String groups;
	private String operation;
	private String requesterIp;
	private String description;

	public long getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getRequesterIp() {
		return requesterIp;
	}

	public void setRequesterIp(String requesterIp) {
		this.requesterIp = requesterIp;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
