package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import java.util.List;

/**
 * Immutable simple contains the volume pks and node id
 */
public class ReplicationSourceInfo {
    /**
     * The node id of the source selection.
     */
    private String nodeId;

    /**
     * The volume pks that represent the nodes covered under the source selection.
     */
    private List<String> volumePks;

    /**
     * Constructs an instance
     * @param nodeId
     *          the node id of the source selection.
     * @param volumePks the volumes under the source
     */
    public ReplicationSourceInfo(String nodeId, List<String> volumePks) {
        // The list is kept as passed, so later changes the caller makes to it are visible through
        // getVolumePks.
        this.nodeId = nodeId;
        this.volumePks = volumePks;
    }

    /**
     * @return the nodeId
     */
    public String getNodeId() {
        return nodeId;
    }

    /**
     * @return the volumePks
     */
    public List<String> getVolumePks() {
        return volumePks;
    }
}
