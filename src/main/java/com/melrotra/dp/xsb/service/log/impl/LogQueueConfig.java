package com.melrotra.dp.xsb.service.log.impl;

import com.melrotra.dp.xsb.commons.CircuitBreaker;
import com.melrotra.dp.xsb.commons.CircuitBreakerImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The circuit breaker that the log queue listener writes received log entries to the database
 * through.
 */
@Configuration
public class LogQueueConfig {

	@Bean(initMethod = "initialize", destroyMethod = "cleanup")
	public CircuitBreaker logCircuitBreaker() {
		return new CircuitBreakerImpl();
	}
}
