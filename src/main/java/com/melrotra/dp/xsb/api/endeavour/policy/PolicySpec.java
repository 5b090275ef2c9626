package com.melrotra.dp.xsb.api.endeavour.policy;

import com.melrotra.dp.xsb.api.commons.association.Vertex;

import java.util.List;
import java.util.Map;

/**
 * Plugin contract for one policy type, obtained through PolicySpecFactory.getPolicySpec.
 */
public interface PolicySpec {
	
	/**
	 * Fully qualified key string; refer to this constant rather than repeating the literal so
	 * every use matches exactly.
	 */
	String NAME_PROPERTY = "com.melrotra.dp.xsb.api.endeavour.policy.name";
	
	/**
	 * Validate policy spec. For example date/time format and range, mandatory information, etc.
	 * @param json the spec in JSON format
	 * @param policyName the policy name
	 * @return whether successful or not
	 */
	boolean validateSpecJSON(final Map<String, Object> json, String policyName);

	/**
	 * Return the entities that this policy associated with
	 * @param json the JSON format of the policy spec
	 * @return a list of vertex
	 */
	List<Vertex> getAssociatedResources(Map<String, Object> json); 
}
