package com.melrotra.dp.xsb.api.hyperv.domain;

/**
 * The body of the virtual disk requests: the image path (name), and for a new image its size in bytes, format (VHD, VHDX), type (Fixed, Dynamic, Diff) and parent path.
 */
public class HypervVirtualDiskParams {

	private String name;
	private long size;
	private String format;
	private String type;
	private String parentPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
}
