/*
 * Declares a factory that hands out a NetappFilesProvider for one of three named file listing
 * implementations.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file;

public interface NetappFileFactory {

	public NetappFilesProvider getProvider(FileImplementation impl);
	
	/*
	 * Available file provider implementations
	 */
	public static enum FileImplementation{
		NETAPP_FILEPROV_SNAPDIFF,
		NETAPP_FILEPROV_FILEWALK,
		NETAPP_FILEPROV_FILEWALK_WITH_USERID;
	}
	

}
