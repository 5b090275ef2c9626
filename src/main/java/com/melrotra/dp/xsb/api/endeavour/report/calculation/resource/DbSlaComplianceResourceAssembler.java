/*
 * Converts the service's SlaComplianceResults into the DbSlaComplianceResource tree. The public
 * toResource walks the SLAs and hands each nested level to a private overload, chosen by the
 * argument's static type. Each overload builds a fresh resource and copies fields across. Optional
 * domain values become null fields, Instant times become epoch milliseconds, and sub-policy status
 * text comes from the injected status assembler.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.resource;

import com.melrotra.dp.xsb.service.reports.calculation.domain.SlaComplianceResults;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DbSlaComplianceResourceAssembler {

	@Autowired
	private SlaComplianceResourceSubPolicyStatusAssembler subPolicyStatusAssembler;

	/**
	 * Returns a new tree on every call and never returns null.
	 */
	public DbSlaComplianceResource toResource(SlaComplianceResults results) {
		DbSlaComplianceResource resource = new DbSlaComplianceResource();

		// If results or its SLA list is null, the default empty list is kept, so the body is
		// {"slas": []}.
		if (results != null && results.getSlas() != null) {
			// The method reference resolves to the Sla overload, and the SLAs keep their original
			// order.
			List<DbSlaComplianceResource.SlaResource> slas = results.getSlas().stream()
					.map(this::toResource)
					.collect(Collectors.toList());
			resource.setSlas(slas);
		}

		return resource;
	}

	private DbSlaComplianceResource.SlaResource toResource(SlaComplianceResults.Sla sla) {
		DbSlaComplianceResource.SlaResource resource = new DbSlaComplianceResource.SlaResource();

		resource.setId(sla.getId());
		resource.setName(sla.getName());

		// Skipped when null, so the SLA keeps its empty sub-policies holder.
		if (sla.getSubPolicies() != null) {
			resource.setSubPolicies(toResource(sla.getSubPolicies()));
		}

		// Each domain resource becomes a DbResource without filtering, and a null list leaves the
		// default empty list.
		if (sla.getResources() != null) {
			List<DbSlaComplianceResource.SlaResource.DbResource> vms = sla.getResources().stream()
					.map(this::toResource)
					.collect(Collectors.toList());
			resource.setDbs(vms);
		}

		return resource;
	}

	private DbSlaComplianceResource.SlaResource.SubPoliciesResource toResource(SlaComplianceResults.Sla.SubPolicies subPolicies) {
		DbSlaComplianceResource.SlaResource.SubPoliciesResource resource = new DbSlaComplianceResource.SlaResource.SubPoliciesResource();

		// Each getter yields an Optional, so an absent kind leaves its field null and NON_NULL
		// then omits it.
		subPolicies.getBackup()
				.map(this::toResource)
				.ifPresent(resource::setBackup);

		subPolicies.getOffload()
				.map(this::toResource)
				.ifPresent(resource::setOffload);

		subPolicies.getArchive()
				.map(this::toResource)
				.ifPresent(resource::setArchive);

		subPolicies.getReplication()
				.map(this::toResource)
				.ifPresent(resource::setReplication);

		return resource;
	}

	private DbSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource toResource(SlaComplianceResults.Sla.SubPolicies.SubPolicy subPolicy) {
		DbSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource resource = new DbSlaComplianceResource.SlaResource.SubPoliciesResource.SubPolicyResource();

		// Status is turned into text by the shared status assembler.
		resource.setStatus(subPolicyStatusAssembler.toString(subPolicy.getStatus()));
		resource.setFrequency(subPolicy.getFrequency());
		// A schedule is required here, because name() on a null schedule throws
		// NullPointerException.
		resource.setSchedule(subPolicy.getSchedule().name());
		resource.setRpo(subPolicy.getRpo());
		resource.setComplianceDeadline(subPolicy.getComplianceDeadline());

		return resource;
	}

	private DbSlaComplianceResource.SlaResource.DbResource toResource(SlaComplianceResults.Sla.Resource db) {
		DbSlaComplianceResource.SlaResource.DbResource resource = new DbSlaComplianceResource.SlaResource.DbResource();

		resource.setName(db.getName());
		resource.setPk(db.getPk());
		// The domain type string is exposed under the name applicationType.
		resource.setApplicationType(db.getType());

		// Null domain parts keep the eager defaults, which serialise as empty objects.
		if (db.getLastProtection() != null) {
			resource.setLastProtection(toResource(db.getLastProtection()));
		}

		if (db.getCompliance() != null) {
			resource.setCompliance(toResource(db.getCompliance()));
		}

		return resource;
	}

	private DbSlaComplianceResource.SlaResource.DbResource.LastProtectionResource toResource(SlaComplianceResults.Sla.Resource.LastProtection lastProtection) {
		DbSlaComplianceResource.SlaResource.DbResource.LastProtectionResource resource = new DbSlaComplianceResource.SlaResource.DbResource.LastProtectionResource();

		// Example: an Instant one second after the epoch becomes 1000, and an empty Optional
		// becomes null.
		resource.setBackup(lastProtection.getBackup()
				.map(Instant::toEpochMilli)
				.orElse(null));

		resource.setOffload(lastProtection.getOffload()
				.map(Instant::toEpochMilli)
				.orElse(null));

		resource.setArchive(lastProtection.getArchive()
				.map(Instant::toEpochMilli)
				.orElse(null));

		resource.setReplication(lastProtection.getReplication()
				.map(Instant::toEpochMilli)
				.orElse(null));

		return resource;
	}

	private DbSlaComplianceResource.SlaResource.DbResource.ComplianceResource toResource(SlaComplianceResults.Sla.Resource.Compliance compliance) {
		DbSlaComplianceResource.SlaResource.DbResource.ComplianceResource resource = new DbSlaComplianceResource.SlaResource.DbResource.ComplianceResource();

		// The four flags are copied unchanged, so any null flag stays null and is omitted.
		resource.setBackup(compliance.isBackup());
		resource.setOffload(compliance.isOffload());
		resource.setArchive(compliance.isArchive());
		resource.setReplication(compliance.isReplication());

		return resource;
	}

}
