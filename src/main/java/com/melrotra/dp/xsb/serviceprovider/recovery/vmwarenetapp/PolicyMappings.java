/*
 * Holds the mapping tables a recovery policy supplies for networks, subnets and datastores, and
 * looks up the destination for a source object found in a backup version. Each nested class keeps
 * a list of source-to-target pairs in insertion order, filled through its add method. Its
 * getTarget walks that list and compares each stored source with the given one ignoring case,
 * first by URI and then by name-based fallbacks. Network and Subnet return the first matching
 * target or null, while Datastore gathers matches into a map keyed by VM URI and adds a second
 * pass by datastore cluster. The three tables share no state.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyMappings {

    /**
     * The three tables are created eagerly and have no setters here, so callers reach them through
     * the getters and fill them in place.
     */
    private Network network = new Network();
    private Datastore rrpDatastore = new Datastore();
    private Subnet subnet = new Subnet();

    public PolicyMappings() {
    }

    public Network getNetwork() {
        return network;
    }

    public Subnet getSubnet() {
        return subnet;
    }

    public Datastore getRrpDatastore() {
        return rrpDatastore;
    }

    /**
     * Insertion order matters: when several mappings could match one source, the earliest one in
     * the list wins.
     */
    public static class Network {
        private static final Logger logger = LoggerFactory.getLogger(Network.class);
        private List<Mapping> mappings = new ArrayList<Mapping>();

        public Network() {
        }

        /**
         * Appends without checking for duplicates; if one source is added twice, getTarget returns
         * the earlier entry because its scan stops at the first match.
         */
        public void addNetwork(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network source, PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork target) {
            mappings.add(new Mapping(source, target));
        }

        /**
         * Each mapping is tried against both rules before the scan moves on, so an earlier mapping
         * that matches only by name beats a later one that matches by URI. Example: with mappings
         * [A named 'VM Network', B with the source's URI], a source named 'VM Network' of A's type
         * returns A's target. Stored sources need a non-null URI and name, since they are the
         * receivers of equalsIgnoreCase. Returns null when nothing matches, including on an empty
         * table.
         */
        public PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork getTarget(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network source) {
            for (Mapping mapping : mappings) {
                com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network mappingSource = mapping.getSource();
                if (mappingSource.getUri().equalsIgnoreCase(source.getUri())) {
                    logger.info("Matched version network (" + source.getUri() + ")to policy network (" + mappingSource.getUri() + ") by URI.");
                    return mapping.getTarget();
                }
                else if (mappingSource.getName().equalsIgnoreCase(source.getName()) && mappingSource.getType() == source.getType()) {
                    // For distributed networks the switch UUID and portgroup key are compared, but
                    // both outcomes return this mapping's target; the comparison only decides
                    // which log line is written.
                    if (mappingSource.getType() ==  com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network.Type.DISTRIBUTED) {
                        if (mappingSource.getSwitchUuid().equalsIgnoreCase(source.getSwitchUuid())
                                && mappingSource.getPortgroupKey().equalsIgnoreCase(source.getPortgroupKey())) {
                            logger.info("Matched version network (" + source.getUri() + ")to policy network (" + mappingSource.getUri() + ") by name (" + mappingSource.getName() + " and distributed network info.");
                            return mapping.getTarget();
                        } else {
                            logger.info("Matched version network (" + source.getUri() + ")to policy network (" + mappingSource.getUri() + ") by name (" + mappingSource.getName() + ").");
                            return mapping.getTarget();
                        }
                    } else {
                        logger.info("Matched version network (" + source.getUri() + ")to policy network (" + mappingSource.getUri() + ") by name (" + mappingSource.getName() + ").");
                        return mapping.getTarget();
                    }
                }
            }
            // Callers get null, not an exception, and must handle the unmapped case themselves.
            logger.info("No match for policy network (" + source.getName() +") (" + source.getUri() + ").");
            return null;
        }

        /**
         * Within this class only the constructor calls the setters, so a mapping keeps the pair it
         * was created with.
         */
        private static class Mapping {
            private com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network source;
            private PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork target;

            public Mapping(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network source, PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork target) {
                setSource(source);
                setTarget(target);
            }

            public com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network getSource() {
                return source;
            }

            public void setSource(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network source) {
                this.source = source;
            }

            public PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork getTarget() {
                return target;
            }

            public void setTarget(PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork target) {
                this.target = target;
            }
        }

    }

    /**
     * Unlike the other tables, this one exposes its list through getMappings and setMappings, so
     * the whole list can be replaced; addSubnet and getTarget always work on whichever list is
     * current.
     */
    public static class Subnet {

        private static final Logger logger = LoggerFactory.getLogger(Subnet.class);
        private List<PolicyMappings.Subnet.Mapping> mappings = new ArrayList<PolicyMappings.Subnet.Mapping>();
        /**
         * Flag carried alongside the mappings; getTarget does not read it.
         */
        private boolean systemDefinedSubnet;

        public Subnet() {
        }

        public List<PolicyMappings.Subnet.Mapping> getMappings() {
            return mappings;
        }

        /**
         * The new list is used as given by later adds and lookups; a null list would make both of
         * them throw.
         */
        public void setMappings(List<PolicyMappings.Subnet.Mapping> mappings) {
            this.mappings = mappings;
        }

        public void addSubnet(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet source, PolicySpec.Subpolicy.Destination.DestinationSubnet target) {
            mappings.add(new Mapping(source, target));
        }

        public PolicySpec.Subpolicy.Destination.DestinationSubnet getTarget(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet source) {
            for (Mapping mapping : mappings) {
                com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet mappingSource = mapping.getSource();
                if (mappingSource.getUri().equalsIgnoreCase(source.getUri())) {
                    logger.info("Matched version subnet (" + source.getUri() + ")to policy network (" + mappingSource.getUri() + ") by URI.");
                    return mapping.getTarget();
                }
                else if (mappingSource.getSubnet().equalsIgnoreCase(source.getSubnet())) {
                    logger.info("Matched version subnet (" + source.getSubnet() + ")to policy subnet (" + mappingSource.getSubnet() + ")");
                    return mapping.getTarget();
                }
            }
            logger.info("No match for policy subnet (" + source.getSubnet() + ")");
            return null;
        }

        /**
         * Public and with a no-argument constructor, unlike the other Mapping classes, so
         * instances can be created empty and filled through the setters.
         */
        public static class Mapping {
            private com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet source;
            private PolicySpec.Subpolicy.Destination.DestinationSubnet target;

            public Mapping() {
            }

            public Mapping(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet source, PolicySpec.Subpolicy.Destination.DestinationSubnet target) {
                setSource(source);
                setTarget(target);
            }

            public com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet getSource() {
                return source;
            }

            public void setSource(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Subnet source) {
                this.source = source;
            }

            public PolicySpec.Subpolicy.Destination.DestinationSubnet getTarget() {
                return target;
            }

            public void setTarget(PolicySpec.Subpolicy.Destination.DestinationSubnet target) {
                this.target = target;
            }
        }

        public boolean isSystemDefinedSubnet() {
            return systemDefinedSubnet;
        }

        public void setSystemDefinedSubnet(boolean systemDefinedSubnet) {
            this.systemDefinedSubnet = systemDefinedSubnet;
        }
    }

    /**
     * Datastore mappings carry an optional VM URI, so one table can hold targets per VM; lookups
     * return a map from that URI to the target datastore string.
     */
    public static class Datastore {

        private static final Logger logger = LoggerFactory.getLogger(Datastore.class);
        private List<Mapping> mappings = new ArrayList<Mapping>();

        public Datastore() {
        }

        /**
         * Entries added here get an empty VM URI, so all of them share the single key "" in
         * getTarget's result.
         */
        public void addDatastore(Catalog.Datastore source, Catalog.DatastoreCluster sourceCluster, String target) {
            mappings.add(new Mapping(source, sourceCluster, target));
        }

        public void addDatastore(String vmUri, Catalog.Datastore source, Catalog.DatastoreCluster sourceCluster, String target) {
            mappings.add(new Mapping(vmUri, source, sourceCluster, target));
        }

        /**
         * Builds the result in two passes. The first tests every mapping by datastore URI, or by
         * name plus either a host in the mapping's host list or, when that list is null, the
         * mapping's ESX server; it does not stop at a match. The second pass runs only when a
         * cluster is given and only fills VM URIs still absent. An empty map, never null, means no
         * match.
         */
        public Map<String, String> getTarget(com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Datastore source, Catalog.DatastoreCluster sourceCluster) {
            Map<String, String> targets = new HashMap<String, String>();
            // Try to map directly: either by URI or by name and host or by name and ESX
            for (Mapping mapping : mappings) {
                Catalog.Datastore mappingSource = mapping.getSource();
                if (mappingSource.getLinks().getSelf().equalsIgnoreCase(source.getUri())) {
                    logger.info("Matched version RRP datastore (" + source.getUri() + ")to policy RRP datastore (" + mappingSource.getLinks().getSelf() + ") by URI.");
                    // Keyed by the mapping's VM URI, so matches for the same key overwrite each
                    // other and the last one stays. Example: mappings A and B, both with VM URI ""
                    // and both matching, give {"" -> B's target}.
                    targets.put(mapping.getVmUri(), mapping.getTarget());
                } else if (mappingSource.getProperties().getName().equalsIgnoreCase(source.getName())) {
                    // A non-null host list takes precedence: when it is present the ESX server
                    // field is not consulted, even if no host in the list matches.
                    if (mappingSource.getProperties().getHostInfo() != null) {
                        for (Catalog.Datastore.Properties.HostInfo hostInfo : mappingSource.getProperties().getHostInfo()) {
                            if (hostInfo.getName().equalsIgnoreCase(source.getEsxHostName())) {
                                targets.put(mapping.getVmUri(), mapping.getTarget());
                                logger.info("Matched version RRP datastore (" + source.getUri() + ")to policy RRP datastore (" + mappingSource.getLinks().getSelf() + ") by name (" + mappingSource.getProperties().getName() + ") and by host (" + hostInfo.getName() + ").");
                                // One put per mapping is enough, so the host loop stops at the
                                // first matching host.
                                break;
                            }
                        }
                    } else if (mappingSource.getProperties().getEsxServer().equalsIgnoreCase(source.getEsxHostName())) {
                        targets.put(mapping.getVmUri(), mapping.getTarget());
                        logger.info("Matched version RRP datastore (" + source.getUri() + ")to policy RRP datastore (" + mappingSource.getLinks().getSelf() + ") by name (" + mappingSource.getProperties().getName() + ") and by ESX server (" + mappingSource.getProperties().getEsxServer() + ").");
                    }
                }
            }
            // Try to map by datastore cluster: either by URI or by name and host
            if (sourceCluster != null) {
                for (Mapping mapping : mappings) {
                    // The key is checked before each mapping, so in this pass the first cluster
                    // match for a VM URI wins, unlike the direct pass where the last one wins.
                    if (!targets.containsKey(mapping.getVmUri())) {
                        Catalog.Datastore mappingSource = mapping.getSource();
                        Catalog.DatastoreCluster mappingSourceCluster = mapping.getSourceCluster();
                        // Mappings added without a cluster cannot match in this pass.
                        if (mappingSourceCluster == null) {
                            continue;
                        } else if (mappingSourceCluster.getLinks().getSelf().equalsIgnoreCase(sourceCluster.getLinks().getSelf())) {
                            logger.info("Matched version RRP datastore (" + source.getUri() + ")to policy RRP datastore (" + mappingSource.getLinks().getSelf() + "by datastore cluster URI (" + mappingSourceCluster.getLinks().getSelf() + ").");
                            targets.put(mapping.getVmUri(), mapping.getTarget());
                        } else if (mappingSourceCluster.getName().equalsIgnoreCase(sourceCluster.getName())
                                && mappingSource.getProperties().getHostInfo() != null) {
                            for (Catalog.Datastore.Properties.HostInfo hostInfo : mappingSource.getProperties().getHostInfo()) {
                                if (hostInfo.getName().equalsIgnoreCase(source.getEsxHostName())) {
                                    targets.put(mapping.getVmUri(), mapping.getTarget());
                                    logger.info("Matched version RRP datastore (" + source.getUri() + ")to policy RRP datastore (" + mappingSource.getLinks().getSelf() + ") by datastore cluster name (" + mappingSourceCluster.getName() + ") and by host (" + hostInfo.getName() + ").");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return targets;
        }

        private static class Mapping {
            private String vmUri;
            private Catalog.Datastore source;
            private Catalog.DatastoreCluster sourceCluster;
            private String target;

            public Mapping(Catalog.Datastore source, Catalog.DatastoreCluster sourceCluster, String target) {
                this("", source, sourceCluster, target);
            }

            public Mapping(String vmUri, Catalog.Datastore source, Catalog.DatastoreCluster sourceCluster, String target) {
                setVmUri(vmUri);
                setSource(source);
                setSourceCluster(sourceCluster);
                setTarget(target);
            }

            public String getVmUri() {
                return vmUri;
            }

            public void setVmUri(String vmUri) {
                this.vmUri = vmUri;
            }

            public Catalog.Datastore getSource() {
                return source;
            }

            public void setSource(Catalog.Datastore source) {
                this.source = source;
            }

            public Catalog.DatastoreCluster getSourceCluster() {
                return sourceCluster;
            }

            public void setSourceCluster(Catalog.DatastoreCluster sourceCluster) {
                this.sourceCluster = sourceCluster;
            }

            public String getTarget() {
                return target;
            }

            public void setTarget(String target) {
                this.target = target;
            }
        }

    }

}
