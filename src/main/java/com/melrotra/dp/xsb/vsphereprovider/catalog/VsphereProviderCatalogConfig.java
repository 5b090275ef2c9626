package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.melrotra.dp.xsb.restclient.RestClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The vSphere provider that reads the catalog instead of vCenter, served to its users (the
 * ServiceInstances of VsphereProvider) under the name "CATALOG", and the catalog provider of
 * versions, copies and recovery points, with the parts they are made of and the REST clients of
 * the catalog, site and cloud APIs of this server.
 */
@Configuration
public class VsphereProviderCatalogConfig {

	private static final String ROOT_URL = "http://localhost:8082";

	@Bean(name = "CATALOG")
	public VsphereProviderImpl catalogVsphereProvider() {
		return new VsphereProviderImpl();
	}

	@Bean
	public VsphereProviderCatalogImpl vsphereProviderCatalog() {
		return new VsphereProviderCatalogImpl();
	}

	@Bean
	public VsphereProviderSession catalogVsphereProviderSession() {
		return new VsphereProviderSession();
	}

	@Bean
	public VsphereProviderVm catalogVsphereProviderVm() {
		return new VsphereProviderVm();
	}

	@Bean
	public VsphereProviderDatacenter catalogVsphereProviderDatacenter() {
		return new VsphereProviderDatacenter();
	}

	@Bean
	public VsphereProviderDatastore catalogVsphereProviderDatastore() {
		return new VsphereProviderDatastore();
	}

	@Bean
	public VsphereProviderFolder catalogVsphereProviderFolder() {
		return new VsphereProviderFolder();
	}

	@Bean
	public VsphereProviderVapp catalogVsphereProviderVapp() {
		return new VsphereProviderVapp();
	}

	@Bean
	public VsphereProviderNetwork catalogVsphereProviderNetwork() {
		return new VsphereProviderNetwork();
	}

	@Bean
	public VsphereProviderVersionCopy catalogVsphereProviderVersionCopy() {
		return new VsphereProviderVersionCopy();
	}

	@Bean
	public VsphereCatalogRestClient vsphereCatalogRestClient() {
		return restClient(new VsphereCatalogRestClient(), "/api/endeavour/catalog");
	}

	@Bean
	public VsphereSiteRestClient catalogVsphereSiteRestClient() {
		return restClient(new VsphereSiteRestClient(), "/api/site");
	}

	@Bean
	public VsphereCloudRestClient vsphereCloudRestClient() {
		return restClient(new VsphereCloudRestClient(), "/api/cloud");
	}

	private static <T extends RestClient> T restClient(T client, String entryPoint) {
		client.setRootUrl(ROOT_URL);
		client.setEntryPoint(entryPoint);
		return client;
	}
}
