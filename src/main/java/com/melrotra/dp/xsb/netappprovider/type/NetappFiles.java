/*
 * Pairs a tag string with a list of NetappFile entries. The setter stores the given list
 * reference, not a copy.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import java.util.List;

public class NetappFiles {

	private String tag;

	public void setTag(String tag) {
		this.tag = tag;
	}

	private List<NetappFile> files;

	public void setFiles(List<NetappFile> files) {
		this.files = files;
	}

	public String getTag() {
		return tag;
	}

	public List<NetappFile> getFiles() {
		return files;
	}
}
