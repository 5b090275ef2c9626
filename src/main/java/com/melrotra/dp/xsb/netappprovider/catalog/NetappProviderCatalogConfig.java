package com.melrotra.dp.xsb.netappprovider.catalog;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The NetApp provider's catalog side (NetappProviderCatalog), which the NetApp API's catalog
 * endpoints (time=, versions, copies, recovery points) read: its per-type parts and the REST
 * clients they read the program's catalog and site APIs with.
 */
@Configuration
public class NetappProviderCatalogConfig {

	@Value("${server.port}")
	private int serverPort;

	@Bean
	public NetappProviderCatalogImpl netappProviderCatalog() {
		return new NetappProviderCatalogImpl();
	}

	/** The NetappProvider that answers from the catalog (the NetApp API's getCatalog()). */
	@Bean
	public NetappProviderImpl catalogNetappProvider() {
		return new NetappProviderImpl();
	}

	@Bean
	public NetappCatalogNetappNodeImpl netappCatalogNetappNodeImpl() {
		return new NetappCatalogNetappNodeImpl();
	}

	@Bean
	public NetappCatalogVserverImpl netappCatalogVserverImpl() {
		return new NetappCatalogVserverImpl();
	}

	@Bean
	public NetappCatalogVolumeImpl netappCatalogVolumeImpl() {
		return new NetappCatalogVolumeImpl();
	}

	@Bean
	public NetappCatalogRecoveryPointImpl netappCatalogRecoveryPointImpl() {
		return new NetappCatalogRecoveryPointImpl();
	}

	@Bean
	public NetappCatalogVersionCopyImpl netappCatalogVersionCopyImpl() {
		return new NetappCatalogVersionCopyImpl();
	}

	@Bean
	public NetappCatalogCopySiteImpl netappCatalogCopySiteImpl() {
		return new NetappCatalogCopySiteImpl();
	}

	@Bean
	public NetappCatalogRestClient netappCatalogRestClient() {
		NetappCatalogRestClient client = new NetappCatalogRestClient();
		client.setRootUrl("http://localhost:" + serverPort);
		client.setEntryPoint("/api/endeavour/catalog");
		return client;
	}

	@Bean
	public NetappSiteRestClient netappSiteRestClient() {
		NetappSiteRestClient client = new NetappSiteRestClient();
		client.setRootUrl("http://localhost:" + serverPort);
		client.setEntryPoint("/api/site");
		return client;
	}
}
