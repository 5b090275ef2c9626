/*
 * Mirrors a VCenter's uri, name, VM and VApp name sets, node id and remote flag for JSON storage.
 * fromObject copies these from the domain object, and toObject rebuilds a VCenter from the uri and
 * sets the rest. Unknown JSON properties are ignored on load.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VCenter;

import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVCenter implements ContextObject<VCenter> {

	@JsonProperty
	private String uri;
	@JsonProperty
	private String name;
	@JsonProperty
	private Set<String> vmNames;
	@JsonProperty
	private Set<String> vappNames;
	@JsonProperty
	private String nodeId;
	@JsonProperty
	private boolean isRemote;

	@Override
	public void fromObject(VCenter o) {
		uri = o.getUri();
		name = o.getName();
		vmNames = o.getVMNames();
		vappNames = o.getVAppNames();
		nodeId = o.getNodeId();
		isRemote = o.isRemote();
	}

	@Override
	public VCenter toObject() {
		VCenter o = new VCenter(uri);
		o.setName(name);
		o.setVMNames(vmNames);
		o.setVAppNames(vappNames);
		o.setNodeId(nodeId);
		o.setRemote(isRemote);
		return o;
	}

}
