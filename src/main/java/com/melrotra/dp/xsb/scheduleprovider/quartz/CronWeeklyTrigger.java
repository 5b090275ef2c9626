/*
 * Wraps a Quartz cron trigger so that it fires only every weekInterval weeks. The wrapped trigger
 * supplies raw cron times and holds the next and previous fire state. getFireTimeAfter pushes each
 * raw time forward by whole weeks until it lands on a multiple of weekInterval from a reference
 * fire. That reference is firstFireTime, or lastFireDateTime once that is known and the interval
 * is above one. computeFirstFireTime, triggered and updateAfterMisfire all go through
 * getFireTimeAfter and skip times a Quartz calendar excludes; after a misfire the new time is also
 * written to every linked job through the DAOs.
 */
package com.melrotra.dp.xsb.scheduleprovider.quartz;

import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Weeks;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.ScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.impl.triggers.CoreTrigger;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CronWeeklyTrigger extends AbstractTrigger < CronTrigger > implements CronTrigger, CoreTrigger {

  private static final long serialVersionUID = -9139664744720587473L;
  private static Logger logger = LoggerFactory.getLogger(CronWeeklyTrigger.class);
  /**
   * Wrapped cron trigger; the setters cast it to CronTriggerImpl, so it must be that type, and it
   * stays null after the no-argument constructor until setTrigger is called.
   */
  private CronTrigger trigger;
  /**
   * Reference point for week counting while lastFireDateTime is null or weekInterval is one or
   * less.
   */
  private Date firstFireTime;
  /**
   * Latest fire time before now; when non-null and weekInterval > 1, it replaces firstFireTime as
   * the reference in getFireTimeAfter and drives getNextFireTime.
   */
  private Date lastFireDateTime;
  /**
   * Used as a modulus divisor in getFireTimeAfter, so it must be at least 1; a value of 1 gives
   * plain cron behaviour.
   */
  private int weekInterval;
  private boolean extLogging = false;
  private EndeavourJobDAO jobDAO;
  private EndeavourTriggerJobDAO endeavourTriggerJobDAO;

  public void setJobDAO(EndeavourJobDAO jobDAO) {
    this.jobDAO = jobDAO;
  }

  public void setEndeavourTriggerJobDAO(EndeavourTriggerJobDAO endeavourTriggerJobDAO) {
    this.endeavourTriggerJobDAO = endeavourTriggerJobDAO;
  }

  public Date getLastFireDateTime() {
    return lastFireDateTime;
  }

  public void setLastFireDateTime(Date lastFireDateTime) {
    this.lastFireDateTime = lastFireDateTime;
  }

  public CronWeeklyTrigger(CronTrigger trigger) {
    this.trigger = trigger;
    // Sets the start time on the wrapped trigger, so that trigger must already be non-null here.
    this.setStartTime(new Date());
  }

  public CronWeeklyTrigger() {}

  public CronTrigger getTrigger() {
    return trigger;
  }

  public void setTrigger(CronTrigger trigger) {
    this.trigger = trigger;
  }

  public Date getFirstFireTime() {
    return firstFireTime;
  }

  public void setFirstFireTime(Date firstFireTime) {
    this.firstFireTime = firstFireTime;
  }

  public int getWeekInterval() {
    return weekInterval;
  }

  public void setWeekInterval(int weekInterval) {
    this.weekInterval = weekInterval;
  }

  public void triggered(org.quartz.Calendar calendar) {
    // Uses the overridden getNextFireTime, which may recompute from lastFireDateTime instead of
    // reading the stored value.
    Date firedTime = getNextFireTime();
    setPreviousFireTime(firedTime);
    Date nextFireTime = getFireTimeAfter(firedTime);

    // Steps forward through week-adjusted times until the calendar includes one; a null calendar
    // accepts the first time.
    while (nextFireTime != null && calendar != null && !calendar.isTimeIncluded(nextFireTime.getTime())) {
      nextFireTime = getFireTimeAfter(nextFireTime);
    }
    setNextFireTime(nextFireTime);
    // The reference only advances once computeFirstFireTime has set it; while it stays null, week
    // counting keeps measuring from firstFireTime.
    if (this.lastFireDateTime != null) {
      this.lastFireDateTime = firedTime;
    }
  }

  public Date computeFirstFireTime(org.quartz.Calendar calendar) {
    // The raw cron first fire is stored before anything else because getFireTimeAfter measures
    // weeks from firstFireTime.
    Date nextFireTime = ((CronTriggerImpl) trigger).computeFirstFireTime(calendar);
    this.setFirstFireTime(nextFireTime);

    if (nextFireTime != null) {
      // Searching from one second earlier returns the raw first fire itself: it is zero weeks from
      // the reference, so the offset is 0 and the time is kept unchanged.
      nextFireTime = this.getFireTimeAfter(new Date(nextFireTime.getTime() - 1000l));
    }
    while (nextFireTime != null && calendar != null && !calendar.isTimeIncluded(nextFireTime.getTime())) {
      nextFireTime = this.getFireTimeAfter(nextFireTime);
    }

    this.setNextFireTime(nextFireTime);
    // The calendar-adjusted time becomes the reference before the walk to the last past fire.
    this.setFirstFireTime(nextFireTime);
    this.setLastFireDateTime(computeLastFireTime());

    return nextFireTime;
  }

  public Date computeLastFireTime() {

    // Nothing has fired yet when the first fire is missing or still in the future.
    if (firstFireTime == null || firstFireTime.after(new Date())) {
      logger.info("computeLastFireTime: " + null + ", firstfire: " + firstFireTime);
      return null;
    }

    lastFireDateTime = firstFireTime;

    Date tmpTime = this.getFirstFireTime();

    // Walks forward fire by fire and keeps the last time before now. Because lastFireDateTime is
    // updated inside the loop, with weekInterval > 1 each step measures weeks from the previous
    // fire. Example: a weekly cron with interval 2 and a first fire five weeks ago gives fires at
    // weeks 0, 2 and 4; week 6 lies in the future, so week 4 is kept.
    while (tmpTime != null && tmpTime.before(new Date())) {
      tmpTime = this.getFireTimeAfter(tmpTime);
      if (tmpTime != null && tmpTime.before(new Date())) {
        lastFireDateTime = tmpTime;
      }
    }

    logger.info("computeLastFireTime: " + lastFireDateTime + ", firstfire: " + firstFireTime);
    return lastFireDateTime;
  }

  private void extLogging(String logMsg) {
    if (extLogging) {
      logger.info(logMsg);
    }
  }

  public boolean mayFireAgain() {
    return this.trigger.mayFireAgain();
  }

  public Date getStartTime() {
    return trigger.getStartTime();
  }

  public void setStartTime(Date startTime) {
    ((CronTriggerImpl) trigger).setStartTime(startTime);
  }

  public void setEndTime(Date endTime) {
    ((CronTriggerImpl) trigger).setEndTime(endTime);
  }

  public Date getEndTime() {
    return trigger.getEndTime();
  }

  public Date getNextFireTime() {
    // With a known last fire and an interval above one, the next time is derived from
    // lastFireDateTime rather than read from the wrapped trigger's stored value.
    if (this.lastFireDateTime != null && this.weekInterval > 1) {
      return this.getFireTimeAfter(this.lastFireDateTime);
    } else {
      return this.trigger.getNextFireTime();
    }
  }

  public Date getPreviousFireTime() {
    return this.trigger.getPreviousFireTime();
  }

  /**
   * Returns true when both dates share WEEK_OF_YEAR in the default calendar. Across a year
   * boundary it also matches when the earlier-year date is in December (month 11), where
   * late-December days can carry week 1 of the next year. A null on either side gives false.
   */
  public static boolean isSameWeekDates(Date date1, Date date2) {

    java.util.Calendar cal1 = java.util.Calendar.getInstance();
    java.util.Calendar cal2 = java.util.Calendar.getInstance();

    if (date1 == null || date2 == null) {

      return false;
    }
    cal1.setTime(date1);
    cal2.setTime(date2);

    int subYear = cal1.get(java.util.Calendar.YEAR) - cal2.get(java.util.Calendar.YEAR);
    if (0 == subYear) {
      if (cal1.get(java.util.Calendar.WEEK_OF_YEAR) == cal2.get(java.util.Calendar.WEEK_OF_YEAR)) {
        return true;
      }
    } else if (1 == subYear && 11 == cal2.get(java.util.Calendar.MONTH)) {
      if (cal1.get(java.util.Calendar.WEEK_OF_YEAR) == cal2.get(java.util.Calendar.WEEK_OF_YEAR)) {
        return true;
      }
    } else if (-1 == subYear && 11 == cal1.get(java.util.Calendar.MONTH)) {
      if (cal1.get(java.util.Calendar.WEEK_OF_YEAR) == cal2.get(java.util.Calendar.WEEK_OF_YEAR)) {
        return true;
      }
    }

    return false;
  }

  public static int getWeeksBetween(Date startDate, Date endDate) {
    // A null on either side counts as zero weeks, which getFireTimeAfter treats as offset 0.
    if (startDate == null || endDate == null) {
      return 0;
    }
    DateTime sTime = new DateTime(startDate);
    DateTime eTime = new DateTime(endDate);
    // Joda counts whole weeks and truncates partial ones; the result is negative when endDate
    // precedes startDate.
    return Weeks.weeksBetween(sTime, eTime).getWeeks();
  }

  /*
   * Takes the cron fire time and pushes it forward by whole weeks so that it
   * lands on a week that is a multiple of weekInterval from the reference fire.
   */
  public Date getFireTimeAfter(Date afterTime) {
    Date cronFireTime = this.trigger.getFireTimeAfter(afterTime);

    extLogging("cronFireTime: " + cronFireTime);

    java.util.Calendar calendar = java.util.Calendar.getInstance();

    int weeksSinceFirstFire = 0;

    // Picks the reference: the first fire for plain intervals or an unknown last fire, otherwise
    // the last fire.
    if (this.weekInterval <= 1 || this.getLastFireDateTime() == null) {
      extLogging("getLastFireDateTime: NULL");
      weeksSinceFirstFire = getWeeksBetween(this.getFirstFireTime(), cronFireTime);
    } else {
      extLogging("getLastFireDateTime: " + this.getLastFireDateTime().toString());
      weeksSinceFirstFire = getWeeksBetween(this.getLastFireDateTime(), cronFireTime);
    }

    // Example: with weekInterval 3 and a raw cron time 4 weeks after the reference, the offset is
    // 1, so 2 weeks are added and the result lands 6 weeks after the reference.
    int weekOffset = (weeksSinceFirstFire % this.weekInterval);

    extLogging("getFirstFireTime: " + this.getFirstFireTime());
    extLogging("weeksSinceFirstFire: " + weeksSinceFirstFire);
    extLogging("weekInterval: " + this.weekInterval);
    extLogging("weekOffset: " + weekOffset);

    // A null raw time, meaning no further fires, passes through unchanged.
    if (cronFireTime == null || weekOffset == 0) {
      return cronFireTime;
    } else {
      int weeksToAdd = this.weekInterval - weekOffset;
      extLogging("weeksToAdd: " + weeksToAdd);
      calendar.setTime(cronFireTime);
      // Adds calendar days rather than milliseconds, so the local time of day is kept across
      // daylight-saving changes.
      calendar.add(java.util.Calendar.DATE, weeksToAdd * 7);

      return calendar.getTime();

    }

  }

  public Date getFinalFireTime() {
    return this.trigger.getFinalFireTime();
  }

  protected boolean validateMisfireInstruction(int misfireInstruction) {
    // Accepts the Quartz cron range from IGNORE_MISFIRE_POLICY up to DO_NOTHING, which includes
    // the smart policy and FIRE_ONCE_NOW.
    if (misfireInstruction < Trigger.MISFIRE_INSTRUCTION_IGNORE_MISFIRE_POLICY) {
      return false;
    }

    if (misfireInstruction > CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING) {
      return false;
    }

    return true;
  }

  /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.quartz.spi.OperableTrigger#updateAfterMisfire(org.quartz.Calendar)
	 */
  public void updateAfterMisfire(org.quartz.Calendar cal) {
    logger.info(String.format("FireTime on Misfire (nextFireTime=%s)", getNextFireTime()));
    // Clearing the last fire makes getFireTimeAfter and getNextFireTime measure from firstFireTime
    // again.
    this.setLastFireDateTime(null);
    Date nextFireTime;
    // DO_NOTHING skips to the next included week-adjusted time after now; every other instruction
    // reschedules for now.
    if (getMisfireInstruction() == CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING) {
      nextFireTime = this.getFireTimeAfter(new Date());
      while (nextFireTime != null && cal != null && !cal.isTimeIncluded(nextFireTime.getTime())) {
        nextFireTime = this.getFireTimeAfter(nextFireTime);
      }
    } else {
      nextFireTime = new Date();
    }
    this.setNextFireTime(nextFireTime);
    // Writes the new time to the linked jobs, so both DAOs must have been set.
    updateNextRunTimeOfJob(nextFireTime);
  }

  private void updateNextRunTimeOfJob(Date nextFireTime) {

    // Linked jobs are looked up by this trigger's name.
    List < EndeavourTriggerJobDTO > listJobsForTrigger = endeavourTriggerJobDAO.listJobsForTrigger(this.getName());
    for (EndeavourTriggerJobDTO triggerJob: listJobsForTrigger) {

      EndeavourJobDTO update = new EndeavourJobDTO();
      if (nextFireTime != null) {
        logger.info(String.format("NextFireTime update (jobId=%s, nextFireTime=%s)", triggerJob.getJobId(), nextFireTime.toString()));
        update.updateNextRun(nextFireTime.getTime());
      } else {
        // Having no further fire is stored as Long.MAX_VALUE.
        update.updateNextRun(Long.MAX_VALUE);
      }
      // Job ids are stored as strings and must parse as a long; otherwise NumberFormatException
      // stops the loop.
      jobDAO.update(Long.parseLong(triggerJob.getJobId()), update);
    }
  }

  public void updateWithNewCalendar(org.quartz.Calendar cal, long misfireThreshold) {
    ((CronTriggerImpl) trigger).updateWithNewCalendar(cal, misfireThreshold);
  }

  public ScheduleBuilder < CronTrigger > getScheduleBuilder() {
    // Rebuilds a plain cron schedule from the wrapped trigger's expression and time zone; the week
    // interval is not part of it, and misfire instructions other than these two keep the builder's
    // default.
    CronScheduleBuilder cb = CronScheduleBuilder.cronSchedule(getCronExpression()).inTimeZone(getTimeZone());

    switch (getMisfireInstruction()) {
      case CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING:
        cb.withMisfireHandlingInstructionDoNothing();
        break;
      case CronTrigger.MISFIRE_INSTRUCTION_FIRE_ONCE_NOW:
        cb.withMisfireHandlingInstructionFireAndProceed();
        break;
      default:
        break;
    }
    return (ScheduleBuilder < CronTrigger > ) cb;
  }

  public void setNextFireTime(Date nextFireTime) {
    ((CronTriggerImpl) trigger).setNextFireTime(nextFireTime);
  }

  public void setPreviousFireTime(Date previousFireTime) {
    ((CronTriggerImpl) trigger).setPreviousFireTime(previousFireTime);
  }

  @Override
  public boolean hasAdditionalProperties() {
    return false;
  }

  public String getCronExpression() {
    return this.trigger.getCronExpression();
  }

  public TimeZone getTimeZone() {
    return this.trigger.getTimeZone();
  }

  public String getExpressionSummary() {
    return this.trigger.getExpressionSummary();
  }

  public Object clone() {
    // super.clone is shallow, so the wrapped trigger is cloned separately to keep its fire-time
    // state apart; this class's DAO and Date fields are copied as references.
    CronWeeklyTrigger copy = (CronWeeklyTrigger) super.clone();
    if (this.trigger != null) {
      copy.setTrigger((CronTrigger) ((CronTriggerImpl) this.trigger).clone());
    }
    return copy;
  }

}
