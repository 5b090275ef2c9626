/*
 * Registers ten provider components as Spring beans, each built by its @Bean method with a
 * no-argument constructor. Because the class is a @Configuration, Spring by default creates each
 * bean once and hands the same singleton to every injection point.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The WS-Management Hyper-V provider (the program's WmiProvider) and the parts it hands each
 * operation to.
 */
@Configuration
public class HypervProviderConfig {

	@Bean
	public HypervProviderImpl hypervProviderImpl() {
		return new HypervProviderImpl();
	}

	@Bean
	public HypervProviderSession hypervProviderSession() {
		return new HypervProviderSession();
	}

	@Bean
	public HypervProviderVm hypervProviderVm() {
		return new HypervProviderVm();
	}

	@Bean
	public HypervProviderSnapshot hypervProviderSnapshot() {
		return new HypervProviderSnapshot();
	}

	@Bean
	public HypervProviderVmDisk hypervProviderVmDisk() {
		return new HypervProviderVmDisk();
	}

	@Bean
	public HypervProviderNetwork hypervProviderNetwork() {
		return new HypervProviderNetwork();
	}

	/**
	 * Bean names come from the method names, so this bean is registered as hypervStorageProvider,
	 * not storageProvider.
	 */
	@Bean
	public StorageProvider hypervStorageProvider() {
		return new StorageProvider();
	}

	@Bean
	public IscsiProvider hypervIscsiProvider() {
		return new IscsiProvider();
	}

	@Bean
	public FolderProvider hypervFolderProvider() {
		return new FolderProvider();
	}

	@Bean
	public ClusterProvider hypervClusterProvider() {
		return new ClusterProvider();
	}
}
