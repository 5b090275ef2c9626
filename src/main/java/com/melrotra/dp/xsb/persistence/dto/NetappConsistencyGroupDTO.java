/*
 * Groups a list of volume names, a snapshot label, a vserver and a provider id on top of DTOBase.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

public class NetappConsistencyGroupDTO extends DTOBase
{

    private List<String> volumes;
    private String snapshotLabel;
    private String vserver;
    private String providerId;
    
    /**
     * Stores the type string as given, with no enum check, so any value, null included, is
     * accepted.
     */
    @Override
    public void setType(String type)
    {
        this.type = type;
    }

    public List<String> getVolumes()
    {
        return volumes;
    }
    
    /**
     * The list is kept by reference, so later changes the caller makes to it show through
     * getVolumes.
     */
    public void setVolumes(List<String> volumes)
    {
        this.volumes = volumes;
    }
    
    public String getSnapshotLabel()
    {
        return snapshotLabel;
    }
    
    public void setSnapshotLabel(String snapshotLabel)
    {
        this.snapshotLabel = snapshotLabel;
    }
    
    public String getVserver()
    {
        return vserver;
    }
    
    public void setVserver(String vserver)
    {
        this.vserver = vserver;
    }

    public String getProviderId()
    {
        return providerId;
    }

    public void setProviderId(String providerId)
    {
        this.providerId = providerId;
    }
   
}
