/*
 * Jackson-serializable snapshot of a Network: fromObject copies URI, name, switch UUID, port group
 * key and type, and toObject rebuilds a Network from its URI and then applies the other four
 * values through setters.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextNetwork implements ContextObject<Network> {
	
	@JsonProperty
	private String uri;
	
	@JsonProperty
	private String name;
	
	@JsonProperty
	private String switchUuid;
	
	@JsonProperty
	private String portgroupKey;
	
	@JsonProperty
	private Network.Type type;
	
	public ContextNetwork() {
	}
	
	@Override
	public void fromObject(Network network) {
		uri = network.getUri();
		name = network.getName();
		switchUuid = network.getSwitchUuid();
		portgroupKey = network.getPortgroupKey();
		type = network.getType();
	}

	@Override
	public Network toObject() {
		// The URI is the only constructor argument, so the remaining properties are set
		// afterwards.
		Network network = new Network(uri);
		network.setName(name);
		network.setSwitchUuid(switchUuid);
		network.setPortgroupKey(portgroupKey);
		network.setType(type);
		
		return network;
	}
	
}
