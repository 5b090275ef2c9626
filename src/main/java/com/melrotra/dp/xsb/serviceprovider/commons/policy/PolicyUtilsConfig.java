/*
 * Registers the policy helper beans for the service providers in one Spring configuration. The
 * factories and PolicyUtils use the default singleton scope, so each exists once per context. Each
 * helper bean is a prototype that takes constructor arguments, so every request builds a new
 * helper from the arguments the caller passes rather than from beans in the context. Only the
 * NetApp volume helper gets extra collaborators here, taken from the three fields this
 * configuration has injected.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactoryImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Volume;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.EMCVNXVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.EMCVNXVolumeHelperFactoryImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.IBM2VolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.IBM2VolumeHelperFactoryImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactoryImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactoryImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.NetappVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.NetappVolumeHelperFactoryImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactoryImpl;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The policy helpers the service providers are handed: PolicyUtils, the workflow helper factory
 * and the "storageWorkflowPolicyHelper" prototype that factory asks for with its two arguments;
 * likewise the life cycle policy helper and the NetApp volume helper with their factories, and the
 * volume helpers of the other storage systems (their fields are autowired and their sessions open
 * when they start).
 */
@Configuration
public class PolicyUtilsConfig {

	/**
	 * Injected once into this configuration and handed to every NetApp volume helper it builds, so
	 * all those helpers share this instance.
	 */
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;

	/**
	 * The same provider instance is given to each NetApp helper. Its setter comes last in
	 * netappVolumeHelper.
	 */
	@Autowired
	private NetappProvider netappProvider;

	/**
	 * Singleton, so every caller that injects PolicyUtils gets this one instance.
	 */
	@Bean
	public PolicyUtils policyUtils() {
		return new PolicyUtilsImpl();
	}

	@Bean
	public StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory() {
		return new StorageWorkFlowHelperFactoryImpl();
	}

	/**
	 * Because the scope is prototype, Spring calls this method again on each request, with spec
	 * and jobInfo taken from the explicit getBean arguments. Without those arguments Spring would
	 * have to resolve a Map and a PolicyJobInfo as beans instead.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public StorageWorkFlowHelper storageWorkflowPolicyHelper(Map<String, Object> spec, PolicyJobInfo jobInfo) {
		return new StorageWorkFlowHelper(spec, jobInfo);
	}

	@Bean
	public LifeCyclePolicyHelperFactory lifeCyclePolicyHelperFactory() {
		return new LifeCyclePolicyHelperFactoryImpl();
	}

	/**
	 * Same per-request pattern as the workflow helper: a spec map and job info in, a new
	 * LifeCyclePolicyHelper out.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public LifeCyclePolicyHelper lifeCyclePolicyHelper(Map<String, Object> spec, PolicyJobInfo jobInfo) {
		return new LifeCyclePolicyHelper(spec, jobInfo);
	}

	@Bean
	public NetappVolumeHelperFactory netappVolumeHelperFactory() {
		return new NetappVolumeHelperFactoryImpl();
	}

	/**
	 * Unlike the other volume helpers, this one is assembled step by step. The constructor is
	 * called first, then the message source and catalog factory are set, and the provider is set
	 * last.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public NetappVolumeHelper netappVolumeHelper(NetAppProviderNode node, NetappVolume volume) {
		NetappVolumeHelper helper = new NetappVolumeHelper(node, volume);
		helper.setMessages(messageSource);
		helper.setCatalogFactory(catalogFactory);
		// Last: setting the provider opens the helper's storage session.
		helper.setNetappProvider(netappProvider);
		return helper;
	}

	@Bean
	public IBMVolumeHelperFactory ibmVolumeHelperFactory() {
		return new IBMVolumeHelperFactoryImpl();
	}

	/**
	 * Built from the node and volume alone, with nothing else set in this method.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public IBMVolumeHelper ibmVolumeHelper(IBMProviderNode node, IBMSVCVolume volume) {
		return new IBMVolumeHelper(node, volume);
	}

	@Bean
	public IBM2VolumeHelperFactory ibm2VolumeHelperFactory() {
		return new IBM2VolumeHelperFactoryImpl();
	}

	/**
	 * Same constructor-only pattern as the first IBM helper, with the second provider's node and
	 * volume types.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public IBM2VolumeHelper ibm2VolumeHelper(IBM2ProviderNode node, IBMSVC2Volume volume) {
		return new IBM2VolumeHelper(node, volume);
	}

	@Bean
	public EMCVNXVolumeHelperFactory emcVnxVolumeHelperFactory() {
		return new EMCVNXVolumeHelperFactoryImpl();
	}

	/**
	 * The volume parameter is the general persistence DTO type, not a provider-specific volume
	 * class like the other helpers take.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public EMCVNXVolumeHelper emcVnxVolumeHelper(EMCVNXProviderNode node, DTOProviderBase volume) {
		return new EMCVNXVolumeHelper(node, volume);
	}

	@Bean
	public StorageVolumeHelperFactory storageVolumeHelperFactory() {
		return new StorageVolumeHelperFactoryImpl();
	}

	/**
	 * Generic form that takes any StorageServer and StorageVolume. It is produced through the
	 * storageVolumeHelperFactory singleton above.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public StorageVolumeHelper storageVolumeHelper(StorageServer node, StorageVolume volume) {
		return new StorageVolumeHelper(node, volume);
	}
}
