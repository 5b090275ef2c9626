/*
 * Holds one archive's connection settings: host, port, SSL flag, version, site and server details,
 * and a JSON string of extra properties. The archive id and name are not stored here but pass
 * through to the inherited id and name. The properties string becomes a ResourceProperties object
 * only on demand.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Archive object attributes. 
 */
public class ArchiveDTO extends DTOBase {
	
	@NotNull
	private String hostAddress;
	private String serverInfo;
	private String hostId;
	private String properties;
	/**
	 * Defaults to true, so a new archive is taken as using SSL until it is set otherwise.
	 */
	private boolean sslConnection = true;
	@Min(0)
	private int portNumber = 0;
	private String version;
	private String siteId;
	private String siteName;
	private String serverType;
	private String archiveType;
	private ObjWithHref user;
	
	public ArchiveDTO() {
		super();
	}
	
	/**
	 * Alias of the inherited id; setArchiveId writes that same value, so both views agree.
	 */
	public Long getArchiveId() {
		return super.getId();
	}
	
	public void setArchiveId(Long archiveId) {
		super.setId(archiveId);
	}
	
	public String getArchiveName() {
		return super.getName();
	}
	
	public void setArchiveName(String archiveName) {
		super.setName(archiveName);
	}
	
	public String getHostAddress() {
		return hostAddress;
	}
	
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
	
	public String getServerInfo() {
		return serverInfo;
	}
	
	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}
	
	public String getHostId() {
		return hostId;
	}
	
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	
	public String getProperties() {
		return properties;
	}
	
	public void setProperties(String properties) {
		this.properties = properties;
	}

	@Override
	public String toString() {
		// Uses the inherited name, giving for example "Archive (Primary)", or "Archive (null)"
		// when no name has been set.
		return "Archive (" + getArchiveName() + ")";
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Returns an empty ResourceProperties when the string is null or has length 0, else parses it
	 * as JSON; each call builds a new object, so changes to it are not written back to properties.
	 */
	public ResourceProperties retrievePropertiesAsObject() {
		return (properties == null || properties.length() == 0) ? new ResourceProperties() :
			ResourceProperties.deserializeFromJSONString(properties);
	}
    
	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}
	
	public boolean isSSLConnection() {
		return sslConnection;
	}

	public void setSSLConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

    public String getVersion() {
		return version;
	}
    
    public void setVersion(String version) {
		this.version = version;
	}
	
	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	
	public String getSiteName() {
		return siteName;
	}
	
	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}


	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	
	public String getArchiveType() {
		return archiveType;
	}

	public void setArchiveType(String archiveType) {
		this.archiveType = archiveType;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}
}
