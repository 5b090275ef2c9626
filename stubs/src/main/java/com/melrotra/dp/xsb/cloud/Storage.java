package com.melrotra.dp.xsb.cloud;

import java.util.List;

import com.melrotra.dp.xsb.cloud.types.CloudContainer;
import com.melrotra.dp.xsb.cloud.types.ContainerProtectionConfiguration;

/**
 * Stands in for the cloud provider library's object storage at an endpoint, which does not ship with this back
 * end: its containers (buckets), their protection (retention) and life cycle rules.
 */
public interface Storage {

	List<CloudContainer> getContainerList(boolean details);

	void createContainer(String name, String region);

	ContainerProtectionConfiguration getContainerProtection(String container);

	boolean hasLifeCycleProtecionPoliciesForCloudContainer(String container, boolean details);
}
