/*
 * Holds the report model of SLA compliance: a list of SLAs, each with its settings for four
 * protection kinds (backup, offload, archive, replication) and the resources it protects. Each
 * resource carries the time of its newest protection of each kind and a compliance flag per kind.
 * The calculators in the sla package build this model piece by piece. SubPolicyCalculator fills
 * SubPolicies, LastProtectionCalculator fills LastProtection, ComplianceCalculator derives
 * Compliance from that LastProtection, and ResourceCalculator puts a Resource together from them.
 * A kind that is not set stays null in its field and comes back as an empty Optional from the
 * getters, except Compliance, whose getters return the nullable Boolean itself.
 */
package com.melrotra.dp.xsb.service.reports.calculation.domain;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO.ScheduleType;
import com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy.Status;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class SlaComplianceResults {
    /**
     * Starts empty rather than null so addSla works on a fresh instance; setSlas stores the
     * caller's list itself, so later changes to either are seen by both.
     */
    private List<Sla> slas = new ArrayList<>();

    public List<Sla> getSlas() {
        return slas;
    }

    public void setSlas(List<Sla> slas) {
        this.slas = slas;
    }

    /**
     * After setSlas(null) the sla is silently dropped; a null sla is still added to a non-null
     * list.
     */
    public void addSla(Sla sla) {
        if (slas != null) {
            this.slas.add(sla);
        }
    }

    /**
     * One SLA in the report with its id, name, sub-policy settings and the resources it covers.
     */
    public static class Sla {
        private long id;
        private String name;
        /**
         * Both containers start non-null so a fresh Sla can be filled through addResource and the
         * sub-policy getters without extra checks.
         */
        private SubPolicies subPolicies = new SubPolicies();
        private List<Resource> resources = new ArrayList<>();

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

        public SubPolicies getSubPolicies() {
            return subPolicies;
        }

        public void setSubPolicies(SubPolicies subPolicies) {
            this.subPolicies = subPolicies;
        }

        /**
         * Returns empty both when no backup sub-policy is set and when the whole SubPolicies
         * object was set to null.
         */
        public Optional<SubPolicies.SubPolicy> getBackupSubPolicy() {
            return getSubPolicy(SubPolicies::getBackup);
        }

        /**
         * Shared null guard for the four sub-policy getters; function picks one kind out of
         * SubPolicies, so a missing container and a missing kind both end as Optional.empty().
         */
        private Optional<SubPolicies.SubPolicy> getSubPolicy(Function<SubPolicies, Optional<SubPolicies.SubPolicy>> function) {
            if (this.subPolicies == null) {
                return Optional.empty();
            }
            return function.apply(this.subPolicies);
        }

        public Optional<SubPolicies.SubPolicy> getOffloadSubPolicy() {
            return getSubPolicy(SubPolicies::getOffload);
        }

        public Optional<SubPolicies.SubPolicy> getArchiveSubPolicy() {
            return getSubPolicy(SubPolicies::getArchive);
        }

        public Optional<SubPolicies.SubPolicy> getReplicationSubPolicy() {
            return getSubPolicy(SubPolicies::getReplication);
        }


        public List<Resource> getResources() {
            return resources;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }

        /**
         * Null resources are skipped, but the list itself must be non-null: after
         * setResources(null) this throws NullPointerException.
         */
        public void addResource(Resource resource) {
            if (resource != null) {
                this.resources.add(resource);
            }
        }

        /**
         * Settings for each of the four protection kinds an SLA may define; a kind the SLA lacks
         * is left null and read back as an empty Optional.
         */
        public static class SubPolicies {
            private SubPolicy backup;
            private SubPolicy offload;
            private SubPolicy archive;
            private SubPolicy replication;

            public Optional<SubPolicy> getBackup() {
                return Optional.ofNullable(backup);
            }

            public void setBackup(SubPolicy backup) {
                this.backup = backup;
            }

            public Optional<SubPolicy> getOffload() {
                return Optional.ofNullable(offload);
            }

            public void setOffload(SubPolicy offload) {
                this.offload = offload;
            }

            public Optional<SubPolicy> getArchive() {
                return Optional.ofNullable(archive);
            }

            public void setArchive(SubPolicy archive) {
                this.archive = archive;
            }

            public Optional<SubPolicy> getReplication() {
                return Optional.ofNullable(replication);
            }

            public void setReplication(SubPolicy replication) {
                this.replication = replication;
            }

            /**
             * Report view of one sub-policy's settings, copied out of the domain sub-policy by
             * SubPolicyCalculator.
             */
            public static class SubPolicy {
                private Status status;
                private Long frequency;
                /**
                 * Length of the recovery point objective in milliseconds, as filled by
                 * SubPolicyCalculator from inMillis().
                 */
                private Long rpo;
                /**
                 * Absolute compliance deadline as epoch milliseconds, converted from an Instant by
                 * SubPolicyCalculator; an Instant one second after the epoch is stored as 1000.
                 */
                private Long complianceDeadline;
                private ScheduleType schedule;

                public Status getStatus() {
                    return status;
                }

                public void setStatus(Status status) {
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

                public ScheduleType getSchedule() {
                    return schedule;
                }

                public void setSchedule(ScheduleType schedule) {
                    this.schedule = schedule;
                }
            }
        }

        /**
         * One protected resource under an SLA, identified by name and pk, with the name of the
         * server it belongs to and its type name.
         */
        public static class Resource {
            private String name;

            private String pk;
            private String parentName;
            private String type;
            /**
             * Both start as empty objects so a fresh Resource never returns null here;
             * ResourceCalculator replaces them with computed ones.
             */
            private LastProtection lastProtection = new LastProtection();
            private Compliance compliance = new Compliance();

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

            public String getParentName() {
                return parentName;
            }

            public void setParentName(String parentName) {
                this.parentName = parentName;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public LastProtection getLastProtection() {
                return lastProtection;
            }

            public void setLastProtection(LastProtection lastProtection) {
                this.lastProtection = lastProtection;
            }

            public Compliance getCompliance() {
                return compliance;
            }

            public void setCompliance(Compliance compliance) {
                this.compliance = compliance;
            }

            /**
             * Time of the newest recorded protection of each kind; a kind with no record stays
             * null and reads back as an empty Optional.
             */
            public static class LastProtection {
                private Instant backup;
                private Instant offload;
                private Instant archive;
                private Instant replication;

                public Optional<Instant> getBackup() {
                    return Optional.ofNullable(backup);
                }

                public void setBackup(Instant backup) {
                    this.backup = backup;
                }

                public Optional<Instant> getOffload() {
                    return Optional.ofNullable(offload);
                }

                public void setOffload(Instant offload) {
                    this.offload = offload;
                }

                public Optional<Instant> getArchive() {
                    return Optional.ofNullable(archive);
                }

                public void setArchive(Instant archive) {
                    this.archive = archive;
                }

                public Optional<Instant> getReplication() {
                    return Optional.ofNullable(replication);
                }

                public void setReplication(Instant replication) {
                    this.replication = replication;
                }
            }

            /**
             * Compliance flag per kind: null when it was not computed, as for a kind the SLA has
             * no sub-policy for, otherwise the result of checking the last protection of that kind
             * against its recovery point objective.
             */
            public static class Compliance {
                private Boolean backup;
                private Boolean offload;
                private Boolean archive;
                private Boolean replication;

                /**
                 * Returns the boxed value, which may be null; unboxing it into a boolean without a
                 * check throws NullPointerException.
                 */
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
