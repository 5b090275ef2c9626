/*
 * Fluent builder that produces a CronWeeklyTrigger around a given cron trigger. It carries the
 * week interval, a chosen misfire instruction and the two DAOs the trigger needs to record next
 * run times after a misfire. Callers obtain it from cronWeeklySchedule, may pick a misfire
 * instruction, and then call build.
 */
package com.melrotra.dp.xsb.scheduleprovider.quartz;

import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;

import org.quartz.CronTrigger;
import org.quartz.ScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.spi.MutableTrigger;

public class CronWeeklyTriggerScheduleBuilder extends ScheduleBuilder < CronTrigger > {

  private CronTrigger cronTrigger;
  private int weekInterval;
  /**
   * Stays 0, the Quartz smart policy, unless one of the with methods sets it.
   */
  private int misfireInstruction;

  private EndeavourJobDAO jobDAO;
  private EndeavourTriggerJobDAO endeavourTriggerJobDAO;

  protected CronWeeklyTriggerScheduleBuilder(final CronTrigger cronTrigger, final int weekInterval, EndeavourTriggerJobDAO endeavourTriggerJobDAO, EndeavourJobDAO jobDAO) {
    if (cronTrigger == null) {
      // Fails fast on a null trigger, since the built trigger delegates every cron calculation to
      // it.
      throw new NullPointerException("cronExpression cannot be null");
    }

    this.cronTrigger = cronTrigger;
    this.weekInterval = weekInterval;
    this.jobDAO = jobDAO;
    this.endeavourTriggerJobDAO = endeavourTriggerJobDAO;

  }

  public MutableTrigger build() {
    // Uses the no-argument constructor, so no start time is set here; every build wraps the same
    // cronTrigger instance rather than a copy.
    CronWeeklyTrigger ct = new CronWeeklyTrigger();

    ct.setTrigger(cronTrigger);
    ct.setWeekInterval(this.weekInterval);
    ct.setMisfireInstruction(this.misfireInstruction);
    ct.setJobDAO(jobDAO);
    ct.setEndeavourTriggerJobDAO(endeavourTriggerJobDAO);
    return ct;
  }

  public static CronWeeklyTriggerScheduleBuilder cronWeeklySchedule(final CronTrigger cronTrigger, final int weekInterval, EndeavourTriggerJobDAO endeavourTriggerJobDAO, EndeavourJobDAO jobDAO) {
    return new CronWeeklyTriggerScheduleBuilder(cronTrigger, weekInterval, endeavourTriggerJobDAO, jobDAO);
  }

  /**
	 * 试图忽略所有的触发错过时间。
	 * 
	 * @return 返回 CronWeeklyTriggerScheduleBuilder
	 */
  public CronWeeklyTriggerScheduleBuilder withMisfireHandlingInstructionIgnoreMisfires() {
    misfireInstruction = Trigger.MISFIRE_INSTRUCTION_IGNORE_MISFIRE_POLICY;
    return this;
  }

  /**
	 * 忽略所有的触发错过时间，什么都不做。
	 * 
	 * @return 返回 CronWeeklyTriggerScheduleBuilder
	 */
  public CronWeeklyTriggerScheduleBuilder withMisfireHandlingInstructionDoNothing() {
    misfireInstruction = CronWeeklyTrigger.MISFIRE_INSTRUCTION_DO_NOTHING;
    return this;
  }

  /**
	 * 立即触发并继续
	 * 
	 * @return 返回 CronWeeklyTriggerScheduleBuilder
	 */
  public CronWeeklyTriggerScheduleBuilder withMisfireHandlingInstructionFireAndProceed() {
    misfireInstruction = CronWeeklyTrigger.MISFIRE_INSTRUCTION_FIRE_ONCE_NOW;
    return this;
  }
}
