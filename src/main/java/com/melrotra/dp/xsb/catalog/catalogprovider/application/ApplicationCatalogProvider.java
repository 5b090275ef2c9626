/*
 * Declares an application-specific catalog provider that adds, on top of ResourceCatalogProvider,
 * operations to condense catalog and Lucene search data by job session and to delete latest
 * instances by path.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.application;

import com.melrotra.dp.xsb.catalog.catalogprovider.ResourceCatalogProvider;
import com.melrotra.dp.xsb.commons.SessionIdentifier;

import java.util.List;
import java.util.Set;

public interface ApplicationCatalogProvider extends ResourceCatalogProvider
{
	
	/**
	 * The returned Long array has the same type that condenseLuceneSearchBySession takes.
	 */
	public Long[] condenseCatalogByJobSession(String jobName, Set<String> datasetLocationIds, Long jobSessionId, SessionIdentifier latestSessionId, int retainSnapshotHours, int retainSnapshotDays);
	
	void condenseLuceneSearchBySession(Long [] sessions);

	/**
	 * The list holds the paths whose latest instances are removed under the given appDS.
	 */
	public void deleteLatestInstancesForHost(String appDS, List<String> latestPaths);
}
