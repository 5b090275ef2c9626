package com.melrotra.dp.xsb.serviceprovider.maintenance;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The maintenance provider's executor factories, which the job manager finds among the job, task
 * and chunk executor factories by the types they accept.
 */
@Configuration
public class MaintenanceProviderConfig {

	@Bean
	public MaintenanceJobExecutorInstanceFactory maintenanceJobExecutorInstanceFactory() {
		return new MaintenanceJobExecutorInstanceFactory();
	}

	@Bean
	public MaintenanceTaskExecutorInstanceFactory maintenanceTaskExecutorInstanceFactory() {
		return new MaintenanceTaskExecutorInstanceFactory();
	}

	@Bean
	public MaintenanceChunkExecutorInstanceFactory maintenanceChunkExecutorInstanceFactory() {
		return new MaintenanceChunkExecutorInstanceFactory();
	}
}
