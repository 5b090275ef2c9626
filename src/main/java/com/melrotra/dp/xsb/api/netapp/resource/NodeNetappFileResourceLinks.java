/*
 * Builds the links for a file or directory on a netapp. buildLinks roots them at a volume, or at a
 * snapshot of it when a snapshot id is given, while buildVersionLinks roots them at a catalog
 * version. Each method computes its links into locals and assigns them at the end, so links that
 * do not apply are stored as null, replacing whatever an earlier build left. Files get a download
 * link; directories get dir and view links instead.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeNetappFileResourceLinks extends BaseResourceLinks
{
    /**
     * Relations beyond the self and up links from BaseResourceLinks; netapp, snapshot and volume
     * carry rel related.
     */
    private Link netapp;
    private Link snapshot;
    private Link volume;

    private Link netappfileview;
    /**
     * copies and recoverypoint are set only by buildVersionLinks.
     */
    private Link copies;
    private Link recoverypoint;

    /**
     * Exactly one of these is set per build: download for a file, dir for a directory.
     */
    private Link download;
    private Link dir;
    
    private static final String FILESTR         = "file";
    private static final String NETAPPFILEVIEWSTR = "netappfileview";
    private static final String VOLUME      = "volume";
    private static final String VERSION     = "version";
    private static final String RECOVERYPOINT     = "recoverypoint";
    private static final String COPY        = "copy";

    private static final String SNAPSHOT    = "snapshot";

    /**
     * Object segment after the version id, so version links continue .../version/{versionId}/file.
     */
    private static final String OBJ_TYPE = FILESTR;
    /**
     * Each action is concatenated with "&path=" and the URL-encoded file path into one slash
     * segment, so the query string travels inside the last path segment. For example, netapp n1,
     * volume v1, snapshot s1 and path /a/b give self
     * .../n1/volume/v1/snapshot/s1/file?action=stat&path=%2Fa%2Fb.
     */
    private static final String DOWNLOAD_ACTION = "?action=download";
    private static final String STAT_ACTION = "?action=stat";
    private static final String DIR_ACTION = "?action=dir";
    /**
     * Joined after '&' so the path follows the action parameter in the same query string.
     */
    private static final String PATH = "path=";

    public NodeNetappFileResourceLinks()
    {
        super();
    }

    public Link getNetapp()
    {
        return netapp;
    }

    public void setNetapp(Link netapp)
    {
        this.netapp = netapp;
    }
    
    public Link getSnapshot()
    {
        return snapshot;
    }

    public void setSnapshot(Link snapshot)
    {
        this.snapshot = snapshot;
    }

    public Link getVolume()
    {
        return volume;
    }

    public void setVolume(Link volume)
    {
        this.volume = volume;
    }

    public Link getDownload()
    {
        return download;
    }

    public void setDownload(Link download)
    {
        this.download = download;
    }

    public Link getDir()
    {
        return dir;
    }

    public void setDir(Link dir)
    {
        this.dir = dir;
    }

    public Link getNetappfileview()
    {
        return netappfileview;
    }

    public void setNetappfileview(Link netappfileview)
    {
        this.netappfileview = netappfileview;
    }

    public Link getCopies()
    {
        return copies;
    }

    public void setCopies(Link copies)
    {
        this.copies = copies;
    }

    public Link getRecoverypoint()
    {
        return recoverypoint;
    }

    public void setRecoverypoint(Link recoverypoint)
    {
        this.recoverypoint = recoverypoint;
    }

    /**
     * filePath must be non-null, since URLEncoder.encode throws NullPointerException on null.
     */
    void buildLinks(String netappId, String volumeId, String snapshotId, String filePath, String fileTag, int fileCount, boolean isDirectory)
    {
        Link self = null;
        Link up = null;
        Link downloadLink = null;
        Link dirLink = null;
        Link volumeLink = null;
        Link snapshotLink = null;
        Link netappLink = null;
        Link netappfileviewLink = null;
        // Form encoding turns / into %2F and a space into +, so /a b becomes %2Fa+b and the whole
        // path fits in one query value.
        filePath = URLEncoder.encode(filePath, StandardCharsets.UTF_8);
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        // The netapp and volume links are the same whether or not a snapshot is given.
        netappLink = controllerLink.slash(netappId).withRel("related");
        volumeLink = controllerLink.slash(netappId)
                .slash(VOLUME).slash(volumeId).withRel("related");

        // An empty snapshot id is treated like null and gives volume-rooted links.
        if (snapshotId != null &&!snapshotId.isEmpty())
        {
            self = controllerLink
                    .slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId)
                    .slash(FILESTR + STAT_ACTION + '&' + PATH + filePath).withSelfRel();
            snapshotLink = controllerLink
                    .slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).withRel("related");
            // up points at the snapshot itself, the same URL as snapshotLink but with rel up.
            up = controllerLink
                    .slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).withRel("up");

            if (!isDirectory)
            {
                downloadLink = controllerLink
                        .slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId)
                        .slash(FILESTR + DOWNLOAD_ACTION + '&' + PATH + filePath).withRel("action");
            }
            else
            {
                dirLink = controllerLink
                        .slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).slash(FILESTR + DIR_ACTION + '&' + PATH + filePath)
                        .withRel("action");
                // The view link uses the netappfileview segment with the dir action, so it carries
                // the same query as the dir link but targets a different endpoint.
                netappfileviewLink = controllerLink
                        .slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId)
                        .slash(NETAPPFILEVIEWSTR + DIR_ACTION + '&' + PATH + filePath).withRel("view");
            }
        }
        else
        {
            // Without a snapshot, snapshotLink stays null and up points at the volume.
            self = controllerLink
                    .slash(netappId).slash(VOLUME).slash(volumeId)
                    .slash(FILESTR + STAT_ACTION + '&' + PATH + filePath).withSelfRel();
            up = controllerLink.slash(netappId)
                    .slash(VOLUME).slash(volumeId).withRel("up");

            if (!isDirectory)
            {
                downloadLink = controllerLink
                        .slash(netappId).slash(VOLUME).slash(volumeId).slash(FILESTR + DOWNLOAD_ACTION + '&' + PATH + filePath).withRel("action");
            }
            else
            {
                dirLink = controllerLink.slash(netappId)
                        .slash(VOLUME).slash(volumeId).slash(FILESTR + DIR_ACTION + '&' + PATH + filePath).withRel("action");
                netappfileviewLink = controllerLink
                        .slash(netappId).slash(VOLUME).slash(volumeId).slash(NETAPPFILEVIEWSTR + DIR_ACTION + '&' + PATH + filePath).withRel("view");
            }
        }

        // Set the links
        setSelf(self);
        setUp(up);
        setVolume(volumeLink);
        setNetapp(netappLink);
        // Stored even when null, so a rebuild clears a snapshot link left by an earlier call.
        setSnapshot(snapshotLink);
        setDownload(downloadLink);
        setDir(dirLink);
        setNetappfileview(netappfileviewLink);
    }
    
    /**
     * Unlike buildLinks, a null filePath is allowed here: the path parameter is then left out and
     * self carries only the stat action on the version's file segment.
     */
    void buildVersionLinks(String netappId, String versionId, String recoveryPointId, String requestParams, String volumeId, String snapshotId, String filePath, String fileTag, int fileCount, boolean isDirectory)
    {
        Link self = null;
        Link up = null;
        Link downloadLink = null;
        Link dirLink = null;
        Link volumeLink = null;
        Link snapshotLink = null;
        Link netappLink = null;
        Link netappfileviewLink = null;
        Link copiesLink = null;
        Link recoverypointLink = null;
        // Stays empty unless a path is given, so the actions are followed by a path only when
        // there is one.
        String fileShow = "";
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        WebMvcLinkBuilder netappIdLink   = controllerLink.slash(netappId);
        WebMvcLinkBuilder versionLink    = netappIdLink.slash(VERSION);
        WebMvcLinkBuilder versionIdLink  = versionLink.slash(versionId);
        WebMvcLinkBuilder versionObjLink  = versionIdLink.slash(OBJ_TYPE);
        // requestParams is added as its own slash segment on the netapp, recovery point and copies
        // links; self, up and the action links do not carry it.
        netappLink = netappIdLink.slash(requestParams).withRel("related");
        // The volume relation points at the version itself, the same URL as up.
        volumeLink =  versionIdLink.withRel("related");
        recoverypointLink = netappIdLink.slash(RECOVERYPOINT).slash(recoveryPointId).slash(requestParams).withRel("related");
        copiesLink = versionIdLink.slash(COPY).slash(requestParams).withRel("related");
        if(filePath != null)
        {
            // For example, /a b gives &path=%2Fa+b.
            fileShow = '&' + PATH + URLEncoder.encode(filePath, StandardCharsets.UTF_8);
        }
        self = versionObjLink.slash(STAT_ACTION+fileShow).withSelfRel();
        up = versionIdLink.withRel("up");

        if (!isDirectory)
        {
            downloadLink = versionObjLink.slash(DOWNLOAD_ACTION+fileShow).withRel("action");
        }
        else
        {
            dirLink      = versionObjLink.slash(DIR_ACTION +fileShow).withRel("action");
            // dir and view share the same URL here and differ only in rel.
            netappfileviewLink = versionObjLink.slash(DIR_ACTION +fileShow).withRel("view");
        }

        // Set the links
        setSelf(self);
        setUp(up);
        setVolume(volumeLink);
        setNetapp(netappLink);
        // snapshotLink stays null in this method, so this call clears any snapshot link set
        // earlier.
        setSnapshot(snapshotLink);
        setDownload(downloadLink);
        setDir(dirLink);
        setNetappfileview(netappfileviewLink);
        setCopies(copiesLink);
        setRecoverypoint(recoverypointLink);
    }
}
