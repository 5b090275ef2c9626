/*
 * Links reports to policies, keyed by the composite ReportPolicyKey instead of a Long.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.ReportPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.ReportPolicyDefinition;

import java.util.List;

public interface ReportPolicyDAO extends GenericDAO<ReportPolicyDTO.ReportPolicyKey, ReportPolicyDTO> {
	public List<ReportPolicyDefinition> listReportsForPolicy(Long policyId);

	public List<PolicyDTO> listPoliciesForReport(Long reportId);

	/**
	 * Takes a PolicyDefinition, not a policy id, and returns the new link's composite key.
	 */
	public ReportPolicyDTO.ReportPolicyKey addReportToPolicy(Long reportId, PolicyDefinition policyDef);

	/**
	 * Argument order is report id, then policy id.
	 */
	public void deleteReportFromPolicy(Long reportId, Long policyId);
}
