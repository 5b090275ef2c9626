/*
 * Turns NetappFile stat results into NodeNetappFileDetailResource objects with links. The
 * overloads taking a path string fetch the stat through NetappQuery and delegate to the NetappFile
 * overload of the same name. Those rebuild the file's full path from its parent path and name,
 * store it on the file with setPathInfo, and pass it to NodeNetappFileResourceLinks.
 * toResourceNode builds volume or snapshot links, and toCatalogVersionResource builds version
 * links with a fixed ?time=0 query.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeNetappFileDetailResourceAssembler 
{
    @Autowired
    private NetappQuery netappQuery;

    public NodeNetappFileDetailResourceAssembler()
    {
        
    }
    
    /**
     * filePath only drives the stat lookup; the link path is rebuilt from the returned file's
     * parent path and name.
     */
    public NodeNetappFileDetailResource toResourceNode(String netappId, String volumeId, String snapshotId, String filePath)
    {
        // get the stat at the path
        NetappFile file = netappQuery.getNetappFileStat(netappId, volumeId, snapshotId, filePath);

        return toResourceNode(netappId, volumeId, snapshotId, file);
    }
    
    /**
     * Here volumeId comes before recoveryPointId, while the delegate takes recoveryPointId first;
     * the call below passes them in the delegate's order.
     */
    public NodeNetappFileDetailResource toCatalogVersionResource(String netappId, String versionId, String volumeId, String recoveryPointId, String snapshotId, String filePath)
    {
        // get the stat at the path
        NetappFile file = netappQuery.getNetappFileStat(netappId, volumeId, snapshotId, filePath);

        return toCatalogVersionResource(netappId, versionId, recoveryPointId, volumeId, snapshotId, file);
    }
    
    /**
     * The stat is read from the destination netapp, volume and snapshot, but the links are built
     * from netappId, versionId and recoveryPointId.
     */
    public NodeNetappFileDetailResource toCatalogVersionResource(String netappId, String versionId, String volumeId, String recoveryPointId, String snapshotId, String destNetappId, String destVolumeId, String destSnapshotId, String filePath)
    {
        // get the stat at the path
        NetappFile file = netappQuery.getNetappFileStat(destNetappId, destVolumeId, destSnapshotId, filePath);

        return toCatalogVersionResource(netappId, versionId, recoveryPointId, volumeId, snapshotId, destNetappId, destVolumeId, destSnapshotId, file);
    }
    
    public NodeNetappFileDetailResource toCatalogVersionResource(String netappId, String versionId, String recoveryPointId, String volumeId, String snapshotId, NetappFile file)
    {
        // Becomes requestParams in buildVersionLinks, which appends it to the netapp, recovery
        // point and copies links.
        String requestParams = "?time=0";
        String snapshot = snapshotId;
        String fileFullPath = file.getParentPath();
        String fileName     = file.getName();

        // Dropping one trailing slash avoids a double separator: parent /vol/a/ with name b gives
        // /vol/a/b, and parent / with name x gives /x. An empty parent is left as is.
        if( (fileFullPath.length() > 0) && (fileFullPath.charAt(fileFullPath.length()-1) == '/'))
        {
            fileFullPath = fileFullPath.substring(0, fileFullPath.length()-1);
        }
        // A name of / is appended without another separator, so parent / or an empty parent with
        // name / both give /.
        if(fileName.equals("/"))
        {
            fileFullPath += fileName;
        }
        else
        {
            fileFullPath += "/" + file.getName();
        }
        file.setPathInfo(fileFullPath);
        String filePath = fileFullPath;

        NodeNetappFileDetailResource resource = new NodeNetappFileDetailResource(file);
        NodeNetappFileResourceLinks links = new NodeNetappFileResourceLinks();
        resource.setNetappId(netappId);
        // filePath goes in unencoded; buildVersionLinks URL-encodes it.
        links.buildVersionLinks(netappId, versionId, recoveryPointId, requestParams, volumeId, snapshot, filePath, null, 100, file.isDirectory());
        
        resource.setLinks(links);

        return resource;
    }
    
    /**
     * Same path rebuild and links as the six-argument overload; the links come from netappId,
     * versionId, recoveryPointId, volumeId and snapshotId.
     */
    public NodeNetappFileDetailResource toCatalogVersionResource(String netappId, String versionId, String recoveryPointId, String volumeId, String snapshotId,
            String destNetappId, String destVolumeId, String destSnapshotId, NetappFile file)
    {
        String requestParams = "?time=0";
        String snapshot = snapshotId;
        String fileFullPath = file.getParentPath();
        String fileName     = file.getName();

        if( (fileFullPath.length() > 0) && (fileFullPath.charAt(fileFullPath.length()-1) == '/'))
        {
            fileFullPath = fileFullPath.substring(0, fileFullPath.length()-1);
        }
        if(fileName.equals("/"))
        {
            fileFullPath += fileName;
        }
        else
        {
            fileFullPath += "/" + file.getName();
        }
        file.setPathInfo(fileFullPath);
        String filePath = fileFullPath;

        NodeNetappFileDetailResource resource = new NodeNetappFileDetailResource(file);
        NodeNetappFileResourceLinks links = new NodeNetappFileResourceLinks();
        resource.setNetappId(netappId);
        links.buildVersionLinks(netappId, versionId, recoveryPointId, requestParams, volumeId, snapshot, filePath, null, 100, file.isDirectory());
        
        resource.setLinks(links);

        return resource;
    }
    
    /**
     * Same path rebuild as the version overloads; buildLinks picks snapshot-rooted links when
     * snapshotId is non-empty and volume-rooted links otherwise.
     */
    public NodeNetappFileDetailResource toResourceNode(String netappId, String volumeId, String snapshotId, NetappFile file)
    {
        String snapshot = snapshotId;
        String fileFullPath = file.getParentPath();
        String fileName     = file.getName();

        if( (fileFullPath.length() > 0) && (fileFullPath.charAt(fileFullPath.length()-1) == '/'))
        {
            fileFullPath = fileFullPath.substring(0, fileFullPath.length()-1);
        }
        if(fileName.equals("/"))
        {
            fileFullPath += fileName;
        }
        else
        {
            fileFullPath += "/" + file.getName();
        }
        // setPathInfo writes the rebuilt path onto the caller's NetappFile, so that object reports
        // it after this method returns.
        file.setPathInfo(fileFullPath);
        String filePath = fileFullPath;

        // The constructor reads isDirectory to set the resource category.
        NodeNetappFileDetailResource resource = new NodeNetappFileDetailResource(file);
        NodeNetappFileResourceLinks links = new NodeNetappFileResourceLinks();
        resource.setNetappId(netappId);
        links.buildLinks(netappId, volumeId, snapshot, filePath, null, 100, file.isDirectory());
        
        resource.setLinks(links);

        return resource;
    }
}
