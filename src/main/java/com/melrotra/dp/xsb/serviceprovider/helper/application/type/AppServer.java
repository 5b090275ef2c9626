package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

/**
 * An application server (a registered guest node) as the application helpers hand it around, and
 * as the REST resource of an application or script server reads (its credential, its SSH host key
 * or WinRM certificate under opProperties).
 */
public class AppServer {
	private String id;
	private String name;
	private String hostAddress;
	private int portNumber;
	private String osType;
	private String applicationType;
	private String resourceType;
	private String username;
	private String password;
	private String privateKey;
	private boolean useKeyAuthentication;
	private EndeavourPolicyDTO.Oskey oskey;
	private EndeavourPolicyDTO.Osuser osuser;
	private Properties opProperties;
	private Vm vSphereVm;
	private List<Object> appCredentials;
	@JsonProperty("links")
	private Map<String, Map<String, Object>> links;

	public AppServer() {
	}

	public AppServer(String hostAddress, String osType, String applicationType) {
		this.hostAddress = hostAddress;
		this.osType = osType;
		this.applicationType = applicationType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getOsType() {
		return osType;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public String getResourceType() {
		return resourceType;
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

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public boolean isUseKeyAuthentication() {
		return useKeyAuthentication;
	}

	public EndeavourPolicyDTO.Oskey getOskey() {
		return oskey;
	}

	public EndeavourPolicyDTO.Osuser getOsuser() {
		return osuser;
	}

	public Properties getOpProperties() {
		return opProperties;
	}

	public void setOpProperties(Properties opProperties) {
		this.opProperties = opProperties;
	}

	public Vm getvSphereVm() {
		return vSphereVm;
	}

	public List<Object> getAppCredentials() {
		return appCredentials;
	}

	public Map<String, Map<String, Object>> getLinks() {
		return links;
	}

	/** The href of the resource's own link. */
	public String getSelfHRef() {
		return links == null || links.get("self") == null ? null : (String) links.get("self").get("href");
	}

	/** The server's SSH host key or WinRM certificate, with its type and fingerprint. */
	public static class Properties {
		private String key;
		private String keyType;
		private String keyFingerprint;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getKeyType() {
			return keyType;
		}

		public void setKeyType(String keyType) {
			this.keyType = keyType;
		}

		public String getKeyFingerprint() {
			return keyFingerprint;
		}

		public void setKeyFingerprint(String keyFingerprint) {
			this.keyFingerprint = keyFingerprint;
		}
	}

	/** The vSphere VM of a server that is one. */
	public static class Vm {
		private String uuid;
		private String instanceUuid;

		public String getUuid() {
			return uuid;
		}

		public String getInstanceUuid() {
			return instanceUuid;
		}
	}
}
