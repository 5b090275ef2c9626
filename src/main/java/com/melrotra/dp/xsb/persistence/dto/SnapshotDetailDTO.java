/*
 * Adds node and volume names as plain text fields to the snapshot record, next to its inherited
 * volumeId.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class SnapshotDetailDTO extends SnapshotDTO {

    private String nodeName;
    private String volumeName;

    public String        getNodeName() { return nodeName;};
    public void          setNodeName(String nodeName) { this.nodeName = nodeName;};
    
    public String getVolumeName() { return volumeName;};
    public void setVolumeName(String volumeName) {this.volumeName = volumeName;};

}
