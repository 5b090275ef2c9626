package com.melrotra.dp.xsb.serviceprovider.common.hypervisor;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * A VM's result of a hypervisor backup (VADP or CBT) as the backup's metadata keeps it, by VM: the attributes the
 * proxy reported, kept as they came.
 */
public class HypervisorBackupVmResult {

	private final Map<String, Object> attributes = new HashMap<>();

	@JsonAnyGetter
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@JsonAnySetter
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
