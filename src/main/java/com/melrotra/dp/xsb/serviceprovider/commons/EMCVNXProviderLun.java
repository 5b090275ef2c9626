/*
 * Maps a provider's JSON description of an EMC VNX LUN onto an object with id, name, total size,
 * VNX id and a nested links block. Jackson fills the annotated private fields directly and ignores
 * unknown keys, so reading JSON needs no setters.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * @lun EMC VNX lun
 * @action Process lun information from Provider
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXProviderLun {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		private Link emcvnx;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		private String rel;

		@JsonProperty
		private String href;
	}

	@JsonProperty
	private Links links;

	@JsonProperty
	private String id;
	@JsonProperty
	private String name;
	/**
	 * Boxed Long, so a missing sizeTotal key leaves null rather than zero; getTotalSize returns it
	 * under a different name.
	 */
	@JsonProperty
	private Long sizeTotal;
	@JsonProperty
	private String emcvnxId;

	// Getters needed for REST
	public String getEMCVNXHref() {
		// Requires both links and its emcvnx entry, otherwise a NullPointerException is thrown.
		return this.links.emcvnx.href;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public Links getLinks() {
		return this.links;
	}

	public void setLinks(Links links) {
		this.links = links;
	}

	public Long getTotalSize() {
		return this.sizeTotal;
	}

	public void setTotalSize(Long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}

	public String getEMCVNXId() {
		return this.emcvnxId;
	}

	public void setEMCVNXId(String ibmId) {
		this.emcvnxId = ibmId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
