/*
 * Builds a fresh QuartzPolicyGroupJob each time Quartz fires a trigger, and hands it the DAOs, a
 * job manager and the trigger listener that Spring injects through the setters. newJob reads the
 * fields directly, so injection must finish before the scheduler first fires.
 */
package com.melrotra.dp.xsb.scheduleprovider.quartz;

import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManagerFactory;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QuartzPolicyGroupJobFactory implements JobFactory {

	private PolicyDAO policyDAO;
	private EndeavourTriggerJobDAO endeavourTriggerJobDAO;
	private EndeavourJobManagerFactory endeavourJobManagerFactory;
	private CustomTriggerListener customTriggerListener;

	public QuartzPolicyGroupJobFactory() {}

	@Autowired
	public void setPolicyDAO(PolicyDAO policyDAO) {
		this.policyDAO = policyDAO;
	}

	@Autowired
	public void setEndeavourTriggerJobDAO(EndeavourTriggerJobDAO endeavourTriggerJobDAO) {
		this.endeavourTriggerJobDAO = endeavourTriggerJobDAO;
	}

	@Autowired
	public void setEndeavourJobManagerFactory(EndeavourJobManagerFactory endeavourJobManagerFactory) {
		this.endeavourJobManagerFactory = endeavourJobManagerFactory;
	}

	/**
	 * The bundle and scheduler are ignored, so every firing yields the same job type, whatever job
	 * detail it carries.
	 */
	@Override
	public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException {

		QuartzPolicyGroupJob job = new QuartzPolicyGroupJob();
		job.setPolicyDAO(this.policyDAO);
		// getService() is called once per firing, so each job gets whatever the factory returns at
		// that moment.
		job.setEndeavourJobManager(this.endeavourJobManagerFactory.getService());
		job.setEndeavourTriggerJobDAO(endeavourTriggerJobDAO);
		// Every job receives this same listener instance, so vetoes recorded by one firing apply
		// to later ones.
		job.setCustomTriggerListener(customTriggerListener);
		return job;
	}

	public CustomTriggerListener getCustomTriggerListener() {
		return customTriggerListener;
	}

	@Autowired
	public void setCustomTriggerListener(CustomTriggerListener customTriggerListener) {
		this.customTriggerListener = customTriggerListener;
	}



}
