/*
 * Maps a chunk type string, compared case-insensitively, to an executor bean fetched by name from
 * the Spring application context. Spring hands over the context through setApplicationContext, and
 * getChunkExecutor relies on it being set before any lookup. acceptType names the same five types
 * that getChunkExecutor handles. Snapshot chunks are further routed by the configured protection
 * provider.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ProtectionChunkExecutorInstanceFactory implements
		ChunkExecutorInstanceFactory,ApplicationContextAware {
	private static final Logger logger = LoggerFactory
			.getLogger(ProtectionChunkExecutorInstanceFactory.class);
	/**
	 * Filled from the protection.protectionprovider property; only the value "snapcreator", in any
	 * letter case, selects the SC snapshot executor.
	 */
	@Autowired
	@Value("${protection.protectionprovider}")
	private String protectionProvider;
	@Autowired
	private EnumMessageSource messageSource;
	private ApplicationContext appContext;

	@Override
	public ChunkExecutor getChunkExecutor(String type) {

		// Stays null for any type outside the five handled ones, so the caller gets null rather
		// than an exception; a null type throws NullPointerException at the first comparison.
		ChunkExecutor chunkExecutor = null;

		if (type.equalsIgnoreCase("PROTECTION_RESOLVE_CHUNK")) {
			chunkExecutor = appContext.getBean(
					"protectionResolveChunkExecutor", ChunkExecutor.class);
		} else if (type.equalsIgnoreCase("PROTECTION_SNAPSHOT_CHUNK")) {
			chunkExecutor = getSnapshotChunkExecutor();
		} else if (type.equalsIgnoreCase("VMWARE_PROTECTION_MAINTENANCE_CHUNK")) {
			chunkExecutor = appContext.getBean(
					"vmProtectionMaintenanceChunkExecutor",
					ChunkExecutor.class);
		} else if (type.equalsIgnoreCase("PROTECTION_GM_CATALOG_CHUNK")) {
			chunkExecutor = appContext.getBean(
					"protectionGMCatalogChunkExecutorNative",
					ChunkExecutor.class);
		} else if (type.equalsIgnoreCase("PROTECTION_CS_REPL_CATALOG_CHUNK")){
			chunkExecutor = appContext.getBean(
					"protectionCSReplCatalogChunkExecutorNative",
					ChunkExecutor.class);
		}

		return chunkExecutor;
	}

	private ChunkExecutor getSnapshotChunkExecutor() {

		ChunkExecutor chunkExecutor = null;
		// The null check sends an unset property to the native executor: "SnapCreator" picks the
		// SC bean, while "native" or null picks the native bean.
		if (protectionProvider != null
				&& protectionProvider.equalsIgnoreCase("snapcreator")) {
			// The chosen provider is logged on every snapshot lookup, using the log locale from
			// XSBEnv.
			String message=messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_PROTECTION_PROVIDER_SNAPCREATOR);
			logger.info(message);
			chunkExecutor = appContext.getBean(
					"protectionSnapshotChunkExecutorSC", ChunkExecutor.class);
		} else {
			String message=messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_PROTECTION_PROVIDER_NATIVE);
			logger.info(message);
			chunkExecutor = appContext.getBean(
					"protectionSnapshotChunkExecutorNative",
					ChunkExecutor.class);
		}

		return chunkExecutor;
	}

	@Override
	public boolean acceptType(String type) {
		// Must name the same types as getChunkExecutor, or an accepted type would yield a null
		// executor.
		return (type.equalsIgnoreCase("PROTECTION_RESOLVE_CHUNK")

				|| type.equalsIgnoreCase("PROTECTION_SNAPSHOT_CHUNK")
				|| type.equalsIgnoreCase("VMWARE_PROTECTION_MAINTENANCE_CHUNK")
				|| type.equalsIgnoreCase("PROTECTION_CS_REPL_CATALOG_CHUNK") 
				|| type.equalsIgnoreCase("PROTECTION_GM_CATALOG_CHUNK"));
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		// Spring calls this during bean initialisation, and the bean lookups above read the stored
		// context.
		this.appContext = appContext;

	}
}
