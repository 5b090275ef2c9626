/*
 * Parses an untyped policy map into typed settings: a list of source selections and the options
 * for retention, excluded controllers, proxy agent, datastore backup and VM snapshot. The
 * constructor does all the parsing. Structural problems, such as "source" not being a list, an
 * entry or its metadata not being a map, or "option" or "excludeControllers" having the wrong
 * type, raise InvalidPolicyDefinitionException with a localized message. Once built, the object is
 * read-only apart from the source entries, whose setters stay public.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PolicySpec {

	private EnumMessageSource messageSource;
	private List<SourceSelectionSpec> sourcesSpec = new ArrayList<SourceSelectionSpec>();
	private int retention;
	private List<String> storageControllers = new ArrayList<String>();
	private String agentName;
	/**
	 * -1 means no proxy port was given; it stays -1 when proxyPort is missing or empty.
	 */
	private int agentPort = -1;
	private boolean dataStoreBackup = false;
	private boolean vmSnapshot = false;

	/**
	 * A value of the wrong Java type inside an entry, such as a non-string href, fails with
	 * ClassCastException rather than the policy exception.
	 */
	public PolicySpec(Map<String, Object> spec, EnumMessageSource msgSource) {
		messageSource = msgSource;
		Object objSources = spec.get("source");
		if (!(objSources instanceof List<?>)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}

		List<?> sources = (List<?>) objSources;

		for (Object objSource : sources) {
			if (!(objSource instanceof Map<?, ?>)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
				throw new InvalidPolicyDefinitionException(message);
			}

			Map<?, ?> source = (Map<?, ?>) objSource;
			SourceSelectionSpec selectionSpec = new SourceSelectionSpec();
			selectionSpec.setSourceUri((String) source.get("href"));
			selectionSpec.setName((String) source.get("name"));
			selectionSpec.setResourceType((String) source.get("resourceType"));
			Object objMetadata = source.get("metadata");
			if (!(objMetadata instanceof Map<?, ?>)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
				throw new InvalidPolicyDefinitionException(message);
			}

			Map<?, ?> metaData = (Map<?, ?>) objMetadata;

			// The vSphere URI comes from the metadata key "registration".
			String vSphereURI = (String) metaData.get("registration");

			// Falls back to the source's own href only for resources of type vsphere. The resource
			// type is evaluated only when registration is missing, so only then does a null
			// resourceType throw.
			if (vSphereURI == null && selectionSpec.getResourceType().equalsIgnoreCase("vsphere"))
				vSphereURI = selectionSpec.getSourceUri();

			selectionSpec.setVsphereUri(vSphereURI);
			selectionSpec.setPath((String) metaData.get("path"));
			selectionSpec.setId((String) metaData.get("id"));
			sourcesSpec.add(selectionSpec);
		}

		Object objOptions = spec.get("option");
		if (!(objOptions instanceof Map<?, ?>)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}
		Map<?, ?> options = (Map<?, ?>) objOptions;
		// Retention is required and must be a decimal string: "7" gives 7, while a missing value
		// or a value like "7d" throws NumberFormatException.
		String retentionStr = (String) options.get("retention");
		this.retention = Integer.parseInt(retentionStr);

		Object objControllers = options.get("excludeControllers");
		if (!(objControllers instanceof List<?>)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}
		// The list is stored as given; its elements are not checked to be strings.
		this.storageControllers = (List<String>) objControllers;

		this.agentName = (String) options.get("proxyName");
		String agentPortStr = (String) options.get("proxyPort");
		// An empty proxyPort string leaves agentPort at -1; any other non-numeric text throws
		// NumberFormatException.
		if (agentPortStr != null && agentPortStr.length() > 0)
			this.agentPort = Integer.parseInt(agentPortStr);
		Object objDataStoreBackup = options.get("datastoreBackup");
		// Only real Boolean values are honoured; a string such as "true" leaves the default false.
		if (objDataStoreBackup != null && objDataStoreBackup instanceof Boolean)
			this.dataStoreBackup = (Boolean) objDataStoreBackup;
		Object objVmSnapshot = options.get("vmsnapshot");
		if (objVmSnapshot != null && objVmSnapshot instanceof Boolean)
			this.vmSnapshot = (Boolean) objVmSnapshot;

	}

	public int getRetention() {
		return retention;
	}

	public List<SourceSelectionSpec> getSources() {
		return sourcesSpec;
	}

	public List<String> getStorageControllers() {
		return storageControllers;
	}

	public String getAgentName() {
		return agentName;
	}

	public int getAgentPort() {
		return agentPort;
	}

	public boolean isDataStoreBackup() {
		return dataStoreBackup;
	}

	public boolean isVmSnapshot() {
		return vmSnapshot;
	}

	/**
	 * One parsed source entry. Lists of these are read back from the job property
	 * SOURCE_SELECTIONS by NetappRecoveryPoints.
	 */
	public static class SourceSelectionSpec {

		private String sourceUri;
		private String vsphereUri;
		private String resourceType;
		private String name;
		private String path;
		private String id;

		public String getSourceUri() {
			return sourceUri;
		}

		public void setSourceUri(String sourceUri) {
			this.sourceUri = sourceUri;
		}

		public String getVsphereUri() {
			return vsphereUri;
		}

		public void setVsphereUri(String vsphereUri) {
			this.vsphereUri = vsphereUri;
		}

		public String getResourceType() {
			return resourceType;
		}

		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}
}
