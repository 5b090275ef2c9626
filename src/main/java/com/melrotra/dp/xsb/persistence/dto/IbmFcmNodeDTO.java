/*
 * Carries the settings for one node reached over a remote connection: host address, command-line
 * tool file, path and version, connection retry, timeout and server-alive values, vCenter server
 * details, site and a raw JSON properties string. A new instance starts with the UNKNOWN message
 * type, and names are trimmed as they are set. The transient total and page fields are kept out of
 * Java serialization. The other members are plain field accessors with no checks.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.Properties;

public class IbmFcmNodeDTO extends DTOBase {
	private ObjWithHref user;
	private String vmcliVersion;
	private String fcmVersion;
	private String hostAddress;
	private String resourceType;
	/**
	 * These numeric settings start at 0 and no setter checks their range, so a caller must apply
	 * any limits it needs.
	 */
	private int channelConnectRetryCount;
	private int sessionConnectTimeout;
	private int serverAliveCountMax;
	private int serverAliveInterval;
	/**
	 * Stored as a long, while the other timeouts and counts above are int.
	 */
	private long commandTimeout;
	private String vCenterServerUser;
	private String vCenterServer;
	private String vCenterServerHostname;
	private String description;
	private String uniqueId;
	/**
	 * A primitive long, so an unset site id reads as 0 rather than null.
	 */
	private long siteId;
	private String vmCliFilename;
	private String vmCliPath;
	/**
	 * The getter returns this same Properties instance, so changes a caller makes to it show up in
	 * this DTO.
	 */
	private Properties connectionProperties;
	/**
	 * Jackson writes this string into JSON output unquoted, exactly as it stands, so it must
	 * already hold valid JSON text or the produced document is malformed.
	 */
	@JsonRawValue
	private String properties;
	/**
	 * Both are boxed, so they read null until set; transient keeps them out of Java serialization.
	 */
	private transient Long total;
	private transient Integer page;

	public IbmFcmNodeDTO() {
		// Sets the inherited type field so that a new node starts with a non-null type.
		this.type = XSBMessageType.UNKNOWN.name();
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	/**
	 * Accepts any string, including ones that name no XSBMessageType constant.
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void setName(String name) {
		// A null name is ignored and leaves the previous name in place; otherwise surrounding
		// whitespace is cut, so "  node1 " is stored as "node1".
		if (null != name)
			super.setName(name.trim());
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public int getChannelConnectRetryCount() {
		return channelConnectRetryCount;
	}

	public void setChannelConnectRetryCount(int channelConnectRetryCount) {
		this.channelConnectRetryCount = channelConnectRetryCount;
	}

	public int getSessionConnectTimeout() {
		return sessionConnectTimeout;
	}

	public void setSessionConnectTimeout(int sessionConnectTimeout) {
		this.sessionConnectTimeout = sessionConnectTimeout;
	}

	public int getServerAliveCountMax() {
		return serverAliveCountMax;
	}

	public void setServerAliveCountMax(int serverAliveCountMax) {
		this.serverAliveCountMax = serverAliveCountMax;
	}

	public int getServerAliveInterval() {
		return serverAliveInterval;
	}

	public void setServerAliveInterval(int serverAliveInterval) {
		this.serverAliveInterval = serverAliveInterval;
	}

	public long getCommandTimeout() {
		return commandTimeout;
	}

	public void setCommandTimeout(long commandTimeout) {
		this.commandTimeout = commandTimeout;
	}

	public String getvCenterServerUser() {
		return vCenterServerUser;
	}

	public void setvCenterServerUser(String vCenterServerUser) {
		this.vCenterServerUser = vCenterServerUser;
	}

	public String getvCenterServer() {
		return vCenterServer;
	}

	public void setvCenterServer(String vCenterServer) {
		this.vCenterServer = vCenterServer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Properties getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getVmcliVersion() {
		return vmcliVersion;
	}

	public void setVmcliVersion(String vmcliVersion) {
		this.vmcliVersion = vmcliVersion;
	}

	public String getFcmVersion() {
		return fcmVersion;
	}

	public void setFcmVersion(String fcmVersion) {
		this.fcmVersion = fcmVersion;
	}

	public String getVmCliFilename() {
		return vmCliFilename;
	}

	public void setVmCliFilename(String vmCliFilename) {
		this.vmCliFilename = vmCliFilename;
	}

	public String getVmCliPath() {
		return vmCliPath;
	}

	public void setVmCliPath(String vmCliPath) {
		this.vmCliPath = vmCliPath;
	}

	public String getvCenterServerHostname() {
		return vCenterServerHostname;
	}

	public void setvCenterServerHostname(String vCenterServerHostname) {
		this.vCenterServerHostname = vCenterServerHostname;
	}
}
