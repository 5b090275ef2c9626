package com.melrotra.dp.xsb.val;

import java.util.List;

/**
 * The Interface VMGuestInfo.
 */
public interface VMGuestInfo {

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * Gets the power state.
	 *
	 * @return the power state
	 */
	public String getPowerState();

	/**
	 * Gets the uuid.
	 *
	 * @return the uuid
	 */
	public String getUuid();

	/**
	 * Gets the guest id.
	 *
	 * @return the guest id
	 */
	public String getGuestId();

	/**
	 * Gets the num cpus.
	 *
	 * @return the num cpus
	 */
	public int getNumCpus();

	/**
	 * Gets the VM memory mb.
	 *
	 * @return the VM memory mb
	 */
	public int getVMMemoryMB();

	/**
	 * Checks if is orphaned.
	 *
	 * @return true, if is orphaned
	 */
	public boolean isOrphaned();

	/**
	 * Checks if is inaccessible.
	 *
	 * @return true, if is inaccessible
	 */
	public boolean isInaccessible();

	/**
	 * Gets the boot time.
	 *
	 * @return the boot time
	 */
	public Long getBootTime();

	/**
	 * Gets the disk files.
	 *
	 * @return the disk files
	 */
	public List<String> getDiskFiles();

	/**
	 * Gets the last power off time.
	 *
	 * @return the last power off time
	 */
	public Long getLastPowerOffTime();

	/**
	 * Checks if is template.
	 *
	 * @return true, if is template
	 */
	public boolean isTemplate();

	/**
	 * Gets the last power on time.
	 *
	 * @return the last power on time
	 */
	public Long getLastPowerOnTime();

	/**
	 * Gets the last suspended time.
	 *
	 * @return the last suspended time
	 */
	public Long getLastSuspendedTime();
}
