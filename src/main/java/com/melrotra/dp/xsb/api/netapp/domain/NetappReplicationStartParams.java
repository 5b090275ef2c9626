/*
 * Binds a replication-start request from XML with two optional strings, the source snapshot and
 * the transfer priority. Nothing here validates or defaults them, so either may be null after
 * unmarshalling.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "replication-start")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappReplicationStartParams {
    /**
     * Mapped only through the annotated getters, because the accessor type is NONE.
     */
    private String  sourceSnapshot;
    private String  transferPriority;

    @XmlElement(name = "source-snapshot")
    public String getSourceSnapshot() {
        return sourceSnapshot;
    }

    public void setSourceSnapshot(String sourceSnapshot) {
        this.sourceSnapshot = sourceSnapshot;
    }

    @XmlElement(name = "transfer-priority")
    public String getTransferPriority() {
        return transferPriority;
    }

    public void setTransferPriority(String transferPriority) {
        this.transferPriority = transferPriority;
    }

}
