/*
 * Read-only view of one file entry from a datastore listing.
 */
package com.melrotra.dp.xsb.val;

public interface DatastoreFileInfo {

	public String getPath();

	public String getName();

	public long getSize();

	public String getType();

	public long getModifiedTime();

}
