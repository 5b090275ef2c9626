/*
 * Detail view of a policy, filled in by PolicyDetailResourceAssembler. It extends the summary
 * PolicyResource with the spec map, the logical-delete flag, the cleanup options and the script.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.Map;

public class PolicyDetailResource extends PolicyResource {
    private Map<String, Object> spec;
    /**
     * A Boolean wrapper, so it can be null when the source has no value.
     */
    private Boolean logicalDelete;
    private Map<String, Object> cleanupOptions;
	/**
	 * With NON_NULL, the "script" key is left out of the JSON whenever no script is set.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
    private EndeavourPolicyDTO.Script   script;

    public PolicyDetailResource() {
    }
    
    public Map<String, Object> getSpec() {
        return spec;
    }

    public void setSpec(Map<String, Object> spec) {
        this.spec = spec;
    }

    public Boolean getLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(Boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    public Map<String, Object> getCleanupOptions() {
        return cleanupOptions;
    }

    public void setCleanupOptions(Map<String, Object> cleanupOptions) {
        this.cleanupOptions = cleanupOptions;
    }

	public EndeavourPolicyDTO.Script getScript() {
		return script;
	}
	public void setScript(EndeavourPolicyDTO.Script script) {
		this.script = script;
	}
    
    
}
