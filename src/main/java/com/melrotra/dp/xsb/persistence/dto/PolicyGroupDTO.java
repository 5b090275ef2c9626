package com.melrotra.dp.xsb.persistence.dto;

/**
 * Policy group.
 */
public class PolicyGroupDTO extends DTOBase {

    /** The policy group type. */
    public enum PolicyGroupType
    {
        UNKNOWN, GENERIC,
    }

    /**
     * Starts as UNKNOWN, so getPolicyGroupType can resolve the type before any setter runs.
     */
    public PolicyGroupDTO() {
        this.type = PolicyGroupType.UNKNOWN.name();
    }

    /**
     * Gets the policy group ID.
     *
     * @return the policy group ID
     */
    public Long getPolicyGroupId() {
        return super.getId();
    }

    /**
     * Sets the policy group id.
     *
     * @param id the new policy group id
     */
    public void setPolicyGroupId(Long id) {
        super.setId(id);
    }

    /**
     * Gets the policy group name.
     *
     * @return the policy group name
     */
    public String getPolicyGroupName() {
        return super.getName();
    }

    /**
     * Sets the policy group name.
     *
     * @param name the new policy group name
     */
    public void setPolicyGroupName(String name) {
        super.setName(name);
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    @Override
    public void setType(String type) {
        // Null maps to UNKNOWN. Any other string must match a constant name exactly, or valueOf
        // throws IllegalArgumentException.
        if (type == null) {
            setPolicyGroupType(PolicyGroupType.UNKNOWN);
        } else {
            PolicyGroupType x = PolicyGroupType.valueOf(type);
            setPolicyGroupType(x);
        }
    }

    /**
     * Gets the policy group type.
     *
     * @return the policy group type
     */
    public PolicyGroupType getPolicyGroupType() {
        // Throws if the stored type string is not an exact PolicyGroupType constant name.
        return PolicyGroupType.valueOf(super.getType());
    }

    /**
     * Sets the policy group type.
     *
     * @param type the new policy group type
     */
    public void setPolicyGroupType(PolicyGroupType type) {
        // A null type throws NullPointerException.
        this.type = type.name();
    }

    @Override
    public String toString() {
        return "Policy group (" + getPolicyGroupName() + ")";
    }
}
