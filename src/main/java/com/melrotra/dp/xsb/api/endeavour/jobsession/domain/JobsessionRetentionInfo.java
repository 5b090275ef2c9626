package com.melrotra.dp.xsb.api.endeavour.jobsession.domain;

/**
 * Retention details of a jobsession. All fields are boxed, so each reads as null until set and
 * needs a null check before unboxing. id has no setter here, so code using only these accessors
 * always reads it as null.
 */
public class JobsessionRetentionInfo {

	private String id;
	private Long retention;
	private String retentionUnit;
	private Long expiresAt;
	private Boolean expired;
	private Boolean hasCatalog;
	private Boolean hasCondensed;

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return retention
	 */
	public Long getRetention() {
		return retention;
	}

	/**
	 * @param retention
	 *            retention to set
	 */
	public void setRetention(Long retention) {
		this.retention = retention;
	}

	/**
	 * @return retentionUnit
	 */
	public String getRetentionUnit() {
		return retentionUnit;
	}

	/**
	 * @param retentionUnit
	 *            retentionUnit to set
	 */
	public void setRetentionUnit(String retentionUnit) {
		this.retentionUnit = retentionUnit;
	}

	/**
	 * @return expiresAt
	 */
	public Long getExpiresAt() {
		return expiresAt;
	}

	/**
	 * @param expiresAt
	 *            expiresAt to set
	 */
	public void setExpiresAt(Long expiresAt) {
		this.expiresAt = expiresAt;
	}

	/**
	 * @return expired
	 */
	public Boolean getExpired() {
		return expired;
	}

	/**
	 * @param expired
	 *            expired to set
	 */
	public void setExpired(Boolean expired) {
		this.expired = expired;
	}

	/**
	 * @return hasCatalog
	 */
	public Boolean getHasCatalog() {
		return hasCatalog;
	}

	/**
	 * @param hasCatalog
	 *            hasCatalog to set
	 */
	public void setHasCatalog(Boolean hasCatalog) {
		this.hasCatalog = hasCatalog;
	}

	/**
	 * @return hasCondensed
	 */
	public Boolean getHasCondensed() {
		return hasCondensed;
	}

	/**
	 * @param hasCondensed
	 *            hasCondensed to set
	 */
	public void setHasCondensed(Boolean hasCondensed) {
		this.hasCondensed = hasCondensed;
	}

}
