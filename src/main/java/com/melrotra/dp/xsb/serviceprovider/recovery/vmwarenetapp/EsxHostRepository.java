/*
 * Declares how EsxHost objects are registered and found: by key, by name, through a cluster
 * member, or as the remote host.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.Collection;

public interface EsxHostRepository 
{
	Collection<EsxHost> getEsxHosts();
	
	public void addEsxHost(EsxHost esxHost);

	public EsxHost getEsxHost(String key);

	public EsxHost getEsxHostByName(String name);

	public EsxHost getEsxHostbyClusterEsxHost(EsxHost clusterEsxHost);
	
	public EsxHost getRemoteEsxHost();
}
