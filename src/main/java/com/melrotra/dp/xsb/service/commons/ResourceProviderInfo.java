package com.melrotra.dp.xsb.service.commons;

import java.util.List;
import java.util.Optional;

/**
 * A kind of resource provider (vsphere, netapp, ldap, smtp, ...) as the site and RBAC parts see
 * it: its name and REST endpoint, its RBAC paths, the permissions that guard its create, edit and
 * delete operations, and the providers of its kind that are registered ("enlisted").
 */
public interface ResourceProviderInfo {

	/**
	 * One registered provider of a kind.
	 */
	public static class Enlisted {
		private String id;
		private String name;
		private String address;
		private String comment;
		private String providerName;
		private String endpoint;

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

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getProviderName() {
			return providerName;
		}

		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}

		public String getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(String endpoint) {
			this.endpoint = endpoint;
		}
	}

	String getName();

	String getDisplayName();

	String getEndpoint();

	String getRbacPath(String siteId);

	String getRbacPath(Enlisted enlisted, String siteId);

	String getSiteId(long providerId);

	List<String> getIdentityHrefs(long providerId);

	Optional<String> findNameById(long id);

	List<Enlisted> getEnlisted();

	String getCreateEndpoint();

	String getEditEndpoint(Enlisted enlisted);

	String getDeleteEndpoint(Enlisted enlisted);

	String getCreatePermissionString();

	String getEditPermissionString();

	String getDeletePermissionString();

	/** Whether a provider still in use is refused deletion by the common check before its handler runs. */
	default boolean useDefaultDeletionInUseCheck() {
		return true;
	}
}
