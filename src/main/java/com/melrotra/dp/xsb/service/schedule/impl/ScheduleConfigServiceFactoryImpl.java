package com.melrotra.dp.xsb.service.schedule.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;

import org.springframework.stereotype.Component;

/**
 * Supplies the base factory with "scheduleService" as the bean ID of the schedule service it provides.
 */
@Component
public class ScheduleConfigServiceFactoryImpl extends XSBServiceFactoryImpl<ScheduleConfigService>
		implements ScheduleConfigServiceFactory {

	private static final String SCHEDULE_SERVICE_BEANID = "scheduleService";

	@Override
	public String getBeanID() {
		return SCHEDULE_SERVICE_BEANID;
	}
}
