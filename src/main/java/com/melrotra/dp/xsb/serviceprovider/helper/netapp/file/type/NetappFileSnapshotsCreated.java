/*
 * Captures the node, vserver, volume and snapshot names, plus the primary key, of a NetappSnapshot
 * as a DTO. When it is read from JSON, any property it does not declare is ignored.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NetappFileSnapshotsCreated extends DTOProviderBase {

	private String nodeName;
    private String vserverName;
    private String volumeName;
    private String snapshotName;
    
    /**
     * Leaves all four names null.
     */
    public NetappFileSnapshotsCreated(){
    	
    }
   
    /**
     * The node name comes from the snapshot's host. The primary key is copied so the record keeps
     * the snapshot's identity, and a null argument throws NullPointerException.
     */
    public NetappFileSnapshotsCreated(NetappSnapshot nCreated){
    	this.nodeName=nCreated.getHost();
    	this.vserverName=nCreated.getVserver();
    	this.volumeName=nCreated.getVolume();
    	this.snapshotName=nCreated.getName();
    	this.setPrimaryKey(nCreated.getPrimaryKey());
    }

    public String getNodeName() {
        return nodeName;
    }

   

    public String getVserverName() {
        return vserverName;
    }

    

    public String getVolumeName() {
        return volumeName;
    }

    
    public String getSnapshotName() {
        return snapshotName;
    }

    
}
