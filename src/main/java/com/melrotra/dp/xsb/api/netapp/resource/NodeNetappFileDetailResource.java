/*
 * Wraps a NetappFile for JSON output: @JsonUnwrapped flattens the file's properties into this
 * resource's own object, next to netappId, resourceCategory and the links from
 * BaseResourceSupport. Name and resource type are read from the wrapped file on each call.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;

@ECDefaultVisibility
@ECMixIn(classes = {NetappFile.class, NodeNetappFileIgnoreMixIn.class})
public class NodeNetappFileDetailResource extends BaseResourceSupport
{
	@JsonUnwrapped
	private NetappFile netappFile;
    private String netappId;
    private String resourceCategory;
    
    public String getNetappId()
    {
        return netappId;
    }
    
    public void setNetappId(String netappId)
    {
        this.netappId = netappId;
    }
    
    // Needs a non-null wrapped file, as getResourceType does.
    public String getName()
    {
        return netappFile.getName();
    }
    
    // The category is fixed here from isDirectory, collection for a directory and object
    // otherwise; setNetappFile does not recompute it, so swapping in a file of the other kind
    // keeps the old category unless setResourceCategory is also called.
    public NodeNetappFileDetailResource(NetappFile netappFile)
    {
        this.netappFile = netappFile;
        setResourceCategory(this.netappFile.isDirectory() ? "collection" : "object");
    }
    
    public NetappFile getNetappFile()
    {
		return netappFile;
	}
    
    public void setNetappFile(NetappFile netappFile)
    {
		this.netappFile = netappFile;
	}

    public String getResourceCategory()
    {
        return resourceCategory;
    }

    public void setResourceCategory(String resourceCategory)
    {
        this.resourceCategory = resourceCategory;
    }

	public String getResourceType()
	{
		return netappFile.getResourceType();
	} 
}
