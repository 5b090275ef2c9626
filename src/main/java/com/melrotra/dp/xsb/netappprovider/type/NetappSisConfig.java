package com.melrotra.dp.xsb.netappprovider.type;

/**
 * Deduplication (sis) configuration object.
 */
public class NetappSisConfig 
{	
	/**
	 * Boolean wrappers, so each flag has three states: true, false and null for not given. Calling
	 * if (getIsCompression()) on a null value throws NullPointerException when it unboxes. Test
	 * against Boolean.TRUE to treat null as false.
	 */
	private Boolean isCompression;

	private Boolean isIdd;

	private Boolean isInlineCompression;
	
	private String policy;

	/**
	 * Boxed Long, null when not given; no unit or range is enforced here.
	 */
	private Long quickCheckSize;
	
	/**
	 * Kept as the raw string with no format check.
	 */
	private String schedule;

	/**
	 * Gets boolean specifying if data compression is enabled
	 * @return boolean value
	 */
	public Boolean getIsCompression() {
		return isCompression;
	}

	/**
	 * Sets boolean specifying if data compression is enabled
	 * @param isCompression boolean value
	 */
	public void setIsCompression(Boolean isCompression) {
		this.isCompression = isCompression;
	}

	/**
	 * Gets boolean to specify if Inline deduplication with data, zero block detection and fingerprint collection is enabled
	 * @return boolean value
	 */
	public Boolean getIsIdd() {
		return isIdd;
	}

	/**
	 * Sets boolean to specify if Inline deduplication with data, zero block detection and fingerprint collection is enabled
	 * @param isIdd boolean value
	 */
	public void setIsIdd(Boolean isIdd) {
		this.isIdd = isIdd;
	}

	/**
	 * Gets boolean for enabling/disabling inline compression
	 * @return boolean value
	 */
	public Boolean getIsInlineCompression() {
		return isInlineCompression;
	}
	/**
	 * Sets boolean for enabling/disabling inline compression
	 * @param isInlineCompression boolean value
	 */
	public void setIsInlineCompression(Boolean isInlineCompression) {
		this.isInlineCompression = isInlineCompression;
	}

	/**
	 * Gets the deduplication policy name
	 * @return policy name string
	 */
	public String getPolicy() {
		return policy;
	}

	/**
	 * Sets the deduplication policy name
	 * @param policy policy name
	 */
	public void setPolicy(String policy) {
		this.policy = policy;
	}

	/**
	 * Gets the quick check size
	 * @return quick check size
	 */
	public Long getQuickCheckSize() {
		return quickCheckSize;
	}

	/**
	 * Sets the quick check size
	 * @param quickCheckSize quick check size
	 */
	public void setQuickCheckSize(Long quickCheckSize) {
		this.quickCheckSize = quickCheckSize;
	}

	/**
	 * Gets the schedule
	 * @return schedule string
	 */
	public String getSchedule() {
		return schedule;
	}

	/**
	 * Sets the schedule
	 * @param schedule schedule string
	 */
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}


}
