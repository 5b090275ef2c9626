/*
 * Holds one page of a file listing for a storage path: the per-file detail resources, the tag
 * returned with the listing, a count and the requested path, with links inherited from
 * BaseResourceSupport.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;

import java.util.ArrayList;
import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = {NetappFile.class, NodeNetappFileIgnoreMixIn.class })


public class NodeNetappFilesDetailResource extends BaseResourceSupport 
{
	// Starts as an empty list, so getFiles returns an empty list rather than null until the
	// constructor or setFiles replaces it.
	private List<NodeNetappFileDetailResource> files = new ArrayList<NodeNetappFileDetailResource>();
	
	private String tag;
	
	private int total;
	
	private String pathInfo;

	
	public NodeNetappFilesDetailResource() { }
	
	// filePath is stored as pathInfo, and total is left at 0 until setTotal is called.
	public NodeNetappFilesDetailResource(List<NodeNetappFileDetailResource> files, String filePath, String tag)
	{
		this.files = files;
		this.tag = tag;
		this.pathInfo = filePath;
	}

	public List<NodeNetappFileDetailResource> getFiles() {
		return files;
	}
	public void setFiles(List<NodeNetappFileDetailResource> files) {
		this.files = files;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getPathInfo() {
		return pathInfo;
	}

	public void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}
}
