/*
 * Describes one volume on a NetApp node, with space and deduplication figures and links to related
 * volumes. Mirror and snapvault relationships are held as references to other NetappVolumeDTO
 * objects: one parent and a list of children for each kind. A set of these objects therefore forms
 * a graph, and the calling code must keep both ends of each link in step. The class stands alone
 * rather than extending DTOBase and has no id beyond nodeId and path.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;
import java.util.List;

public class NetappVolumeDTO
{
    private long nodeId;
    private String path;
    /**
     * Setting a parent does not add this volume to that parent's children list, nor the reverse;
     * the caller must set both sides.
     */
    private NetappVolumeDTO mirrorParent;
    private List<NetappVolumeDTO> mirrorChildren;
    private NetappVolumeDTO snapvaultParent;
    private List<NetappVolumeDTO> snapvaultChildren;
    /**
     * A plain flag, false until set; nothing in this class acts on it.
     */
    private boolean logicalDelete;
    private List<Date> indexTimes;
    /**
     * Space values are stored as given: percentUsed is not computed from usedSpace and totalSpace,
     * so a caller that sets used 25 and total 100 must also set 25 itself.
     */
    private long usedSpace;
    private long totalSpace;
    private long freeSpace;
    private int percentUsed;
    private String spaceReserve;
    private String sisState;
    private int sisPercentSaved;
    private int sisSizeaved;
    private int sisSizeShared;
    
    public NetappVolumeDTO()
    {
        
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public NetappVolumeDTO getMirrorparent()
    {
        return mirrorParent;
    }

    public void setMirrorparent(NetappVolumeDTO mirrorparent)
    {
        this.mirrorParent = mirrorparent;
    }

    public List<NetappVolumeDTO> getMirrorchildren()
    {
        return mirrorChildren;
    }

    public void setMirrorchildren(List<NetappVolumeDTO> mirrorchildren)
    {
        this.mirrorChildren = mirrorchildren;
    }

    public NetappVolumeDTO getSnapvaultparent()
    {
        return snapvaultParent;
    }

    public void setSnapvaultparent(NetappVolumeDTO snapvaultparent)
    {
        this.snapvaultParent = snapvaultparent;
    }

    public List<NetappVolumeDTO> getSnapvaultchildren()
    {
        return snapvaultChildren;
    }

    public void setSnapvaultchildren(List<NetappVolumeDTO> snapvaultchildren)
    {
        this.snapvaultChildren = snapvaultchildren;
    }

    public boolean isLogicaldelete()
    {
        return logicalDelete;
    }

    public void setLogicaldelete(boolean logicaldelete)
    {
        this.logicalDelete = logicaldelete;
    }
    
    public long getUsedSpace()
    {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace)
    {
        this.usedSpace = usedSpace;
    }

    /**
     * Reads and writes totalSpace although the accessor is named total; the free pair likewise
     * maps to freeSpace.
     */
    public long getTotal()
    {
        return totalSpace;
    }

    public void setTotal(long total)
    {
        this.totalSpace = total;
    }

    public long getFree()
    {
        return freeSpace;
    }

    public void setFree(long free)
    {
        this.freeSpace = free;
    }


    public String getSpaceReserve()
    {
        return spaceReserve;
    }

    public void setSpaceReserve(String spaceReserve)
    {
        this.spaceReserve = spaceReserve;
    }

    public int getPercentUsed()
    {
        return percentUsed;
    }

    public void setPercentUsed(int percentUsed)
    {
        this.percentUsed = percentUsed;
    }

    public String getSisState()
    {
        return sisState;
    }

    public void setSisState(String sisState)
    {
        this.sisState = sisState;
    }

    public int getSisPercentSaved()
    {
        return sisPercentSaved;
    }

    public void setSisPercentSaved(int sisPercentSaved)
    {
        this.sisPercentSaved = sisPercentSaved;
    }

    public int getSisSizeaved()
    {
        return sisSizeaved;
    }

    public void setSisSizeaved(int sisSizeaved)
    {
        this.sisSizeaved = sisSizeaved;
    }

    public int getSisSizeShared()
    {
        return sisSizeShared;
    }

    public void setSisSizeShared(int sisSizeShared)
    {
        this.sisSizeShared = sisSizeShared;
    }

    public List<Date> getIndexTimes()
    {
        return indexTimes;
    }

    /**
     * The list is kept by reference with no copy, and it is null until set.
     */
    public void setIndexTimes(List<Date> indexTimes)
    {
        this.indexTimes = indexTimes;
    }

    @Override
    public String toString(){
        return "Filer ID: " + this.getNodeId() + " Volume: " + this.getPath();
    }

}
