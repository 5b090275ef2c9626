/*
 * Jackson-serializable copy of an IscsiTarget holding its IQN and address; fromObject copies both
 * values from a live target and toObject builds a new IscsiTarget from them.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.IscsiTarget;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextIscsiTarget implements ContextObject<IscsiTarget> {

	@JsonProperty
	private String iqn;
	
	@JsonProperty
	private String address;
	
	public ContextIscsiTarget() {
	}
	
	/**
	 * Fills the fields at once so the instance can be serialized right away.
	 */
	public ContextIscsiTarget(IscsiTarget iscsiTarget) {
		fromObject(iscsiTarget);
	}
	
	@Override
	public void fromObject(IscsiTarget iscsiTarget) {
		iqn = iscsiTarget.getIqn();
		address = iscsiTarget.getAddress();
	}

	@Override
	public IscsiTarget toObject() {
		return new IscsiTarget(iqn, address);
	}

}
