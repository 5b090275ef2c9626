/*
 * Jackson-bound record of a volume: its identity, type, state and space figures, and the id and
 * name of its NetApp system and vserver, with a nested links object holding netapp and vserver
 * hyperlinks. Unknown JSON fields are ignored at every level. Unlike the node class, this one also
 * exposes the raw Links through getLinks/setLinks, so callers can replace the whole link set.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown= true)
public class NetAppProviderVolume {
	@JsonProperty private Links links;
	@JsonProperty private String id;
	@JsonProperty private String name;
	@JsonProperty private String volType;
	@JsonProperty private String state;
	/**
	 * Boxed Long, so a space figure absent from the JSON stays null rather than 0; callers that
	 * unbox it must check for null first.
	 */
	@JsonProperty private Long totalSpace;
	@JsonProperty private Long usedSpace;
	@JsonProperty private Long freeSpace;
	@JsonProperty private String netappId;
	@JsonProperty private String vserverName;
	@JsonProperty private String vserverId;
	
	
	/**
	 * Dereferences links.netapp.href with no null guard, so it needs both links and its netapp
	 * entry present in the parsed JSON.
	 */
	public String getNetappHref() {
		return links.netapp.href;
	}

	/**
	 * Has the same precondition as getNetappHref, but for the vserver entry.
	 */
	public String getVserverHref() {
		return links.vserver.href;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}

    public static @JsonIgnoreProperties(ignoreUnknown= true)
    class Link {
        @JsonProperty private String rel;
        @JsonProperty private String href;
    };

    public static @JsonIgnoreProperties(ignoreUnknown= true)
    class Links {
        @JsonProperty private Link netapp;
        @JsonProperty private Link vserver;
    };

	public Links getLinks() {
		return links;
	}
	public void setLinks(Links links) {
		this.links = links;
	}
	public String getVolType() {
		return volType;
	}
	public void setVolType(String volType) {
		this.volType = volType;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public Long getTotalSpace() {
		return totalSpace;
	}
	public void setTotalSpace(Long totalSpace) {
		this.totalSpace = totalSpace;
	}
	public Long getUsedSpace() {
		return usedSpace;
	}
	public void setUsedSpace(Long usedSpace) {
		this.usedSpace = usedSpace;
	}
	public Long getFreeSpace() {
		return freeSpace;
	}
	public void setFreeSpace(Long freeSpace) {
		this.freeSpace = freeSpace;
	}
	public String getNetappId() {
		return netappId;
	}
	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}
	public String getVserverName() {
		return vserverName;
	}
	public void setVserverName(String vserverName) {
		this.vserverName = vserverName;
	}
	public String getVserverId() {
		return vserverId;
	}
	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}

    
}
