/*
 * Builds the HATEOAS link set for a NetApp volume resource, with every href rooted at the
 * NetappController mapping. A caller fills one instance with one of three builders: buildLinks for
 * the live volume view, buildCatalogLinks for catalog views that carry request parameters, and
 * buildVersionLinks for one version of a volume. Each builder sets self, up and netapp, then fills
 * only its own subset of the other fields. Fields a builder skips keep whatever they already held,
 * which is null on a fresh instance.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeResourceLinks extends BaseResourceLinks {
    private Link netapp;
    private Link vserver;
    private Link qtrees;
    private Link luns;
    private Link nfsexports;
    private Link createExport;
    private Link cifsshares;
    private Link snapshots;
    private Link createSnapshot;
    private Link recoverypoint;
    private Link versions;
    private Link netappstorageview;
    private Link netappfileview;
    private Link latestversion;
    private Link copies;
    private Link sites;
    private Link cifs;
    private Link nfs;
    
    /**
     * Path segments joined by WebMvcLinkBuilder.slash; the string values, not the constant names,
     * appear in the URLs.
     */
    private static final String VSERVER = "vserver";
    private static final String VOLUME = "volume";
    private static final String QTREE = "qtree";
    private static final String LUN = "lun";
    private static final String NFSEXPORT = "nfsexport";
    private static final String CIFSSHARE = "cifsshare";
    private static final String CREATE_EXPORT = "createExport";
    private static final String SNAPSHOT = "snapshot";
    private static final String CREATE_SNAPSHOT = "createSnapshot";
    private static final String RECOVERT_POINT = "recoverypoint";
	private static final String VERSION = "version";
	private static final String FILE = "file";
	private static final String NETAPPFILEVIEWSTR = "file";
	private static final String LATESTVERSION = "latest";
	private static final String COPY = "copy";
	private static final String SITE = "site";

    public Link getNetapp() {
        return netapp;
    }

    public void setNetapp(Link netapp) {
        this.netapp = netapp;
    }

    public Link getVserver() {
        return vserver;
    }

    public void setVserver(Link vserver) {
        this.vserver = vserver;
    }

    public Link getQtrees() {
        return qtrees;
    }

    public void setQtrees(Link qtrees) {
        this.qtrees = qtrees;
    }

    public Link getLuns() {
        return luns;
    }

    public void setLuns(Link luns) {
        this.luns = luns;
    }

    public Link getNfsexports() {
        return nfsexports;
    }

    public void setNfsexports(Link nfsexports) {
        this.nfsexports = nfsexports;
    }

    public Link getCreateExport() {
        return createExport;
    }

    public void setCreateExport(Link createExport) {
        this.createExport = createExport;
    }

    public Link getCifsshares() {
        return cifsshares;
    }

    public void setCifsshares(Link cifsshares) {
        this.cifsshares = cifsshares;
    }

    public Link getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(Link snapshots) {
        this.snapshots = snapshots;
    }

    public Link getCreateSnapshot() {
        return createSnapshot;
    }

    public void setCreateSnapshot(Link createSnapshot) {
        this.createSnapshot = createSnapshot;
    }

    public Link getRecoverypoint() {
        return recoverypoint;
    }

    public void setRecoverypoint(Link recoverypoint) {
        this.recoverypoint = recoverypoint;
    }

    public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

    public Link getNetappstorageview() {
		return netappstorageview;
	}

	public void setNetappstorageview(Link netappstorageview) {
		this.netappstorageview = netappstorageview;
	}
	
	public Link getNetappfileview() {
		return netappfileview;
	}

	public void setNetappfileview(Link netappfileview) {
		this.netappfileview = netappfileview;
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}

	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link copies) {
		this.copies = copies;
	}

	public Link getSites() {
		return sites;
	}

	public void setSites(Link sites) {
		this.sites = sites;
	}

	public Link getCifs() {
		return cifs;
	}

	public void setCifs(Link cifs) {
		this.cifs = cifs;
	}

	public Link getNfs() {
		return nfs;
	}

	public void setNfs(Link nfs) {
		this.nfs = nfs;
	}

	/**
	 * Builds links for the live volume view. The self and up links use the vserver-scoped path
	 * only when fromVserver is true and vserverId is non-null. Otherwise they fall back to the
	 * netapp-level volume path, so a vserver view with a null vserverId still gets a usable self
	 * link.
	 */
	public void buildLinks(String netappId, String vserverId, String volumeId, boolean isVolumeOnline, boolean fromVserver) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        Link self = null;
        
        // For netappId n1, vserverId v1, volumeId vol1 and fromVserver true, self ends in
        // /n1/vserver/v1/volume/vol1; with vserverId null it ends in /n1/volume/vol1.
        if (fromVserver && vserverId != null)
        	self = controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(VOLUME).slash(volumeId).withSelfRel();
        else 
        	self = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).withSelfRel();

        Link up = null;
        
        // up points at the volume collection that matches the self path, that is, the self path
        // without the trailing volume id.
        if (fromVserver && vserverId != null)
        	up = controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(VOLUME).withRel("up");
        else
        	up = controllerLink.slash(netappId).slash(VOLUME).withRel("up");

        Link netappLink = controllerLink.slash(netappId).withRel("related");
        // Child collection links always sit under the netapp-level volume path, whatever
        // fromVserver says.
        Link qtreesLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(QTREE).withRel("related");
        Link lunsLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(LUN).withRel("related");
        Link nfsexportsLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(NFSEXPORT).withRel("related");
        // The query string is joined to volumeId before slash, so the href ends in
        // /volume/vol1?action=createExport. The title is what tells this link apart from the
        // createSnapshot link, which shares the rel action.
        Link createExportLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId + "?action=createExport").withRel("action");
        createExportLink = createExportLink.withTitle(CREATE_EXPORT);
        Link cifssharesLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(CIFSSHARE).withRel("related");
        Link snapshotsLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).withRel("related");
        Link createSnapshotLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId + "?action=createSnapshot").withRel("action");
        createSnapshotLink = createSnapshotLink.withTitle(CREATE_SNAPSHOT);

        // The file view link ends in /file/?action=dir, carries rel view and gets its own title.
        Link netappfileviewLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(FILE).slash("?action=dir").withRel("view");
        netappfileviewLink = netappfileviewLink.withTitle("netappfileview");
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        
        // The vserver link is set only when the id is known; otherwise the field keeps its
        // previous value.
        if (vserverId != null) {
           Link vserverLink = controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).withRel("related");
           setVserver(vserverLink);
        }
        setQtrees(qtreesLink);
        setLuns(lunsLink);
        setNfsexports(nfsexportsLink);
        setCifsshares(cifssharesLink);
        setSnapshots(snapshotsLink);
        
        // Action links are offered only for an online volume; for an offline one, createSnapshot
        // and createExport are left as they were rather than cleared.
        if (isVolumeOnline) {
            setCreateSnapshot(createSnapshotLink);
            setCreateExport(createExportLink);
        }

        setNetappfileview(netappfileviewLink); 
    }
    
    /**
     * Catalog variant of buildLinks. requestParams is appended as the last path segment of every
     * link except none here, so it must already be in the form the controller expects. Self and up
     * follow the same vserver rule as buildLinks. Qtree, lun, export, share and action links are
     * not built here; recovery point, versions, latest version and storage view links are.
     */
    public void buildCatalogLinks(String netappId, String vserverId, String volumeId, boolean fromVserver, String requestParams) {
    	WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        Link self = null;
        
        if (fromVserver && vserverId != null)
        	self = controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(VOLUME).slash(volumeId).slash(requestParams).withSelfRel();
        else 
        	self = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(requestParams).withSelfRel();

        Link up = null;
        
        if (fromVserver && vserverId != null)
        	up = controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(VOLUME).slash(requestParams).withRel("up");
        else
        	up = controllerLink.slash(netappId).slash(VOLUME).slash(requestParams).withRel("up");

        // Unlike buildLinks, even the netapp link carries requestParams here.
        Link netappLink = controllerLink.slash(netappId).slash(requestParams).withRel("related"); 
        Link snapshotsLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(requestParams).withRel("related");
        Link recoveryPointLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(RECOVERT_POINT).slash(requestParams).withRel("related");
        Link versionsLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(VERSION).slash(requestParams).withRel("related");
        // This content link serves both the storage view and the file view below.
        Link netappstorageviewLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash("content").slash(requestParams).withRel("view");
        
        // The latest version sits at version/latest under this volume.
        Link latestversion = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(VERSION).slash("latest").slash(requestParams).withRel("related");
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        
        if (vserverId != null) {
           Link vserverLink = controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(requestParams).withRel("related");
           setVserver(vserverLink);
        }
        setSnapshots(snapshotsLink);
        setRecoverypoint(recoveryPointLink);
        setVersions(versionsLink);
        setNetappstorageview(netappstorageviewLink);
        // netappfileview gets the same link object as netappstorageview, so both point at the
        // content path.
        setNetappfileview(netappstorageviewLink);
        setLatestversion(latestversion);
    }
    
    /**
     * Builds links for one version of a volume, addressed by a composite id. vserverId,
     * recoveryPointId, cifsLink and nfsLink are each optional, and their links are set only when
     * non-null. cifsLink and nfsLink arrive as complete hrefs.
     */
    void buildVersionLinks(String netappId, String vserverId, String volumeId, Long sessionId, String snapshotName, String cifsLink, String nfsLink, String recoveryPointId, String requestParams) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        // Composite version id: volumeId vol1 and sessionId 42 give volume.vol1.42. A null
        // sessionId puts the text null into the id, as string concatenation does.
        String volumeVersionId = "volume" + "." + volumeId + "." + sessionId; 
        // Self has no requestParams, while up, netapp, copies, sites and the optional links below
        // all carry them.
        Link self = controllerLink.slash(netappId).slash(VERSION).slash(volumeVersionId).withSelfRel();

        Link up = controllerLink.slash(netappId).slash(VERSION).slash(requestParams).withRel("up");

        Link netappLink = controllerLink.slash(netappId).slash(requestParams).withRel("related");
        Link copiesLink = controllerLink.slash(netappId).slash(VERSION).slash(volumeVersionId).slash(COPY).slash(requestParams).withRel("related");
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        setCopies(copiesLink);        
       
        // The file view starts a directory listing at the root path.
        Link netappfileviewLink = controllerLink.slash(netappId).slash(VERSION).slash(volumeVersionId).slash(FILE).slash("?action=dir&path=/").withRel("view");
        setNetappfileview(netappfileviewLink);
 
        //sites
        Link sitesLink = controllerLink.slash(netappId).slash(VERSION).slash(volumeVersionId).slash(SITE).slash(requestParams).withRel("related");
        setSites(sitesLink);
        
        if (vserverId != null) {
          // The vserver version id follows the same pattern, for example vserver.v1.42.
          String vserverVersionId = "vserver" + "." + vserverId + "." + sessionId;
          Link vserverLink = controllerLink.slash(netappId).slash(VERSION).slash(vserverVersionId).slash(requestParams).withRel("related");
          setVserver(vserverLink);
        }
        
        if (recoveryPointId != null) {
        	//recovery point
        	Link recoveryPointLink = controllerLink.slash(netappId).slash(RECOVERT_POINT).slash(recoveryPointId).slash(requestParams).withRel("related");
        	setRecoverypoint(recoveryPointLink);
        }
        
        if (cifsLink != null) {
          // Link.of takes the given string verbatim as the href, with rel related.
          Link cifs = Link.of(cifsLink, "related");
          setCifs(cifs);
        }
        
        if (nfsLink != null) {
           Link nfs = Link.of(nfsLink,"related");
           setNfs(nfs);
        }
    }
}
