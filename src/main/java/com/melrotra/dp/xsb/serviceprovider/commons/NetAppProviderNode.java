/*
 * Jackson-bound record of a NetApp node: connection settings (host, credentials, SSL flag, port),
 * volume and vserver names, type, site and unique ids, plus nested JSON objects mapped to the
 * Link, Links and Properties types. Each class level carries ignoreUnknown, so extra JSON fields
 * are dropped rather than failing the read. Callers never need to touch the nested types directly,
 * because getHref and getSerialNumber flatten them and return null when any level is missing.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown= true)
public class NetAppProviderNode {
	
	@JsonProperty private Links links;
	/** The NetApp API names a storage system's id "nodeId". */
	@JsonProperty @JsonAlias("nodeId") private String id;
	@JsonProperty private String name;
	@JsonProperty private String hostAddress;
	@JsonProperty private String username;
	@JsonProperty private String password;
	/**
	 * Primitive, so an absent JSON field leaves this false and leaves portNumber below at 0, not
	 * null; callers cannot tell a missing value from an explicit false or 0.
	 */
	@JsonProperty private boolean sslConnection; 
	@JsonProperty private int portNumber; 
	@JsonProperty private String volumeName;
	@JsonProperty private String vserverName;
	@JsonProperty private String type;
	@JsonProperty private Properties properties;
	@JsonProperty private String siteId;
	@JsonProperty private String uniqueId;
	private String systemName;

	public static @JsonIgnoreProperties(ignoreUnknown= true)
	class Link {
		@JsonProperty private String rel;
		@JsonProperty private String href;
	};
	
	public static @JsonIgnoreProperties(ignoreUnknown= true)
	class Links {
		@JsonProperty private Link self;
	};
	
	/**
	 * Mirrors the JSON "properties" object; only its sysinfoSerialno entry, a key/value pair, is
	 * read.
	 */
	public @JsonIgnoreProperties(ignoreUnknown= true)
	class Properties {
		public @JsonIgnoreProperties(ignoreUnknown= true)
		class Property {
			@JsonProperty private String key;
			@JsonProperty private String value;
			
			public String getKey() {
				return this.key;
			}
			
			public String getValue() {
				return this.value;
			}
		}
		
		@JsonProperty private Property sysinfoSerialno;
		
		Property getSysInfoSerialNo() {
			return this.sysinfoSerialno;
		}
	}
	
	/**
	 * Follows links.self.href and returns null when either links or self is absent, so a node read
	 * without a links object is tolerated.
	 */
	public String getHref() {
		if (links != null && links.self != null) {
			return links.self.href;
		} else
			return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public String getVserverName() {
		return vserverName;
	}

	public void setVserverName(String vserverName) {
		this.vserverName = vserverName;
	}
	
	/**
	 * Reads properties.sysinfoSerialno.value: for
	 * {"properties":{"sysinfoSerialno":{"key":"k","value":"v"}}} it returns "v", and it returns
	 * null if properties or the entry is missing.
	 */
	public String getSerialNumber() {
		if (properties != null && properties.getSysInfoSerialNo() != null) {
			return properties.getSysInfoSerialNo().getValue();
		} else {
			return null;
		}	
	}
	
	public String getType()
	{
		return this.type;
	}
	
	public String getSystemName() {
		return this.systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getUniqueId() {
		return uniqueId;
	}
}
