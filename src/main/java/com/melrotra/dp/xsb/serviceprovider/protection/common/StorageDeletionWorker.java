/*
 * Spring bean that groups, for one task, the state and services used to delete storage-related
 * objects: per-task fields for the task context, policy and catalog provider context, plus
 * injected policy, messaging, authentication, source-resolution, catalog, storage-session and
 * cleanup services. Its entry points are init, the deleteStorageRelated methods and two list
 * getters for recovery and HLO objects.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection its own instance, so taskContext, policy and
 * catalogProviderContext are held per task.
 */
@Component("storageDeletionWorker")
@Scope(value = "prototype")
public class StorageDeletionWorker {

	private static final Logger logger = LoggerFactory.getLogger(StorageDeletionWorker.class);
	private TaskContext taskContext;
	private Policies.Policy policy;
	private ProtectionCatalogProviderContext catalogProviderContext;
	
    /**
     * The fields marked Autowired are filled by Spring field injection when the container creates
     * the bean, so they are null on an instance built with new instead of obtained from the
     * context.
     */
    @Autowired
    private com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils policyUtils;
    
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private AuthService authService;
	
	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	/**
	 * Because this class is a prototype, each new instance receives the CommonStorageCleanup bean
	 * that Spring resolves at that time.
	 */
	@Autowired
	private CommonStorageCleanup commonStorageCleanup;
	
	
	
 	public void init(){	
	
	}
	

	public void deleteStorageRelatedObjects(){
		
	}
	
	public void deleteStorageRelatedSLAPolicies(){
		
	}
	
	public void deleteStorageRelatedHLOObjects(){
		
	}
	
	public void deleteStorageRelatedReoveryObjects(){
		
	}
	
	
	/**
	 * Always returns null, so callers must handle a null list.
	 */
	public List<DTOProviderBase> getListofRecoveryObjects(){
		return null;
	}
	
	/**
	 * Always returns null, so callers must handle a null list.
	 */
	public List<DTOProviderBase> getListofHLOObjects(){
		return null;
	}
	

}
