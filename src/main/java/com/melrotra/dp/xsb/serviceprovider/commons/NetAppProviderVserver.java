/*
 * Jackson-bound record of a vserver, holding its id, its name and a links object that points at
 * the owning NetApp system; unknown JSON fields are ignored.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown= true)
public class NetAppProviderVserver {
	@JsonProperty private Links links;
	
	@JsonProperty private String id;
	@JsonProperty private String name;
	
	/**
	 * Reads links.netapp.href without a guard, so the JSON must include links with a netapp entry.
	 */
	public String getNetappHref() {
		return links.netapp.href;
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
    };
    
}
