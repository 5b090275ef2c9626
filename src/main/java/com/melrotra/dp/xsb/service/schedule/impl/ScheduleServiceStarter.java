package com.melrotra.dp.xsb.service.schedule.impl;

import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates the schedule service once every singleton is created, so its init hands every stored
 * schedule to the schedule provider at start rather than at the first schedule request.
 */
@Component
public class ScheduleServiceStarter implements SmartInitializingSingleton {

	@Autowired
	private ScheduleConfigServiceFactory scheduleConfigServiceFactory;

	@Override
	public void afterSingletonsInstantiated() {
		scheduleConfigServiceFactory.getService();
	}
}
