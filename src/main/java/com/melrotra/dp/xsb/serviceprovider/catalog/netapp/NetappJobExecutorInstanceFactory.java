package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class NetappJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {
	private final static Logger logger = LoggerFactory.getLogger(NetappJobExecutorInstanceFactory.class);
	private ApplicationContext appContext;

	@Override
	public JobExecutor getJobExecutor(final String type, final String version) {
		// Type and version are ignored. The bean is prototype-scoped, so each call gets a new
		// executor.
		return appContext.getBean("spNetappJobExecutor", JobExecutor.class);
	}

	@Override
	public boolean acceptType(String type) {
		boolean matchesPackageName = type.equalsIgnoreCase("com.melrotra.dp.xsb.serviceprovider.catalog.netapp");
		boolean matchesCatalogName = type.equalsIgnoreCase("CATALOG.NETAPP");
		// The storage server inventory that the start creates names this catalog by its service id.
		boolean matchesStorageService = type.equalsIgnoreCase("serviceprovider.catalog.storage");
		// All tests ignore case; the package name, "CATALOG.NETAPP" or the storage service id is accepted.
		return matchesPackageName | matchesCatalogName | matchesStorageService;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
}
