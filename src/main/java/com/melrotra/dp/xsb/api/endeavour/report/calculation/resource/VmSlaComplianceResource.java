/*
 * Holds the JSON-shaped model of a virtual machine SLA compliance report: a list of SLAs, each
 * with its four optional sub-policies and the VMs it covers, plus each VM's last protection times
 * and per-kind compliance flags. The assembler fills it from calculation results. Most object and
 * list fields start as new empty instances, so a part the assembler skips still serializes as an
 * empty object or list instead of null. Classes marked NON_NULL leave out fields that were never
 * set.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * When JSON is read into this top-level class, unknown properties are ignored instead of causing
 * an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VmSlaComplianceResource {

    /**
     * Starts as an empty list, so a report with no SLAs serializes as an empty array unless a
     * caller sets null.
     */
    private List<SlaResource> slas = new ArrayList<>();


    public List<SlaResource> getSlas() {
        return slas;
    }

    public void setSlas(List<SlaResource> slas) {
        this.slas = slas;
    }


    public static class SlaResource {

        private long id;
        private String name;
        /**
         * Defaults to an empty sub-policies object, which serializes as {} when the assembler
         * finds no sub-policies, because its fields are all null and omitted.
         */
        private SubPoliciesResource subPolicies = new SubPoliciesResource();
        /**
         * Starts as an empty mutable ArrayList, so addVm can append without first creating the
         * list.
         */
        private List<VmResource> vms = new ArrayList<>();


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

        public List<VmResource> getVms() {
            return vms;
        }

        public void setVms(List<VmResource> vms) {
            this.vms = vms;
        }

        /**
         * Appends only while the list is non-null; after setVms(null) the VM is dropped silently
         * instead of throwing. After setVms with an unmodifiable list, add would throw.
         */
        public void addVm(VmResource vm) {
            if (vms != null) {
                vms.add(vm);
            }
        }


        /**
         * Each of the four slots is null until set, and NON_NULL keeps unset kinds out of the JSON
         * entirely rather than writing null.
         */
        @JsonInclude(value=JsonInclude.Include.NON_NULL)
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
             * This class has no NON_NULL rule, so a null status or a null numeric field is written
             * to the JSON as null.
             */
            public static class SubPolicyResource {
                private String status;
                /**
                 * The numeric fields are boxed Long, so they can be null; the comparison in
                 * isCompliantWith unboxes complianceDeadline and so needs it set.
                 */
                private Long frequency;
                private Long rpo;
                private Long complianceDeadline;
                /**
                 * Holds the schedule constant's name as text, as set by the assembler.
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
                 * Checks the given timestamp against this sub-policy's RPO.
                 */
                public boolean isCompliantWith(long lastProtectionTimestamp){
                    // Returns true only when the timestamp is strictly greater than the compliance
                    // deadline, so equal values count as not compliant. complianceDeadline must be
                    // set, because unboxing a null Long throws NullPointerException.
                    return lastProtectionTimestamp > this.getComplianceDeadline();
                }
            }
        }

        public static class VmResource {
            private String name;
            private String pk;
            private String hypervisorName;
            private String hypervisorType;
            /**
             * Defaults to an empty object, so a VM with no protection data serializes as {}:
             * NON_NULL omits all four null times.
             */
            private LastProtectionResource lastProtection = new LastProtectionResource();
            /**
             * Like lastProtection, this defaults to an empty object, so missing compliance data
             * produces {} instead of null.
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

            public String getHypervisorName() {
                return hypervisorName;
            }

            public void setHypervisorName(String hypervisorName) {
                this.hypervisorName = hypervisorName;
            }

            public String getHypervisorType() {
                return hypervisorType;
            }

            public void setHypervisorType(String hypervisorType) {
                this.hypervisorType = hypervisorType;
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
             * Times are epoch milliseconds as Long, and a kind with no recorded protection stays
             * null and is left out of the JSON.
             */
            @JsonInclude(value=JsonInclude.Include.NON_NULL)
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
             * The flags are boxed Boolean, so "not known" (null, omitted) stays distinct from
             * false.
             */
            @JsonInclude(value=JsonInclude.Include.NON_NULL)
            public static class ComplianceResource {
                private Boolean backup;
                private Boolean offload;
                private Boolean archive;
                private Boolean replication;

                /**
                 * The boxed return with an "is" prefix is kept alongside the matching setter;
                 * these methods return null when a flag was never set.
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
