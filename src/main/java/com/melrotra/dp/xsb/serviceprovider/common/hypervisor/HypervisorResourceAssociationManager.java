package com.melrotra.dp.xsb.serviceprovider.common.hypervisor;

import java.util.List;
import java.util.Set;

import com.melrotra.dp.xsb.resource.association.option.AssociableOptions;
import com.melrotra.dp.xsb.resource.association.resource.AssociableResource;

/**
 * The associations of hypervisor resources (VMs, hosts, folders by their catalog metadata path): the SLAs
 * (storage profiles) applied to them, and their options.
 */
public interface HypervisorResourceAssociationManager {

	/** Applies the options to each resource's catalog object, for the user of that session. */
	void associateOptions(List<AssociableResource> resources, AssociableOptions options, String sessionId);

	/** The ids of the SLAs applied to the resource at that path or to the resources at the other paths. */
	Set<Long> findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(String metadataPath, Set<String> otherPaths);
}
