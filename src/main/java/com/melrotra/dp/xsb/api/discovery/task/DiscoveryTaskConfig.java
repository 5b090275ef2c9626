package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.api.commons.task.TaskHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The task handler that the discovery controller points at itself and the task manager uses to
 * post central task entries.
 */
@Configuration
public class DiscoveryTaskConfig {

	@Bean
	public TaskHandler taskHandler() {
		return new TaskHandler();
	}
}
