package com.melrotra.dp.xsb.serviceprovider.jobObserver.observer;

/**
 * Takes the summary properties of one resource of a running job (a VM being backed up: start and
 * end time, throughput, data moved, proxy used), keyed by the resource.
 */
public interface ResourceSummaryObserver {

	void updateResourceSummaryInfo(String resourceKey, String property, Object value);
}
