package com.melrotra.dp.xsb.persistence.dto;

/**
 * Server Space to keep track of total server space and used space only.
 */
public class ServerSpaceInfo {
	/**
	 * Server total space.
	 */
	Long totalSpace = null;
	/**
	 * Server used space.
	 */
	Long usedSpace = null;
	/**
	 * Free percent.
	 */
	float freePercent = 0.0f;
	/**
	 * Used percent.
	 */
	float usedPercent = 0.0f;

	/**
	 * Initialize a ServerSpaceInfo object to store disk info.
	 */
	public ServerSpaceInfo() {

		// Both totals start as null here, so call update or use the two-argument constructor
		// before incServerSpace, incTotalSpace or incUsedSpace.
		this.totalSpace = null;
		this.usedSpace = null;
		this.freePercent = 0.0f;
		this.usedPercent = 0.0f;
	}

	/**
	 * Initialize a ServerSpaceInfo object with total and used.
	 * 
	 * @param total
	 *            the total space
	 * @param used
	 *            the used space
	 */
	public ServerSpaceInfo(final Long total, final Long used) {

		update(total, used);
	}

	/**
	 * Update ServerSpaceInfo with new total and used space.
	 * 
	 * @param total
	 *            the total space
	 * @param used
	 *            the used space
	 */
	public void update(final Long total, final Long used) {

		this.setTotalSpace(total);
		this.setUsedSpace(used);

		// When total is zero or negative, no division happens and the percentages keep their
		// previous values.
		if (total > 0) {
			// The cast comes before the division, so the result keeps its fraction: total 200 and
			// used 50 give free 75.0 and used 25.0.
			this.freePercent = (float) (this.totalSpace - this.usedSpace) / this.totalSpace * 100;
			this.usedPercent = (float) this.usedSpace / this.totalSpace * 100;
		}
	}

	/**
	 * Increase total and used space of the object.
	 * 
	 * @param total
	 *            total to increase
	 * @param used
	 *            used to increase
	 */
	public void incServerSpace(final Long total, final Long used) {

		// Both arguments and both stored totals must be non-null, since += unboxes them. Example:
		// 100/40 plus 100/10 becomes 200/50, so used is 25.0 and free is 75.0.
		this.totalSpace += total;
		this.usedSpace += used;

		if (this.totalSpace > 0) {
			this.freePercent = (float) (this.totalSpace - this.usedSpace) / this.totalSpace * 100;
			this.usedPercent = (float) this.usedSpace / this.totalSpace * 100;
		}
	}

	/**
	 * Increase total space and compute the total.
	 * 
	 * @param total
	 *            total disk to increase
	 * @return the new total
	 */
	public Long incTotalSpace(Long total) {

		// Percentages are not recomputed here. They keep the values from the last update or
		// incServerSpace.
		this.totalSpace += total;

		return this.totalSpace;
	}

	/**
	 * Gets total space.
	 * 
	 * @return the totalSpace
	 */
	public Long getTotalSpace() {

		return totalSpace;
	}

	/**
	 * Sets total space.
	 * 
	 * @param totalSpace
	 *            the totalSpace to set
	 */
	public void setTotalSpace(Long totalSpace) {

		this.totalSpace = totalSpace;
	}

	/**
	 * Increase used space and compute the used.
	 * 
	 * @param used
	 *            used disk to increase
	 * @return the new used
	 */
	public Long incUsedSpace(Long used) {

		// Like incTotalSpace, this leaves both percentages unchanged.
		this.usedSpace += used;

		return this.usedSpace;
	}

	/**
	 * Gets used space.
	 * 
	 * @return the usedSpace
	 */
	public Long getUsedSpace() {

		return usedSpace;
	}

	/**
	 * Sets used space.
	 * 
	 * @param usedSpace
	 *            the usedSpace to set
	 */
	public void setUsedSpace(Long usedSpace) {

		this.usedSpace = usedSpace;
	}

	/**
	 * Gets free percent.
	 * 
	 * @return the freePercent
	 */
	public float getFreePercent() {

		return freePercent;
	}

	/**
	 * Sets free percent.
	 * 
	 * @param freePercent
	 *            the freePercent to set
	 */
	public void setFreePercent(float freePercent) {

		this.freePercent = freePercent;
	}

	/**
	 * Gets used percent.
	 * 
	 * @return the usedPercent
	 */
	public float getUsedPercent() {

		return usedPercent;
	}

	/**
	 * Sets used percent.
	 * 
	 * @param usedPercent
	 *            the usedPercent to set
	 */
	public void setUsedPercent(float usedPercent) {

		this.usedPercent = usedPercent;
	}
}
