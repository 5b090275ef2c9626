package com.melrotra.dp.xsb.persistence.dto;

/**
 * Policy.
 */
public class PolicyDTO extends DTOBase implements Cloneable {

    /** The policy type. */
    public enum PolicyType
    {    	
    	UNKNOWN,
    	GENERIC,
    	CATALOG,
    	BACKUP,
    	RESTORE,
    	MAINTENANCE,
    	REPORT,
    	SCRIPT,
    	NETAPP,
    	NETAPP_PSNAP; 
    }

    /** Policy group unique identifier. */
    private Long policyGroupId;
    
    /** The properties string. */
    private String properties;

    /**
     * Starts as UNKNOWN, so getPolicyType can resolve the type before any setter runs.
     */
    public PolicyDTO() {
        this.type = PolicyType.UNKNOWN.name();
    }

    /**
     * Gets the policy ID.
     *
     * @return the policy id
     */
    public Long getPolicyId() {
        return super.getId();
    }

    /**
     * Sets the policy id.
     *
     * @param id the new policy id
     */
    public void setPolicyId(Long id) {
        super.setId(id);
    }

    /**
     * Gets the policy name.
     *
     * @return the policy name
     */
    public String getPolicyName() {
        return super.getName();
    }

    /**
     * Sets the policy name.
     *
     * @param name the new policy name
     */
    public void setPolicyName(String name) {
        super.setName(name);
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    @Override
    public void setType(String type) {
        // Null maps to UNKNOWN. Any other string must match a constant name exactly, including
        // case, or valueOf throws IllegalArgumentException.
        if (type == null) {
            setPolicyType(PolicyType.UNKNOWN);
        } else {
            PolicyType x = PolicyType.valueOf(type);
            setPolicyType(x);
        }
    }

    /**
     * Gets the policy type.
     *
     * @return the policy type
     */
    public PolicyType getPolicyType() {
        // Throws if the stored type string is not an exact PolicyType constant name.
        return PolicyType.valueOf(super.getType());
    }

    /**
     * Sets the policy type.
     *
     * @param type the new policy type
     */
    public void setPolicyType(PolicyType type) {
        // A null type throws NullPointerException. Use setType(null) to get UNKNOWN instead.
        this.type = type.name();
    }

    /**
     * Gets the policy group ID.
     *
     * @return the policy group ID
     */
    public Long getPolicyGroupId() {
        return this.policyGroupId;
    }

    /**
     * Sets the policy group id.
     *
     * @param policyGroupId the new policy group id
     */
    public void setPolicyGroupId(Long policyGroupId) {
        this.policyGroupId = policyGroupId;
    }

    /**
     * Gets the properties.
     *
     * @return the properties in string format
     */
    public String getProperties() {
        return properties;
    }

    /**
     * Sets the properties.
     *
     * @param properties the new properties
     */
    public void setProperties(String properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "Policy (" + getPolicyName() + ")";
    }

    /**
     * Object.clone makes a shallow copy. It does not throw here because PolicyDTO implements
     * Cloneable.
     */
    public PolicyDTO duplicate() throws CloneNotSupportedException {
        return (PolicyDTO) this.clone();
    }
}
