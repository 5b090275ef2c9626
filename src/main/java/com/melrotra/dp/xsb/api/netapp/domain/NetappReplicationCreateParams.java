/*
 * Carries a replication-create request bound from XML and turns it into snapmirror create
 * parameters. Because the accessor type is NONE, only the annotated getters are mapped, so a new
 * field needs its own @XmlElement getter to be read or written. Callers are expected to check
 * isValid before calling generateSnapmirrorCreateParams, because the conversion copies values
 * without any checks.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.api.netapp.resource.NodeReplicationDetailResource.NodeReplicationType;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorCreate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "replication-create")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappReplicationCreateParams {

    /**
     * The cluster fields are optional: isValid does not test them, and a null cluster is passed on
     * unchanged to the snapmirror parameters.
     */
    private String                  sourceCluster;
    private String                  sourceVserver;
    private String                  sourceVolume;
    private String                  destinationCluster;
    private String                  destinationVserver;
    private String                  destinationVolume;

    /**
     * Only NETAPP_SNAPVAULT changes the generated output; any other value, including null, leaves
     * the relationship type unset.
     */
    private NodeReplicationType     replicationType;

    private String                  policy;

    private String                  schedule;

    /**
     * True only when the source and destination vserver and volume are all non-null; empty strings
     * still pass, and clusters, type, policy and schedule are not checked.
     */
    public boolean isValid() {
        if (sourceVserver == null || sourceVolume == null || destinationVserver == null || destinationVolume == null) {
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh NetappSnapmirrorCreate from this object's values and wraps it; the wrapper's
     * source netapp id is left null for the caller to fill.
     */
    public NetappSnapmirrorCreateParams generateSnapmirrorCreateParams() {
        NetappSnapmirrorCreate snapmirrorParam = new NetappSnapmirrorCreate();
        snapmirrorParam.setDestinationCluster(this.getDestinationCluster());
        snapmirrorParam.setDestinationVserver(this.getDestinationVserver());
        snapmirrorParam.setDestinationVolume(this.getDestinationVolume());
        snapmirrorParam.setSourceCluster(this.getSourceCluster());
        snapmirrorParam.setSourceVserver(this.getSourceVserver());
        snapmirrorParam.setSourceVolume(this.getSourceVolume());
        // Maps the snapvault replication type to the relationship type string "vault"; for every
        // other type no relationship type is set here.
        if (this.getReplicationType() == NodeReplicationType.NETAPP_SNAPVAULT) {
            snapmirrorParam.setRelationshipType("vault");
        }
        snapmirrorParam.setSchedule(this.getSchedule());
        snapmirrorParam.setPolicy(this.getPolicy());
        NetappSnapmirrorCreateParams snapmirrorParams = new NetappSnapmirrorCreateParams();
        snapmirrorParams.setCreateParams(snapmirrorParam);
        return snapmirrorParams;
    }

    /**
     * Element names use underscores here but a hyphen in replication-type, so request documents
     * must spell each name exactly as written.
     */
    @XmlElement(name = "source_cluster")
    public String getSourceCluster() {
        return sourceCluster;
    }

    public void setSourceCluster(String sourceCluster) {
        this.sourceCluster = sourceCluster;
    }

    @XmlElement(name = "source_vserver")
    public String getSourceVserver() {
        return sourceVserver;
    }

    public void setSourceVserver(String sourceVserver) {
        this.sourceVserver = sourceVserver;
    }

    @XmlElement(name = "source_volume")
    public String getSourceVolume() {
        return sourceVolume;
    }

    public void setSourceVolume(String sourceVolume) {
        this.sourceVolume = sourceVolume;
    }

    @XmlElement(name = "destination_cluster")
    public String getDestinationCluster() {
        return destinationCluster;
    }

    public void setDestinationCluster(String destinationCluster) {
        this.destinationCluster = destinationCluster;
    }

    @XmlElement(name = "destination_vserver")
    public String getDestinationVserver() {
        return destinationVserver;
    }

    public void setDestinationVserver(String destinationVserver) {
        this.destinationVserver = destinationVserver;
    }

    @XmlElement(name = "destination_volume")
    public String getDestinationVolume() {
        return destinationVolume;
    }

    public void setDestinationVolume(String destinationVolume) {
        this.destinationVolume = destinationVolume;
    }

    @XmlElement(name = "replication-type")
    public NodeReplicationType getReplicationType() {
        return replicationType;
    }

    public void setReplicationType(NodeReplicationType replicationType) {
        this.replicationType = replicationType;
    }

    @XmlElement(name = "policy")
    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    @XmlElement(name = "schedule")
    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
