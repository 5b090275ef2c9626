/*
 * Wraps an SLA's sub-policies and returns, for each of four kinds, the first matching one in list
 * order; ProtectedResource counts a kind only when its lookup here is present.
 */
package com.melrotra.dp.xsb.service.protection.domain.sla;

import com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy.SubPolicy;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/** The sub-policies of an SLA; of each kind, the first one stands for the kind. */
public class Specification {
    private final List<SubPolicy> subPolicies;

    public Specification(List<SubPolicy> subPolicies) {
        this.subPolicies = subPolicies;
    }

    public List<SubPolicy> subPolicies() {
        return subPolicies;
    }

    /**
     * Scans in list order and stops at the first match; an empty list or no match yields
     * Optional.empty. With two backup sub-policies, only the earlier one is returned.
     */
    private Optional<SubPolicy> first(Predicate<SubPolicy> kind) {
        return subPolicies.stream().filter(kind).findFirst();
    }

    public Optional<SubPolicy> backupSubPolicy() {
        return first(SubPolicy::isBackup);
    }

    public Optional<SubPolicy> replicationSubPolicy() {
        return first(SubPolicy::isReplication);
    }

    public Optional<SubPolicy> offloadSubPolicy() {
        return first(SubPolicy::isOffload);
    }

    public Optional<SubPolicy> archiveSubPolicy() {
        return first(SubPolicy::isArchive);
    }
}
