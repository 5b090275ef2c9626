/*
 * Collects the hypermedia links for a file listing or file entry under the NetappController root.
 * buildLinks addresses files by netapp, volume and optional snapshot; buildVersionLinks addresses
 * them through a catalog version and adds copy and recovery point links. Both methods write every
 * link they handle, including the ones left null, so building again on the same instance leaves no
 * stale links from an earlier call. The file path travels as an encoded query parameter after an
 * action constant.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

@ECDefaultVisibility
@ECMixIn(classes = {NetappFile.class, NodeDTOIgnoreMixIn.class })

public class NodeNetappFilesResourceLinks extends BaseResourceLinks
{

	// Neither build method sets next; within this class it changes only through setNext. The other
	// fields are filled by the build methods.
	private Link netapp;
	private Link next;
	private Link snapshot;
	private Link volume;
	private Link netappfileview;
	private Link copies;
	private Link recoverypoint;
	private Link download;
	private Link dir;
	
	
	
	
	
	
	
	private static final String FILESTR = "file";
	
	private static final String NETAPPFILEVIEWSTR = "netappfileview";
	
	private static final String VOLUME = "volume";
	
	
	
	private static final String RECOVERYPOINT = "recoverypoint";
	
	private static final String COPY = "copy";

	private static final String VERSION = "version";
	
	
	
	private static final String SNAPSHOT = "snapshot";
	
	private static final String OBJ_TYPE = "file";

	private static final String DOWNLOAD_ACTION = "?action=download";

	private static final String STAT_ACTION = "?action=stat";

	private static final String DIR_ACTION = "?action=dir";
	
	// Parameter name prefix, joined after "&" in front of the encoded file path.
	private static final String PATH= "path=";
	
	

	/** Creates an empty set of links. */
	public NodeNetappFilesResourceLinks()
	{
	}

    /**
     * Returns netapp relation link.
     * @return netapp relation link
     */
    public Link getNetapp() {
		return netapp;
	}
    
    /**
     * Sets netapp relation link.
     * @param link netapp relation link
     */
	public void setNetapp(Link link) {
		this.netapp = link;
	}
    
    
    /**
     * Returns next index starting value link.
     * @return next index starting value link
     */

	
	public Link getNext() {
		return next;
	}

	/**
     * Sets next index starting value link
     * @param link next index starting value link
     */
	public void setNext(Link link) {
		this.next = link;
	}

	/**
     * Returns snapshotid relation link
     * @return snapshotid relation link
     */
		public Link getSnapshot() {
		return snapshot;
	}
		
	/**
     * Sets snapshotid relation link
     * @param link snapshotid relation link
     */
	public void setSnapshot(Link link) {
		this.snapshot = link;
	}

	/**
     * Returns volumeid relation link
     * @return volumeid relation link
     */
	public Link getVolume() {
		return volume;
	}

	/**
     * Sets volumeid relation link
     * @param link volumeid relation link
     */	public void setVolume(Link link) {
		this.volume = link;
	}


	/**
     * Returns download relation link
     * @return download relation link
     */
	public Link getDownload() {
		return download;
	}


	/**
     * Sets download relation link
     * @param link download relation link
     */
	public void setDownload(Link link) {
		this.download = link;
	}

	/**
     * Returns dir relation link
     * @return dir relation link
     */
	public Link getDir() {
		return dir;
	}

	/**
     * Sets dir relation link
     * @param link dir relation link
     */
	public void setDir(Link link) {
		this.dir = link;
	}

	

	

	public Link getNetappfileview() {
		return netappfileview;
	}

	public void setNetappfileview(Link link) {
		this.netappfileview = link;
	}
	/**
	 * Returns Copies Links
	 * 
	 *
	 */
	public Link getCopies()
	{
		return copies;
	}
	
	/**
	 * Sets Copies Links
	 * 
	 * 
	 */
	public void setCopies(Link copies)
	{
		this.copies = copies;
	}
	
	/**
	 * Returns Recoverypoint Links
	 * 
	 *
	 */
	public Link getRecoverypoint()
	{
		return recoverypoint;
	}
	/**
	 * Sets Recoverypoint Links
	 * 
	 * */
	public void setRecoverypoint(Link recoverypoint)
	{
		this.recoverypoint=recoverypoint;
	}
	
	
	
	
	// Package-private. isFile true yields a download link and leaves dir and view null; isFile
	// false does the reverse, which is what the listing assembler passes.
	void buildLinks(String netappId, String volumeId, String snapshotId, String filePath, 
			        String fileTag, Integer fileCount, boolean isFile)
	{
		Link self = null;
		Link up = null;
		Link downloadLink = null;
		Link dirLink = null;
		Link volumeLink = null;
		Link netappfileviewLink = null;
		Link snapshotLink = null;
		Link netappLink = null;
		String fileShow = "";
		
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
        // The netapp and volume links depend on neither the snapshot nor the path, so they are
        // built before the branch.
        netappLink = controllerLink.slash(netappId).withRel("related");
        volumeLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).withRel("related");
		
		// The action constants already open the query with "?", so the path joins with "&", URL-encoded.
		// For example, filePath "/a/b" gives "file?action=stat&path=%2Fa%2Fb". A null filePath leaves the
		// path parameter out.
		if(filePath != null)
			fileShow = "&" + PATH + URLEncoder.encode(filePath, StandardCharsets.UTF_8);
		
		if(fileCount == null)
			fileCount = 100;

			// A null or empty snapshotId takes the volume-level branch, where the snapshot link
			// stays null and up points at the volume. For example, snapshotId "" builds self under
			// the volume path instead of the snapshot path.
			if(snapshotId != null && !snapshotId.isEmpty())
			{
				// self uses the stat action on the file segment. In the directory case, dir uses
				// the dir action on file, and the view link uses the same dir action on the
				// netappfileview segment.
				self = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).slash(FILESTR + STAT_ACTION + fileShow).withSelfRel();
				snapshotLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).withRel("related");
				up = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).withRel("up");
				if(isFile)
					downloadLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).slash(FILESTR + DOWNLOAD_ACTION + fileShow).withRel("action");
				else
				{
					dirLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).slash(FILESTR + DIR_ACTION + fileShow).withRel("action");
					netappfileviewLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).slash(NETAPPFILEVIEWSTR + DIR_ACTION + fileShow).withRel("view");
				}
			}
		else
		{
			self = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(FILESTR + STAT_ACTION + fileShow).withSelfRel();
			up = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).withRel("up");
			if(isFile)
				downloadLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(FILESTR + DOWNLOAD_ACTION + fileShow).withRel("action");
			else
			{
				dirLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(FILESTR + DIR_ACTION + fileShow).withRel("action");
				netappfileviewLink = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(NETAPPFILEVIEWSTR + DIR_ACTION + fileShow).withRel("view");
			}
		}

		this.setSelf(self);
		this.setUp(up);
		this.setVolume(volumeLink);
		this.setNetapp(netappLink);
		this.setSnapshot(snapshotLink);
		this.setDownload(downloadLink);
		this.setDir(dirLink);
		this.setNetappfileview(netappfileviewLink);
	}
	
	
	// The snapshot link is always null here, and the volume slot receives the version link instead
	// of a volume link.
	void buildVersionLinks(String netappId, String versionId,String recoveryPointId,String requestParams,String volumeId, String snapshotId, String filePath, 
	        String fileTag, Integer fileCount, boolean isFile)
	{
	
		Link self = null;
		Link up = null;
		Link downloadLink = null;
		Link dirLink = null;
		Link volumeLink = null;
		Link netappfileviewLink = null;
		Link recoverypointLink = null;
		Link snapshotLink = null;
		Link netappLink = null;
		Link copiesLink=null;
		String fileShow = "";
		
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		// Builders are chained from the controller root: netapp id, then version, then version id,
		// then file. Each later link reuses one of these prefixes.
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);
        WebMvcLinkBuilder versionLink = netappIdLink.slash(VERSION);
        WebMvcLinkBuilder versionIdLink = versionLink.slash(versionId);
        WebMvcLinkBuilder versionObjLink = versionIdLink.slash(FILESTR);
        
		netappLink = netappIdLink.slash(requestParams).withRel("related");
		// e.g. netappId n1 and versionId v1 give the controller path /n1/version/v1 with rel
		// related.
		volumeLink = (versionIdLink).withRel("related");
		recoverypointLink = netappIdLink.slash(RECOVERYPOINT).slash(recoveryPointId).slash(requestParams).withRel("related");
		copiesLink = versionIdLink.slash(COPY).slash(requestParams).withRel("related");
		if(filePath != null)
			fileShow = "&" +PATH+ URLEncoder.encode(filePath, StandardCharsets.UTF_8);
		
		if(fileCount == null)
			fileCount = 100;

				
				// There is no snapshot branch: self and any action links always hang off the
				// version's file builder, and up is always the version id link.
				self = versionObjLink.slash(STAT_ACTION + fileShow).withSelfRel();
				up = versionIdLink.withRel("up");
				
				if(isFile)
					downloadLink = (versionObjLink.slash(DOWNLOAD_ACTION + fileShow)).withRel("action");
				else
				{
					dirLink = (versionObjLink.slash(DIR_ACTION + fileShow)).withRel("action");
					// The view link has the same dir-action URL as the dir link, only with rel
					// view; buildLinks instead routes views through the netappfileview segment.
					netappfileviewLink = (versionObjLink.slash(DIR_ACTION + fileShow)).withRel("view");
				}
				

		this.setSelf(self);
		this.setUp(up);
		this.setVolume(volumeLink);
		this.setNetapp(netappLink);
		this.setSnapshot(snapshotLink);
		this.setDownload(downloadLink);
		this.setDir(dirLink);
		this.setNetappfileview(netappfileviewLink);
		// Copies and recovery point are set only here; buildLinks leaves them untouched.
		this.setCopies(copiesLink);
		this.setRecoverypoint(recoverypointLink);
	}
	
}
