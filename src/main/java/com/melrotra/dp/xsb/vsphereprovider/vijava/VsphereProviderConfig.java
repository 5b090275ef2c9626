package com.melrotra.dp.xsb.vsphereprovider.vijava;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Primary;

/**
 * The vSphere provider that speaks to vCenter through vijava, served to its users (the
 * ServiceInstances of VsphereProvider) under the name "VIJAVA", with the parts it is made of: one
 * component for each kind of inventory object, the VADP backup and restore, and the REST clients
 * of the site and proxy APIs.
 */
@Configuration
@ComponentScan(basePackageClasses = VsphereProviderConfig.class, useDefaultFilters = false, includeFilters = @ComponentScan.Filter(
		type = FilterType.REGEX, pattern = "com\\.melrotra\\.dp\\.xsb\\.vsphereprovider\\.vijava\\.(VsphereProvider(Datacenter|Datastore|Folder|Host|MicroService|Network|Protect|Respool|Session|Snapshot|Vapp|Vm)"
				+ "|vadp\\.VMware(Backup|Restore|Common)|VsphereSiteRestClient|VsphereVsphereRestClient|VMBackupListenerImpl)"))
public class VsphereProviderConfig {

	/** The provider that a user's VsphereProvider is, where it is not chosen by name (the catalog's is "CATALOG"). */
	@Bean(name = "VIJAVA")
	@Primary
	public VsphereProviderImpl vijavaVsphereProvider() {
		return new VsphereProviderImpl();
	}
}
