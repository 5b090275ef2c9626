package com.melrotra.dp.xsb.val;

import java.util.Map;

/**
 * The Interface VMHost.
 */
public interface VMHost {

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * Gets the VM guests.
	 *
	 * @param filterOptions the filter options
	 * @return the VM guests
	 */
	public VMGuest[] getVMGuests(Map<String, String> filterOptions);

	/**
	 * Gets the VM guest.
	 *
	 * @param guestName the guest name
	 * @param filterOptions the filter options
	 * @return the VM guest
	 */
	public VMGuest getVMGuest(String guestName, Map<String, String> filterOptions);

	/**
	 * Gets the datastores.
	 *
	 * @return the datastores
	 */
	public VMDatastore[] getDatastores();

	/**
	 * Gets the datastore.
	 *
	 * @param datastoreName the datastore name
	 * @return the datastore
	 */
	public VMDatastore getDatastore(String datastoreName);

	/**
	 * Gets the host info.
	 *
	 * @return the host info
	 */
	public VMHostInfo getHostInfo();

	/**
	 * Gets the luns.
	 *
	 * @return the luns
	 */
	public VMLun[] getLuns();
}
