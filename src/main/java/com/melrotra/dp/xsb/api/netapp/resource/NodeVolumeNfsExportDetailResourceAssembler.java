/*
 * Turns one NFS export into a detail resource with links. An export is reached through a volume
 * (fromVolume true, volOrVserver a volume id) or through a vserver or the whole system (fromVolume
 * false, volOrVserver a vserver id or null). The string overload URL-decodes the export name and
 * fetches the export from NetappQuery. The object overload, also run per item by the list
 * assembler, copies the fields and builds NodeVolumeNfsExportResourceLinks.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeNfsExportDetailResourceAssembler
{
	@Autowired
	private NetappQuery netappQuery;
	
	public NodeVolumeNfsExportDetailResourceAssembler()
	{
		
	}
	
	public NodeVolumeNfsExportDetailResource toResource(String id, String volOrVserver, boolean fromVolume, String nfsexportName)
	{
		String nfsexportNameDecoded = null;
		
		try
		{
			// UTF-8 is always supported by Java, so the catch below is not reached in practice.
			nfsexportNameDecoded = URLDecoder.decode(nfsexportName, "UTF-8");
		}
		catch(UnsupportedEncodingException asccii)
		{
		}
		
		NetappNfsExport netappNfsExport = this.netappQuery.getNfsExport(id, volOrVserver, fromVolume, nfsexportNameDecoded);
		
		return toResource(id, volOrVserver, fromVolume, netappNfsExport);
	}
	
	public NodeVolumeNfsExportDetailResource toResource(String id, String volOrVserver, boolean fromVolume, NetappNfsExport nfsexport)
	{
		NodeVolumeNfsExportDetailResource nodeVolumeNfsExport = new NodeVolumeNfsExportDetailResource();
		nodeVolumeNfsExport.setPk(nfsexport.getPrimaryKey());
		nodeVolumeNfsExport.setPathname(nfsexport.getPathname());
		
		nodeVolumeNfsExport.setOwningVfiler(nfsexport.getVserver());
		nodeVolumeNfsExport.setNetappId(id);
		// On the volume path the path's volume id wins, otherwise the export's own volume id is
		// used; fromVolume true with v7 gives volumeId v7.
		if(fromVolume)
			nodeVolumeNfsExport.setVolumeId(volOrVserver);
		else
			nodeVolumeNfsExport.setVolumeId(nfsexport.getVolumeId());
		
		// The path's value is used only on the vserver path: false with vs2 gives vserverId vs2,
		// while true, or false with null, takes the export's own vserver id.
		if((fromVolume == false) && (volOrVserver != null))
			nodeVolumeNfsExport.setVserverId(volOrVserver);
		else
			nodeVolumeNfsExport.setVserverId(nfsexport.getVserverId());
		
		nodeVolumeNfsExport.setId(nfsexport.getPrimaryKey());
		nodeVolumeNfsExport.setName(nfsexport.getPathname());
		
		NodeVolumeNfsExportResourceLinks nodeVolumeNfsExportResourceLinks = new NodeVolumeNfsExportResourceLinks();
		String nfsexportNameDecoded = null;
		
		// The encoded key becomes the last link segment. The same volOrVserver and fromVolume are
		// passed on, so the links follow the path the export was reached by.
		try
		{
			nfsexportNameDecoded = URLEncoder.encode(nfsexport.getPrimaryKey(), "UTF-8");
		}
		catch(UnsupportedEncodingException asccii)
		{
		}
		
		nodeVolumeNfsExportResourceLinks.buildLinks(id, volOrVserver, fromVolume, nfsexportNameDecoded);
		
		nodeVolumeNfsExport.setLinks(nodeVolumeNfsExportResourceLinks);
		
		return nodeVolumeNfsExport;
	}
}
