/*
 * Listens for storage profile changes and copies the new profile name and type into every policy
 * that refers to that profile. It lists policies from PolicyStore and keeps those whose spec has a
 * "storageworkflow" list with an entry whose "id" equals the profile id. It rewrites those
 * entries, then writes each policy back with PolicyStore.update.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.controller;

import com.melrotra.dp.xsb.api.spec.type.StorageProfileUpdatedCallback;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyStore;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PolicyUpdate implements StorageProfileUpdatedCallback {

	private PolicyStore policyStore;
	
	@Autowired
	public void setPolicyStore(PolicyStore policyStore) {
		this.policyStore = policyStore;
	}

	/**
	 * For each matching policy, the entries are rewritten before the save, so the update call
	 * sends the new values.
	 */
	@Override
	public void storageProfileUpdated(String storageProfileId, StorageProfileDTO profile) {
		List<Policy> policys = getPolicysWithSwf(storageProfileId);
		for (Policy policy : policys) {
			updatePolicy(policy, storageProfileId, profile);
			savePolicy(policy);
		}
	}

	private List<Policy> getPolicysWithSwf(String storageProfileId) {
		// The query options are built from an empty parameter map, so the list request carries no
		// filter and the "storageworkflow" check below does all the selection.
		BaseQueryOptions queryOptions = new BaseQueryOptions(new HashMap<String, Object>());
		List<Policy> policys = this.policyStore.list(queryOptions);
		List<Policy> filteredPolicys = new ArrayList<>();
		for (Policy policy : policys) {
			if (swfUsedInPolicy(storageProfileId, policy)) {
				filteredPolicys.add(policy);
			}
		}
		return filteredPolicys;
	}

	private boolean swfUsedInPolicy(String storageProfileId, Policy policy) {
		if (policy.getSpec() == null)
			return false;
		// A policy is skipped when its spec is null or when "storageworkflow" is missing or not a
		// List. Entries without an "id" never match.
		Object storageWorkflow = policy.getSpec().get("storageworkflow");
		if (storageWorkflow != null && storageWorkflow instanceof List) {
			List<? extends Map<String, Object>> specs = (List) storageWorkflow;
			for (Map<String, Object> map : specs) {
				String policySpecId = (String) map.get("id");
				if (policySpecId != null && policySpecId.equals(storageProfileId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Every entry whose "id" matches is rewritten, not just the first one. For example, with
	 * profile id "p1", the entries [{id:"p1", name:"old", metadata:{name:"old"}}, {id:"p2"}]
	 * become name = profile name and type = profile type for the first entry, with its metadata
	 * name also set to the profile name. The "p2" entry is left unchanged.
	 */
	private void updatePolicy(Policy policy, String storageProfileId, StorageProfileDTO profile) {
		if (policy.getSpec() == null)
			return;
		Object storageWorkflow = policy.getSpec().get("storageworkflow");
		if (storageWorkflow != null && storageWorkflow instanceof List) {
			List<? extends Map<String, Object>> specs = (List) storageWorkflow;
			for (Map<String, Object> map : specs) {
				String policySpecId = (String) map.get("id");
				if (policySpecId != null && policySpecId.equals(storageProfileId)) {
					map.put("name", profile.getName());
					map.put("type", profile.getType());
					Object metadata = map.get("metadata");
					if (metadata != null && metadata instanceof Map) {
						Map<String, Object> metadatas = (Map) metadata;
						metadatas.put("name", profile.getName());
					}
				}
			}
		}
	}
	
	/**
	 * The policy's own id is used as the update key, so the stored record that was matched is the
	 * one replaced.
	 */
	private void savePolicy(Policy policy) {
		this.policyStore.update(policy, policy.getId());
	}

}
