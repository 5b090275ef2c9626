/*
 * Shapes the JSON body for database SLA compliance: a list of SLAs, each with an id, a name,
 * sub-policy settings and the databases it covers. Settings, last protection times and compliance
 * flags are each kept per kind: backup, offload, archive and replication. Nested holders are
 * created at construction, so getters return non-null objects until a setter replaces them.
 * Classes marked NON_NULL leave out any kind that was never set, and the top-level class ignores
 * unknown properties when JSON is read.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DbSlaComplianceResource {

	/**
	 * Starts empty, so a response with no SLAs holds an empty list rather than null, unless
	 * setSlas is given null.
	 */
	private List<SlaResource> slas = new ArrayList<>();

	public List<SlaResource> getSlas() {
		return slas;
	}

	public void setSlas(List<SlaResource> slas) {
		this.slas = slas;
	}

	/**
	 * One SLA entry, filled field by field by the database assembler from a domain Sla.
	 */
	public static class SlaResource {

		/**
		 * A primitive long, so an id that was never set reads 0.
		 */
		private long id;

		private String name;

		/**
		 * Defaults to an empty holder, so an SLA with no sub-policies writes {} because NON_NULL
		 * drops every null kind.
		 */
		private SubPoliciesResource subPolicies = new SubPoliciesResource();

		private List<DbResource> dbs = new ArrayList<>();

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public SubPoliciesResource getSubPolicies() {
			return subPolicies;
		}

		public void setSubPolicies(SubPoliciesResource subPolicies) {
			this.subPolicies = subPolicies;
		}

		public List<DbResource> getDbs() {
			return dbs;
		}

		/**
		 * Stores the given reference as is, so later addVm calls write into the caller's list, and
		 * a null argument is kept.
		 */
		public void setDbs(List<DbResource> vms) {
			this.dbs = vms;
		}

		/**
		 * Appends one database entry, but if the list was set to null the entry is dropped without
		 * error.
		 */
		public void addVm(DbResource vm) {
			if (this.dbs != null) {
				this.dbs.add(vm);
			}
		}

		/**
		 * Each kind holds its own settings object, and a kind left null is omitted from the JSON.
		 */
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public static class SubPoliciesResource {

			private SubPolicyResource backup;

			private SubPolicyResource offload;

			private SubPolicyResource archive;

			private SubPolicyResource replication;

			public SubPolicyResource getBackup() {
				return backup;
			}

			public void setBackup(SubPolicyResource backup) {
				this.backup = backup;
			}

			public SubPolicyResource getOffload() {
				return offload;
			}

			public void setOffload(SubPolicyResource offload) {
				this.offload = offload;
			}

			public SubPolicyResource getArchive() {
				return archive;
			}

			public void setArchive(SubPolicyResource archive) {
				this.archive = archive;
			}

			public SubPolicyResource getReplication() {
				return replication;
			}

			public void setReplication(SubPolicyResource replication) {
				this.replication = replication;
			}

			/**
			 * Settings for one kind; the Long fields are boxed so an absent value can stay null.
			 */
			public static class SubPolicyResource {

				/**
				 * Holds the text produced by the status assembler, not the domain status itself.
				 */
				private String status;

				private Long frequency;

				private Long rpo;

				private Long complianceDeadline;

				/**
				 * Holds the name() of the domain schedule enum constant.
				 */
				private String schedule;

				public String getStatus() {
					return status;
				}

				public void setStatus(String status) {
					this.status = status;
				}

				public Long getFrequency() {
					return frequency;
				}

				public void setFrequency(Long frequency) {
					this.frequency = frequency;
				}

				public Long getRpo() {
					return rpo;
				}

				public void setRpo(Long rpo) {
					this.rpo = rpo;
				}

				public Long getComplianceDeadline() {
					return complianceDeadline;
				}

				public void setComplianceDeadline(Long complianceDeadline) {
					this.complianceDeadline = complianceDeadline;
				}

				public String getSchedule() {
					return schedule;
				}

				public void setSchedule(String schedule) {
					this.schedule = schedule;
				}

				/**
				 * Unboxes complianceDeadline, so this throws NullPointerException when it is unset.
				 * The comparison is strict: with a deadline of 1000, a timestamp of 1000 gives false
				 * and 1001 gives true.
				 */
				public boolean isCompliantWith(long lastProtectionTimestamp) {
					return lastProtectionTimestamp > getComplianceDeadline();
				}

			}

		}

		/**
		 * One database under an SLA: its name, key, application type, and per-kind protection
		 * times and compliance flags.
		 */
		public static class DbResource {

			private String name;

			private String pk;

			private String applicationType;

			/**
			 * Created at construction, so a database with no protection data still has a holder,
			 * which writes {} when every kind is null.
			 */
			private LastProtectionResource lastProtection = new LastProtectionResource();

			/**
			 * Also created at construction, so getCompliance never returns null unless
			 * setCompliance was given null.
			 */
			private ComplianceResource compliance = new ComplianceResource();

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getPk() {
				return pk;
			}

			public void setPk(String pk) {
				this.pk = pk;
			}

			public String getApplicationType() {
				return applicationType;
			}

			public void setApplicationType(String applicationType) {
				this.applicationType = applicationType;
			}

			public LastProtectionResource getLastProtection() {
				return lastProtection;
			}

			public void setLastProtection(LastProtectionResource lastProtection) {
				this.lastProtection = lastProtection;
			}

			public ComplianceResource getCompliance() {
				return compliance;
			}

			public void setCompliance(ComplianceResource compliance) {
				this.compliance = compliance;
			}

			/**
			 * Times are epoch milliseconds, and a kind with no recorded protection stays null and
			 * is omitted.
			 */
			@JsonInclude(JsonInclude.Include.NON_NULL)
			public static class LastProtectionResource {

				private Long backup;

				private Long offload;

				private Long archive;

				private Long replication;

				public Long getBackup() {
					return backup;
				}

				public void setBackup(Long backup) {
					this.backup = backup;
				}

				public Long getOffload() {
					return offload;
				}

				public void setOffload(Long offload) {
					this.offload = offload;
				}

				public Long getArchive() {
					return archive;
				}

				public void setArchive(Long archive) {
					this.archive = archive;
				}

				public Long getReplication() {
					return replication;
				}

				public void setReplication(Long replication) {
					this.replication = replication;
				}

			}

			/**
			 * Boxed Booleans let each kind be true, false or unset, and NON_NULL leaves unset
			 * kinds out.
			 */
			@JsonInclude(JsonInclude.Include.NON_NULL)
			public static class ComplianceResource {

				private Boolean backup;

				private Boolean offload;

				private Boolean archive;

				private Boolean replication;

				public Boolean isBackup() {
					return backup;
				}

				public void setBackup(Boolean backup) {
					this.backup = backup;
				}

				public Boolean isOffload() {
					return offload;
				}

				public void setOffload(Boolean offload) {
					this.offload = offload;
				}

				public Boolean isArchive() {
					return archive;
				}

				public void setArchive(Boolean archive) {
					this.archive = archive;
				}

				public Boolean isReplication() {
					return replication;
				}

				public void setReplication(Boolean replication) {
					this.replication = replication;
				}

			}

		}

	}

}
