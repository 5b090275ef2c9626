/*
 * Spring component that binds the generic XSBServiceFactoryImpl to JobMonitorService, reporting
 * through getBeanID the same bean name that JobMonitorServiceImpl is registered under.
 */
package com.melrotra.dp.xsb.service.jobmonitor.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.jobmonitor.JobMonitorService;
import com.melrotra.dp.xsb.service.jobmonitor.JobMonitorServiceFactory;

import org.springframework.stereotype.Component;

@Component
public class JobMonitorServiceFactoryImpl extends XSBServiceFactoryImpl<JobMonitorService> implements JobMonitorServiceFactory {

	private static final String JOBMONITOR_SERVICE_BEANID = "jobMonitorService";

	public String getBeanID() {
		return JOBMONITOR_SERVICE_BEANID;
	}

}
