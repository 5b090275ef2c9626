package com.melrotra.dp.xsb.service.protection.domain;

import com.melrotra.dp.xsb.service.protection.domain.sla.Specification;

import java.time.Instant;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A resource of a protection policy's source (a virtual machine, volume or database), on the
 * server it is registered under. Each completed session of the policy's jobs runs every
 * sub-policy of its SLA, so it counts as a protection of each kind the SLA holds.
 */
public class ProtectedResource {

    /** The kind of server a resource is registered under, by the API part of its href. */
    public enum Type {
        VMWARE, HYPERV, NETAPP, UNKNOWN
    }

    public static class Server {
        private final String name;

        public Server(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }
    }

    public static class Protection {
        private final Instant timestamp;

        Protection(Instant timestamp) {
            this.timestamp = timestamp;
        }

        public Instant timestamp() {
            return timestamp;
        }
    }

    public static class Protections {
        private final List<Protection> protections;

        Protections(List<Protection> protections) {
            this.protections = protections;
        }

        public Optional<Protection> newest() {
            return protections.stream().max(Comparator.comparing(Protection::timestamp));
        }
    }

    private final String name;
    private final String primaryKey;
    private final Server server;
    private final Type type;
    private final Specification specification;
    private final List<Protection> protections;

    public ProtectedResource(String name, String primaryKey, Server server, Type type, Specification specification,
            List<Instant> protectionTimes) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.server = server;
        this.type = type;
        this.specification = specification;
        this.protections = protectionTimes.stream().map(Protection::new).collect(Collectors.toList());
    }

    public String name() {
        return name;
    }

    public String primaryKey() {
        return primaryKey;
    }

    public Server server() {
        return server;
    }

    public Type type() {
        return type;
    }

    private Protections of(boolean kindInSla) {
        return new Protections(kindInSla ? protections : Collections.<Protection>emptyList());
    }

    public Protections findBackups() {
        return of(specification.backupSubPolicy().isPresent());
    }

    public Protections findReplications() {
        return of(specification.replicationSubPolicy().isPresent());
    }

    public Protections findOffloads() {
        return of(specification.offloadSubPolicy().isPresent());
    }

    public Protections findArchives() {
        return of(specification.archiveSubPolicy().isPresent());
    }
}
