package com.melrotra.dp.xsb.persistence.dto;

/**
 * Policy schedule. 
 */
public class PolicyScheduleDTO extends DTOBase {
	
	/**
	 * Composite key made of a policy ID and a schedule ID. Both may be null until set.
	 */
	public static class PolicyScheduleKey {
		/** The policy id. */
		private Long policyId;
		
		/** The schedule id. */
		private Long scheduleId;
		
		public PolicyScheduleKey() {
		}
		
		public PolicyScheduleKey(Long policyId, Long scheduleId) {
			this.policyId = policyId;
			this.scheduleId = scheduleId;
		}
		
		/**
		 * Gets the schedule id.
		 *
		 * @return the schedule id
		 */
		public Long getScheduleId() {
			return scheduleId;
		}

		/**
		 * Sets the schedule id.
		 *
		 * @param scheduleId the new schedule id
		 */
		public void setScheduleId(Long scheduleId) {
			this.scheduleId = scheduleId;
		}

		/**
		 * Gets the policy id.
		 *
		 * @return the policy id
		 */
		public Long getPolicyId() {
			return policyId;
		}

		/**
		 * Sets the policy id.
		 *
		 * @param policyId the new policy id
		 */
		public void setPolicyId(Long policyId) {
			this.policyId = policyId;
		}

		@Override
		public String toString() {
			// Produces "policyId.scheduleId". For example, 5 and 12 give "5.12", and an unset ID
			// prints as "null".
			return policyId + "." + scheduleId;
		}
	}
	
	/** The policy schedule type. */
    public enum PolicyScheduleType
    {
    	
    	UNKNOWN,  GENERIC, 
    }

    /**
     * Created in the constructor, so the ID getters and setters below can delegate to it directly.
     * If it is replaced with null, they throw NullPointerException.
     */
    private PolicyScheduleKey policyScheduleId;

    /** The properties string. */
    private String properties;

    public PolicyScheduleDTO() {
        this.type = PolicyScheduleType.UNKNOWN.name();
        policyScheduleId = new PolicyScheduleKey();
    }

    /**
     * Gets the schedule id.
     *
     * @return the schedule id
     */
    public Long getScheduleId() {
        return policyScheduleId.getScheduleId();
    }

    /**
     * Sets the schedule id.
     *
     * @param scheduleId the new schedule id
     */
    public void setScheduleId(Long scheduleId) {
        // Writes into the key object itself. A key passed to setPolicyScheduleId is changed for
        // its other holders as well.
        this.policyScheduleId.setScheduleId(scheduleId);
    }

    /**
     * Gets the policy ID.
     *
     * @return the policy ID
     */
    public Long getPolicyId() {
        return this.policyScheduleId.getPolicyId();
    }

    /**
     * Sets the policy id.
     *
     * @param id the new policy id
     */
    public void setPolicyId(Long id) {
        this.policyScheduleId.setPolicyId(id);
    }

    /**
     * Gets the policy schedule id.
     *
     * @return the policySchedule id
     */
    public PolicyScheduleKey getPolicyScheduleId() {
        return this.policyScheduleId;
    }

    /**
     * Sets the policy schedule id.
     *
     * @param id the new policy schedule id
     */
    public void setPolicyScheduleId(PolicyScheduleKey id) {
        // Kept by reference, not copied, so later setPolicyId or setScheduleId calls mutate this
        // same key object.
        this.policyScheduleId = id;
    }


    /**
     * Gets the policySchedule name.
     *
     * @return the policySchedule name
     */
    public String getPolicyScheduleName() {
        return super.getName();
    }

    /**
     * Sets the policySchedule name.
     *
     * @param name the new policySchedule name
     */
    public void setPolicyScheduleName(String name) {
        super.setName(name);
    }

    /**
     * Sets the type in string format.
     *
     * @param type the new type in string format
     */
    @Override
    public void setType(String type) {
        // Null maps to UNKNOWN. Any other string must match a constant name exactly, or valueOf
        // throws IllegalArgumentException.
        if (type == null) {
            setPolicyScheduleType(PolicyScheduleType.UNKNOWN);
        } else {
        	PolicyScheduleType x = PolicyScheduleType.valueOf(type);
            setPolicyScheduleType(x);
        }
    }

    /**
     * Gets the policySchedule type.
     *
     * @return the policySchedule type
     */
    public PolicyScheduleType PolicyScheduleType() {
        // Throws if the stored type string is not an exact PolicyScheduleType constant name.
        return PolicyScheduleType.valueOf(super.getType());
    }

    /**
     * Sets the policySchedule type.
     *
     * @param type the new PolicySchedule type
     */
    public void setPolicyScheduleType(PolicyScheduleType type) {
        // A null type throws NullPointerException.
        this.type = type.name();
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
        return "Policy schedule (" + getPolicyScheduleName() + ")";
    }
}
