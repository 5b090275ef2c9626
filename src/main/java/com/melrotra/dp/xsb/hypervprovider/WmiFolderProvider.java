/*
 * Reads a directory at a path as a WmiWin32Directory, or creates a directory at a path, over a
 * HypervClient.
 */
package com.melrotra.dp.xsb.hypervprovider;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.WmiWin32Directory;

public interface WmiFolderProvider {

	public WmiWin32Directory getFolder(HypervClient hyperv, String path);

	public void createFolder(HypervClient hyperv, String path);

}
