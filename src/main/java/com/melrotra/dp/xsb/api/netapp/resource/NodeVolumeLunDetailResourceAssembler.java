/*
 * Turns one LUN into a detail resource with links. The string overload URL-decodes the LUN name
 * taken from a path segment, fetches the LUN through NetappQuery and hands it to the object
 * overload. The object overload copies the LUN's fields and builds NodeVolumeLunResourceLinks from
 * the re-encoded primary key. NodeVolumeLunsResourceAssembler also calls the object overload for
 * each list entry, so list and detail responses share one shape.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeLunDetailResourceAssembler
{
	@Autowired
	private NetappQuery netappQuery;
	
	public NodeVolumeLunDetailResourceAssembler()
	{
		
	}
	
	
	/**
	 * Decoding reverses the encoding applied when links are built, so a segment such as a%2Fb+c
	 * becomes a/b c before the lookup; id and volumeId reach getLun unchanged.
	 */
	public NodeVolumeLunDetailResource toResource(String id, String volumeId, String lun)
	{
		String luNameDecoded = null;
		
		try
		{
			luNameDecoded = URLDecoder.decode(lun, "UTF-8");
		}
		catch(UnsupportedEncodingException asccii)
		{
		}
		
		NetappLun netappLun = this.netappQuery.getLun(id, volumeId, luNameDecoded);
		return toResource(id, volumeId, netappLun);
	}
	
	/**
	 * Needs a non-null lun, since every field is read from it; only id and volumeId come from the
	 * caller, copied as given.
	 */
	public NodeVolumeLunDetailResource toResource(String id, String volumeId, NetappLun lun)
	{
		NodeVolumeLunDetailResource lunDetailResource = new NodeVolumeLunDetailResource();
		lunDetailResource.setPk(lun.getPrimaryKey());
		lunDetailResource.setName(lun.getName());
		
		// The vserver value fills both owningVfiler and vserverId, so the two always match.
		lunDetailResource.setOwningVfiler(lun.getVserver());
		
		lunDetailResource.setVolume(lun.getVolume());
		
		lunDetailResource.setNetappId(id);
		lunDetailResource.setVolumeId(volumeId);
		lunDetailResource.setVserverId(lun.getVserver());
		
		lunDetailResource.setOnline(lun.isOnline());
		lunDetailResource.setReadOnly(lun.isReadOnly());
		lunDetailResource.setStaging(lun.isStaging());
		lunDetailResource.setClone(lun.isClone());
		
		lunDetailResource.setSize(lun.getSize());
		lunDetailResource.setUsedSize(lun.getUsedSize());
		
		lunDetailResource.setShareState(lun.getShareState());
		lunDetailResource.setBackingSnapshot(lun.getBackingSnapshot());
		lunDetailResource.setCloneBackingSnapshot(lun.getCloneBackingSnapshot());
		
		NodeVolumeLunResourceLinks nvlLinks = new NodeVolumeLunResourceLinks();
		String luNameDecoded = null;
		
		try
		{
			// The primary key is encoded before it becomes the last path segment of every link.
			luNameDecoded = URLEncoder.encode(lun.getPrimaryKey(), "UTF-8");
		}
		catch(UnsupportedEncodingException asccii)
		{
		}
		
		nvlLinks.buildLinks(id, volumeId, luNameDecoded);
		lunDetailResource.setLinks(nvlLinks);
		
		return lunDetailResource;
	}
}
