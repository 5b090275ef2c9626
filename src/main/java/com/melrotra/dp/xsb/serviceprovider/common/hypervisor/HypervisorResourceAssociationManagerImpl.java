/*
 * associateOptions changes each resource's DTO in memory and saves nothing itself; the SLA lookup
 * builds one id set per metadata path from the diffs of the asked paths and returns the union of
 * those sets.
 */
package com.melrotra.dp.xsb.serviceprovider.common.hypervisor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.melrotra.dp.xsb.persistence.dao.AssociationProfilesDiffDAO;
import com.melrotra.dp.xsb.persistence.dto.AssociationProfilesDiffDTO;
import com.melrotra.dp.xsb.resource.association.option.AssociableOptions;
import com.melrotra.dp.xsb.resource.association.resource.AssociableResource;

/**
 * Finds a resource's SLAs by replaying the recorded changes of its SLA associations in time order; keeps
 * options in the catalog object's extra information ("options").
 */
@Component
public class HypervisorResourceAssociationManagerImpl implements HypervisorResourceAssociationManager {

	@Autowired
	private AssociationProfilesDiffDAO profilesDiffDAO;

	@Override
	public void associateOptions(List<AssociableResource> resources, AssociableOptions options, String sessionId) {
		for (AssociableResource resource : resources) {
			// Gives a DTO without an extra-info map an empty one, so the put below cannot hit
			// null.
			if (resource.getDto().getExtInfo() == null) {
				resource.getDto().setExtInfo(new HashMap<>());
			}
			resource.getDto().getExtInfo().put("options", options.getValues());
		}
	}

	@Override
	public Set<Long> findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(String metadataPath, Set<String> otherPaths) {
		// Copies otherPaths so adding metadataPath leaves the caller's set unchanged; a null
		// otherPaths throws here.
		Set<String> paths = new HashSet<>(otherPaths);
		paths.add(metadataPath);
		// Filtering runs in memory over every diff; sorting by timestamp makes a removal cancel
		// only adds recorded before it, and equal timestamps keep the DAO's order.
		List<AssociationProfilesDiffDTO> diffs = profilesDiffDAO.listAll().stream()
				.filter(d -> paths.contains(d.getMetadataPath()))
				.sorted(Comparator.comparingLong(AssociationProfilesDiffDTO::getTimestamp))
				.collect(Collectors.toList());
		Set<Long> profiles = new HashSet<>();
		Map<String, Set<Long>> profilesByPath = new HashMap<>();
		for (AssociationProfilesDiffDTO diff : diffs) {
			Set<Long> pathProfiles = profilesByPath.computeIfAbsent(diff.getMetadataPath(), p -> new HashSet<>());
			// Adds apply before removals within one diff. Example: t=1 adds {5,7}, t=2 removes
			// {5}, leaving {7} for that path.
			pathProfiles.addAll(diff.getIncluded().getAdded());
			pathProfiles.removeAll(diff.getIncluded().getRemoved());
		}
		// An id removed at one path still counts if another asked path holds it.
		profilesByPath.values().forEach(profiles::addAll);
		return profiles;
	}
}
