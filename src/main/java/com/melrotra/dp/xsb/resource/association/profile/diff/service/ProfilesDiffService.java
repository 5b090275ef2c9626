/*
 * Reads every stored association-profile diff through the DAO and maps each record to a
 * ProfilesDiff. Each of the record's four id lists becomes a list of ChangedProfile.
 */
package com.melrotra.dp.xsb.resource.association.profile.diff.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.melrotra.dp.xsb.persistence.dao.AssociationProfilesDiffDAO;
import com.melrotra.dp.xsb.persistence.dto.AssociationProfilesDiffDTO;
import com.melrotra.dp.xsb.resource.association.profile.diff.ProfilesDiff;

/**
 * The recorded changes of resources' SLA associations, from the store.
 */
@Service
public class ProfilesDiffService {

	@Autowired
	private AssociationProfilesDiffDAO dao;

	/**
	 * Loads all records at once, with no paging or filter. The result keeps the DAO's order and
	 * holds one ProfilesDiff per record.
	 */
	public List<ProfilesDiff> findAll() {
		return dao.listAll().stream().map(ProfilesDiffService::toDiff).collect(Collectors.toList());
	}

	/**
	 * Expects getIncluded() and getExcluded() to be non-null, and each of their lists too. A null
	 * at any of these points throws NullPointerException while mapping.
	 */
	private static ProfilesDiff toDiff(AssociationProfilesDiffDTO dto) {
		ProfilesDiff diff = new ProfilesDiff();
		diff.setId(dto.getId());
		diff.setMetadataPath(dto.getMetadataPath());
		diff.setIncludedAdded(changed(dto.getIncluded().getAdded()));
		diff.setIncludedRemoved(changed(dto.getIncluded().getRemoved()));
		diff.setExcludedAdded(changed(dto.getExcluded().getAdded()));
		diff.setExcludedRemoved(changed(dto.getExcluded().getRemoved()));
		return diff;
	}

	/**
	 * Keeps the order of the ids: [3, 7] becomes two ChangedProfile entries with ids 3 and 7. An
	 * empty list gives an empty list.
	 */
	private static List<ProfilesDiff.ChangedProfile> changed(List<Long> ids) {
		return ids.stream().map(ProfilesDiff.ChangedProfile::new).collect(Collectors.toList());
	}
}
