package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.Collection;
import java.util.List;

/**
 * Stores VApps keyed by URI. Callers change a VApp by getting it, updating it, then adding it
 * again.
 */
public interface VAppRepository {

	/** @return all VApps in the repository. */
	public Collection<VApp> getVApps();

	/** @return the VApps in order, so that nested VApps can be recovered. */
	public List<VApp> getVAppsInOrder();

	/**
	 * Get the VApp in the repository by URI.
	 * 
	 * @param uri
	 *            the URI to find
	 * @return the VApp stored with that URI.
	 */
	public VApp getVApp(String uri);

	/**
	 * Looks up a VApp by its old MoRef, passed in as uri.
	 */
	public VApp getVAppByOldMor(String uri);

	/**
	 * Add a VApp to the repository. Changes to an existing VApp must be retrieved first with
	 * {@link #getVApp(String)}, followed by an update of the changes to the VApp, followed by a
	 * call to {@link #addVApp(VApp)}.
	 * 
	 * @param vapp
	 *            the VApp to add
	 * @return the previous VApp stored with that URI, or null if there was none.
	 */
	public VApp addVApp(VApp vapp);

	/**
	 * Remove a VApp from the repository.
	 * 
	 * @param vapp
	 *            the vapp to remove
	 */
	public void removeVApp(VApp vapp);

}
