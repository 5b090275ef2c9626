package com.melrotra.dp.xsb.scheduleprovider.quartz;

import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Quartz scheduler factory of QuartzScheduleProvider, with the default settings of the Quartz
 * jar's quartz.properties (an in-memory job store).
 */
@Configuration
public class QuartzConfig {

	@Bean
	public SchedulerFactory schedulerFactory() {
		return new StdSchedulerFactory();
	}
}
