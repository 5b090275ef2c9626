/*
 * Tracks which resources are in use by jobs, in one shared set where a resource is identified only
 * by its unique key. Callers can check for overlap with anyResourcesAlreadyActive or
 * findOverlappingResources before registering through addAllActiveResources. They later release
 * the returned ActiveResource objects with removeAllActiveResources. Every method that reads or
 * changes the set synchronizes on the manager instance. Each call holds the lock separately, so a
 * check and a following add are not one atomic step.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class BackupResourceManager {
    /**
     * Shared mutable state guarded by this instance's monitor. Equality ignores the job name, so
     * each unique key appears at most once.
     */
    private final Set<ActiveResource> activeResources = new HashSet<>();


    /**
     * Inputs with the same unique key collapse to one element in the returned set.
     */
    public synchronized Set<ActiveResource> addAllActiveResources(Collection<? extends ManageableResource> vms, String jobName) {
        return vms.stream().map(vm -> addActiveResource(vm, jobName)).collect(Collectors.toSet());

    }

    /**
     * If the key is already active, HashSet.add keeps the earlier entry and its job name. The new
     * object, not the stored one, is returned.
     */
    protected synchronized ActiveResource addActiveResource(ManageableResource vm, String jobName) {
        ActiveResource resource = ActiveResource.from(vm, jobName);
        activeResources.add(resource);
        return resource;
    }

    /**
     * Pairs a resource with the job using it. equals and hashCode use only the resource's unique
     * key, so set lookups and removals match regardless of job name.
     */
    public static class ActiveResource {

        private final ManageableResource resource;
        private final String jobName;

        public static ActiveResource from(ManageableResource resource, String jobName) {
            return new ActiveResource(resource, jobName);
        }

        public ActiveResource(ManageableResource resource, String jobName) {
            // A null resource or job name throws NullPointerException at construction.
            this.resource = Objects.requireNonNull(resource);
            this.jobName = Objects.requireNonNull(jobName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(resource.getUniqueKey());
        }

        private String getUniqueKey() {
            return resource.getUniqueKey();
        }

        public String getName() {
            return resource.getName();
        }

        public String getJobName() {
            return jobName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof ActiveResource))
                return false;
            ActiveResource resource = (ActiveResource) obj;
            return Objects.equals(getUniqueKey(), resource.getUniqueKey());
        }
    }

    /**
     * True when at least one input key matches an active key. An empty input gives false.
     */
    public synchronized boolean anyResourcesAlreadyActive(Collection<? extends ManageableResource> resources) {
        Set<String> keys = resources.stream()
                .map(ManageableResource::getUniqueKey)
                .collect(Collectors.toSet());
        Set<String> existingKeys = activeResources.stream().map(ActiveResource::getUniqueKey).collect(Collectors.toSet());
        return !Collections.disjoint(existingKeys, keys);
    }


    /**
     * Removes by unique key, so any ActiveResource with the same key releases the entry whatever
     * its job name. Keys not present are ignored.
     */
    public synchronized void removeAllActiveResources(Collection<? extends ActiveResource> resources) {
        resources.forEach(activeResources::remove);
    }

    /**
     * The job name only satisfies the non-null check, because matching ignores it. Wrapping
     * happens outside the lock, and the private overload takes it.
     */
    public OverlappingResources findOverlappingResources(Collection<? extends ManageableResource> resources,
                                                         String jobName) {
        Set<ActiveResource> active = resources.stream().map(resource -> new ActiveResource(resource, jobName))
                .collect(Collectors.toSet());
        return findOverlappingResources(active);
    }

    /**
     * Returns the stored entries, carrying their own job names, whose keys appear in the input.
     * With no overlap the set is empty and the job name Optional is empty.
     */
    private synchronized OverlappingResources findOverlappingResources(Collection<? extends ActiveResource> resources) {
        Set<ActiveResource> overlapping = activeResources
                .stream()
                .filter(resources::contains)
                .collect(Collectors.toSet());
        // The set is unordered, so when overlaps belong to several jobs, which job name is
        // reported is not fixed.
        Optional<String> jobName = overlapping.stream()
                .findFirst()
                .map(ActiveResource::getJobName);
        return new OverlappingResources(overlapping, jobName);
    }

    /**
     * Result of an overlap check. It keeps the given set itself rather than a copy.
     */
    public static class OverlappingResources {

        private final Set<ActiveResource> resources;
        private final Optional<String> jobName;

        public OverlappingResources(Set<ActiveResource> resources, Optional<String> jobName) {
            this.resources = resources;
            this.jobName = jobName;
        }

        /**
         * Resources that share a display name collapse into one entry.
         */
        public Set<String> getNames() {
            return resources.stream().map(ActiveResource::getName).collect(Collectors.toSet());
        }

        public Optional<String> getJobName() {
            return jobName;
        }

        public boolean isEmpty() {
            return resources.isEmpty();
        }

        public Set<ActiveResource> getResources() {
            return resources;
        }

        public boolean contains(ActiveResource resource) {
            return resources != null && resources.contains(resource);
        }
    }
}
