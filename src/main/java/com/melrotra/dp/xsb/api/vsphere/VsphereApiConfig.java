/*
 * Registers the vSphere API's Spring beans: one factory method per service, plus a scan of the
 * resource package for assemblers. The scan turns the default filters off and matches its regex
 * against the fully qualified class name. So a class such as ...resource.VmAssembler or
 * ...resource.VsphereResourceQuery is picked up, but a class named just Assembler, or any other
 * helper, is not. Scanned beans are named by their fully qualified class names, so classes with
 * the same simple name in different packages do not clash. The deprecation warning is suppressed
 * for the Autowire.BY_TYPE attribute used below.
 */
package com.melrotra.dp.xsb.api.vsphere;

import com.melrotra.dp.xsb.api.commons.task.TaskInMemoryRepository;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredentialStore;
import com.melrotra.dp.xsb.api.vsphere.domain.VmRegistar;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereAssocRestClient;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereAssociation;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereConnect;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRegistar;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereSecurityResourceHandler;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereStore;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmBackupTask;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereVmCreateSnapshotTask;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereObjectsExtendedRbacPathProvider;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereProcessRbacPath;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereSessions;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

/**
 * The vSphere API's services: the registered vSphere servers (store, registrar, sessions to them),
 * the VM credentials and tasks, and the assemblers that turn the provider's objects into
 * resources. The services take their collaborators through their setters, the assemblers through
 * their fields.
 */
@Configuration
@ComponentScan(basePackages = "com.melrotra.dp.xsb.api.vsphere.resource", useDefaultFilters = false,
		nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class,
		includeFilters = @ComponentScan.Filter(type = FilterType.REGEX, pattern = ".*\\.(\\w+Assembler|VsphereResourceQuery)"))
@SuppressWarnings("deprecation")
public class VsphereApiConfig {

	/**
	 * BY_TYPE makes Spring call each setter whose parameter type has a matching bean, and this is
	 * how every BY_TYPE service here gets its collaborators. A setter with no matching bean is
	 * left unset.
	 */
	@Bean(autowire = Autowire.BY_TYPE)
	public VsphereStore vsphereStore() {
		return new VsphereStore();
	}

	@Bean(autowire = Autowire.BY_TYPE)
	public VsphereRegistar vsphereRegistar() {
		return new VsphereRegistar();
	}

	@Bean(autowire = Autowire.BY_TYPE)
	public VsphereConnect vsphereConnect() {
		return new VsphereConnect();
	}

	@Bean(autowire = Autowire.BY_TYPE)
	public VsphereUtils vsphereUtils() {
		return new VsphereUtils();
	}

	@Bean
	public VsphereSessions vsphereSessions() {
		return new VsphereSessions();
	}

	@Bean(autowire = Autowire.BY_TYPE)
	public VsphereAssociation vsphereAssociation() {
		return new VsphereAssociation();
	}

	/** Reads the association graph's edges from the association API through its own client. */
	@Bean
	public VsphereAssocRestClient vsphereAssocRestClient(SecurityHelper securityHelper, EnumMessageSource logMessages) {
		// Built by hand, not autowired. The parameters come from the context, and the client
		// always targets port 8082 on the local host under the association entry point.
		RestClient restClient = new RestClient();
		restClient.setRootUrl("http://localhost:8082");
		restClient.setEntryPoint("/api/endeavour/association");
		VsphereAssocRestClient client = new VsphereAssocRestClient();
		client.setVsphereRestClient(restClient);
		client.setSecurityHelper(securityHelper);
		client.setLogMessages(logMessages);
		return client;
	}

	@Bean(autowire = Autowire.BY_TYPE)
	public VsphereSecurityResourceHandler vsphereSecurityResourceHandler() {
		return new VsphereSecurityResourceHandler();
	}

	@Bean(autowire = Autowire.BY_TYPE)
	public VsphereProcessRbacPath vsphereProcessRbacPath() {
		return new VsphereProcessRbacPath();
	}

	@Bean(autowire = Autowire.BY_TYPE)
	public VsphereObjectsExtendedRbacPathProvider vsphereObjectsExtendedRbacPathProvider() {
		return new VsphereObjectsExtendedRbacPathProvider();
	}

	@Bean
	public VmRegistar vmRegistar() {
		return new VmRegistar();
	}

	@Bean
	public VmCredentialStore vmCredentialStore() {
		return new VmCredentialStore();
	}

	@Bean
	public VsphereVmCreateSnapshotTask vsphereVmCreateSnapshotTask() {
		return new VsphereVmCreateSnapshotTask();
	}

	@Bean
	public VsphereVmBackupTask vsphereVmBackupTask() {
		return new VsphereVmBackupTask();
	}

	/** The VM snapshot tasks under way, by task id. */
	@Bean
	public TaskInMemoryRepository taskInMemoryRepository() {
		return new TaskInMemoryRepository();
	}

	/**
	 * Registered under the method's name, vsphereResourceProviderInfo, with its setters filled by
	 * type.
	 */
	@Bean(autowire = Autowire.BY_TYPE)
	public ResourceProviderInfoImpl vsphereResourceProviderInfo() {
		return new ResourceProviderInfoImpl();
	}
}
