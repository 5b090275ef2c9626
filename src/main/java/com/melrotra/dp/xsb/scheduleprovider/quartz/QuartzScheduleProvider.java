package com.melrotra.dp.xsb.scheduleprovider.quartz;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.scheduleprovider.ScheduleProvider;
import com.melrotra.dp.xsb.scheduleprovider.XSBCreateScheduleException;
import com.melrotra.dp.xsb.scheduleprovider.XSBDeleteScheduleException;
import com.melrotra.dp.xsb.scheduleprovider.XSBListScheduleException;
import com.melrotra.dp.xsb.scheduleprovider.XSBScheduleException;
import com.melrotra.dp.xsb.scheduleprovider.XSBScheduleNeverFireException;
import com.melrotra.dp.xsb.scheduleprovider.XSBUpdateScheduleException;
import com.melrotra.dp.xsb.scheduleprovider.quartz.messages.LogMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import javax.annotation.PostConstruct;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.spi.JobFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An internal quartz based implementation of schedule provider. It manages all
 * the details related to quartz schedule management and provides an abstraction
 * using XSB specific constructs.
 */
@Component
public class QuartzScheduleProvider implements ScheduleProvider
{

	// Far future end date used when no deactivate date is given
	private static final Date DEFAULT_END_DATE = new Date(9223372036854775806L);

	// Default time zone
	private final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone("UTC");

	/**
	 * Placeholders are second, minute, hour and the day step, counted from day 1.
	 */
	private static final String CRON_DAILY = "{0} {1} {2} 1/{3} * ?";

	/**
	 * Placeholders are second, minute, hour and the day-of-week list.
	 */
	private static final String CRON_WEEKLY = "{0} {1} {2} ? * {3}";

	/**
	 * Placeholders are second, minute, hour, day of month and the month step, counted from month
	 * 1.
	 */
	private static final String CRON_MONTHLY = "{0} {1} {2} {3} 1/{4} ?";

	/**
	 * The dummy job and trigger only exist while getActivateDate works out a first fire time.
	 */
	private static final String DUMMY_JOB_ID = "DUMMYJOB";

	private static final String DUMMY_TRIGGER_ID = "DUMMYTRIGGER";

	private static Logger logger = LoggerFactory.getLogger(QuartzScheduleProvider.class);

	private EnumMessageSource messageResource;

	private Locale locale = Locale.US;

	private Class<? extends Job> jobDef = QuartzPolicyGroupJob.class;

	private SchedulerFactory schedulerFactory;

	private JobFactory jobFactory;

	private Scheduler scheduler;

	private EndeavourTriggerJobDAO endeavourTriggerJobDAO;

	private EndeavourJobDAO jobDAO;

	private boolean skipDayIfHourDoesNotExist;

	private boolean status = false;

	/**
	 * Set property to skip the trigger when an hour does not exist on a given
	 * day
	 * 
	 * @param skipDayIfHourDoesNotExist
	 */
	public void setSkipDayIfHourDoesNotExist(boolean skipDayIfHourDoesNotExist)
	{
		this.skipDayIfHourDoesNotExist = skipDayIfHourDoesNotExist;
	}

	/**
	 * Injects a providers resource bundle instance.
	 * 
	 * @param messageResource
	 *            an instance of message source.
	 */
	@Autowired
	public void setMessageResource(EnumMessageSource messageResource)
	{
		this.messageResource = messageResource;
	}

	/**
	 * Sets the quartz scheduler factory instance.
	 * 
	 * @param schedulerFactory
	 *            - a {@link SchedulerFactory} instance.
	 */
	@Autowired
	public void setSchedulerFactory(SchedulerFactory schedulerFactory)
	{
		this.schedulerFactory = schedulerFactory;

	}

	/**
	 * Injects an XSB specific job factory.
	 * 
	 * @param jobFactory
	 */
	@Autowired
	public void setJobFactory(JobFactory jobFactory)
	{
		this.jobFactory = jobFactory;
	}

	/**
	 * Injects an endeavour trigger dao instance.
	 * 
	 * @param endeavourTriggerJobDAO
	 */
	@Autowired
	public void setEndeavourTriggerJobDAO(EndeavourTriggerJobDAO endeavourTriggerJobDAO)
	{
		this.endeavourTriggerJobDAO = endeavourTriggerJobDAO;
	}

	/**
	 * Injects a job dao instance.
	 * 
	 * @param jobDAO
	 */
	@Autowired
	public void setJobDAO(EndeavourJobDAO jobDAO)
	{
		this.jobDAO = jobDAO;
	}

	/**
	 * Initializes the provider instance during the bean startup.
	 */
	@PostConstruct
	public void init()
	{

		try
		{
			// Initialize the scheduler and set the job factory while starting.
			scheduler = schedulerFactory.getScheduler();
			// The job factory is set before start so every job the scheduler runs is created by
			// it.
			scheduler.setJobFactory(jobFactory);
			scheduler.start();
		}
		catch (SchedulerException e)
		{
			status = false;
			// Start-up failures are logged, not rethrown.
			logger.info("init()@QuartzScheduleProvider failed with " + e.getMessage());

		}
		catch (Exception e)
		{
			status = false;
			logger.info("init()@QuartzScheduleProvider failed with " + e.getMessage());

		}
		
		status = true;

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.melrotra.dp.xsb.scheduleprovider.ScheduleProvider#createSchedule(com
	 * .melrotra.dp.xsb.persistence.dto.ScheduleDTO)
	 */
	public void createSchedule(ScheduleDTO scheduleDTO)
	{
		Trigger trigger = null;
		try
		{
			// Building the trigger can reject its values with IllegalArgumentException, which is
			// reported as a schedule that would never fire.
			trigger = createTriggerBuilder(scheduleDTO).build();
		}
		catch (IllegalArgumentException e)
		{
			throw new XSBScheduleNeverFireException(
					messageResource.getMessage(locale, LogMessages.SCHEDULE_WOULD_NEVER_FIRE), e);
		}
		try
		{
			// Job and trigger share the schedule id as their name in the default group. An id that
			// already exists fails here as XSBCreateScheduleException.
			scheduler.scheduleJob(createJobDetail(scheduleDTO), trigger);

			//log the time which is in gmt
			Date now = new Date();
			logger.info("Next fire time for trigger: " + scheduleDTO.getName()
					+ " is: " + trigger.getFireTimeAfter(now).toGMTString());

		}
		catch (SchedulerException e)
		{
			throw new XSBCreateScheduleException(
					messageResource.getMessage(locale, LogMessages.FAILED_TO_CREATE_SCHEDULE), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.melrotra.dp.xsb.scheduleprovider.ScheduleProvider#updateSchedule(com
	 * .melrotra.dp.xsb.persistence.dto.ScheduleDTO)
	 */
	public void updateSchedule(ScheduleDTO scheduleDTO)
	{
		try
		{

			String targetID = String.valueOf(scheduleDTO.getScheduleId());
			TriggerKey oldTriggerKey = new TriggerKey(targetID,
					Scheduler.DEFAULT_GROUP);
			// Only an existing schedule can be updated. A missing one raises XSBScheduleException,
			// not an update exception.
			if (!scheduler.checkExists(oldTriggerKey))
			{
				throw new XSBScheduleException(
						messageResource.getMessage(locale, LogMessages.SCHEDULE_DOES_NOT_EXIST));
			}

			JobDetail job = createJobDetail(scheduleDTO);

			// The trigger is tied to the job key of this schedule id. rescheduleJob swaps only the
			// trigger under the old key, and the job detail built above is not stored.
			Trigger trigger = createTriggerBuilder(scheduleDTO)
					.forJob(job).build();
			scheduler.rescheduleJob(oldTriggerKey, trigger);

		}
		catch (SchedulerException e)
		{
			throw new XSBUpdateScheduleException(
					messageResource.getMessage(locale, LogMessages.FAILED_TO_UPDATE_SCHEDULE), e);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.melrotra.dp.xsb.scheduleprovider.ScheduleProvider#deleteSchedule(com
	 * .melrotra.dp.xsb.persistence.dto.ScheduleDTO)
	 */
	public void deleteSchedule(ScheduleDTO scheduleDTO)
	{
		try
		{
			String targetID = String.valueOf(scheduleDTO.getScheduleId());
			// The boolean result is ignored, so deleting an unknown id raises no error.
			scheduler.unscheduleJob(new TriggerKey(targetID,
					Scheduler.DEFAULT_GROUP));
		}
		catch (SchedulerException e)
		{
			throw new XSBDeleteScheduleException(
					messageResource.getMessage(locale, LogMessages.FAILED_TO_DELETE_SCHEDULE), e);
		}

	}

	/**
	 * Compares the date with current date and returns the current date if
	 * target date is older.
	 * 
	 * @param targetDate
	 *            - a target date.
	 * @return a later of current date and target date
	 */
	private static Date compareWithCurrentDateAndReturnLaterOne(Date targetDate)
	{
		// Used so that listed fire times never lie in the past.
		if (targetDate.before(new Date()))
		{
			return new Date();
		}
		return targetDate;
	}

	public List<Date> listSchedule(Long scheduleId, Date startTime,
			Date endTime)
	{
		List<Date> schedules = new ArrayList<Date>();

		// A missing bound gives an empty list, not an error. An unknown schedule id also gives an
		// empty list.
		if (startTime == null || endTime == null)
		{
			return schedules;
		}
		Date time;
		try
		{

			TriggerKey triggerKey = new TriggerKey(
					Long.toString(scheduleId), Scheduler.DEFAULT_GROUP);
			if (scheduler.checkExists(triggerKey))
			{
				Trigger trigger = scheduler.getTrigger(triggerKey);
				time = compareWithCurrentDateAndReturnLaterOne(startTime);
				time = trigger.getFireTimeAfter(time);

				// Each step restarts from the later of the last fire time and now, so times before
				// now are never listed. endTime is exclusive.
				while (time != null && time.before(endTime))
				{
					schedules.add(time);
					time = compareWithCurrentDateAndReturnLaterOne(time);
					time = trigger.getFireTimeAfter(time);
				}
			}

		}
		catch (SchedulerException e)
		{
			throw new XSBListScheduleException(e.getMessage(), e);
		}

		return schedules;
	}

	public List<Date> listSchedule(ScheduleDTO scheduleDTO, Date startTime,
			Date endTime)
	{
		List<Date> schedules = new ArrayList<Date>();

		// A missing bound gives an empty list, not an error. An unknown schedule id also gives an
		// empty list.
		if (startTime == null || endTime == null)
		{
			return schedules;
		}
		Date time;
		try
		{

			String targetID = String.valueOf(scheduleDTO.getScheduleId());

			TriggerKey triggerKey = new TriggerKey(targetID,
					Scheduler.DEFAULT_GROUP);
			if (scheduler.checkExists(triggerKey))
			{
				Trigger trigger = scheduler.getTrigger(triggerKey);
				time = compareWithCurrentDateAndReturnLaterOne(startTime);
				time = trigger.getFireTimeAfter(time);

				while (time != null && time.before(endTime))
				{
					schedules.add(time);
					time = compareWithCurrentDateAndReturnLaterOne(time);
					time = trigger.getFireTimeAfter(time);
				}
			}

		}
		catch (SchedulerException e)
		{
			throw new XSBListScheduleException(e.getMessage(), e);
		}

		return schedules;
	}

	/**
	 * Creates a job detail instance carrying the target id and flags of the
	 * schedule.
	 * 
	 * @param scheduleDTO
	 *            - an instance of {@link ScheduleDTO} containing all
	 *            parameters.
	 * @return a job detail instance containing relevant information to spawn the
	 *         job.
	 */
	private JobDetail createJobDetail(ScheduleDTO scheduleDTO)
	{

		String targetID = String.valueOf(scheduleDTO.getScheduleId());

		JobDataMap jobDataMap = new JobDataMap();
		// Both values are stored as strings. TARGET_ID is the schedule id, which the trigger also
		// uses as its name.
		jobDataMap.put("TARGET_ID", targetID);
		jobDataMap.put("FLAGS", Long.toString(scheduleDTO.getFlags()));

		return JobBuilder.newJob(jobDef)
				.withIdentity(targetID, Scheduler.DEFAULT_GROUP)
				.usingJobData(jobDataMap).build();
	}

	/**
	 * Creates a trigger builder based on the schedule type.
	 * 
	 * @param scheduleDTO
	 *            an instance of schedule details.
	 * @return a trigger builder instance.
	 */
	private TriggerBuilder<? extends Trigger> createTriggerBuilder(
			ScheduleDTO scheduleDTO)
	{

		Date startDate = null;
		TriggerBuilder<? extends Trigger> triggerBuilder = null;
		String targetID = String.valueOf(scheduleDTO.getScheduleId());

		switch (scheduleDTO.getScheduleType())
		{
		case ONCE:
			startDate = scheduleDTO.getActivateDate();

			// don't create trigger if current date is after the activation date
			if (new Date().before(startDate))
			{
				triggerBuilder = TriggerBuilder.newTrigger()
						.withIdentity(targetID, Scheduler.DEFAULT_GROUP)
						.startAt(startDate);
			}
			else
			{
				throw new XSBScheduleNeverFireException(
						messageResource.getMessage(locale, LogMessages.SCHEDULE_WOULD_NEVER_FIRE));
			}
			break;
		case SUBHOURLY:
			try
			{
				triggerBuilder = createSubHourlyTriggerBuilder(scheduleDTO);
			}
			catch (SchedulerException e)
			{
				throw new XSBScheduleException(e.getMessage(), e);
			}
			break;
		case HOURLY:
			try
			{
				triggerBuilder = createHourlyTriggerBuilder(scheduleDTO);
			}
			catch (SchedulerException e)
			{
				throw new XSBScheduleException(e.getMessage(), e);
			}
			break;
		case YEARLY:
			try
			{
				triggerBuilder = createYearlyTriggerBuilder(scheduleDTO);
			}
			catch (SchedulerException e)
			{
				throw new XSBScheduleException(e.getMessage(), e);
			}
			break;
		case MONTHLY:
			try
			{
				triggerBuilder = createMonthlyTriggerBuilder(scheduleDTO);
			}
			catch (SchedulerException e)
			{
				throw new XSBScheduleException(e.getMessage(), e);
			}

			break;

		case WEEKLY:
			triggerBuilder = createCronWeeklyTriggerBuilder(scheduleDTO);
			break;

		case DAILY:
			try
			{
				triggerBuilder = createDailyTriggerBuilder(scheduleDTO);
			}
			catch (SchedulerException e)
			{
				throw new XSBScheduleException(e.getMessage(), e);
			}

			break;

		default:
			throw new XSBScheduleException(
					messageResource.getMessage(locale, LogMessages.UNSUPPORTED_SCHEDULE_TYPE));

		}
		return triggerBuilder;
	}

	/**
	 * Creates an hourly trigger builder based on the schedule details.
	 * 
	 * @param scheduleDTO
	 *            an instance of schedule details.
	 * @return an instance of trigger builder.
	 * @throws SchedulerException
	 *             in case of any problems in validating the trigger.
	 */
	private TriggerBuilder<? extends Trigger> createHourlyTriggerBuilder(
			ScheduleDTO scheduleDTO) throws SchedulerException
	{
		Date startDate;
		Date endDate;
		Optional<TimeZone> timeZone = Optional
				.ofNullable(scheduleDTO.getTimeZone());

		// Find the first fire time of the schedule.
		startDate = getActivateDate(
				scheduleDTO.getTodSecond() + " " + scheduleDTO.getTodMinute()
						+ " * * * ?", scheduleDTO.getActivateDate(),
				timeZone);

		// Set the end date
		endDate = scheduleDTO.getDeactivateDate();

		// The interval keeps the first fire's wall-clock hour across daylight saving changes.
		// skipDayIfHourDoesNotExist decides whether a day whose hour is missing is skipped.
		return TriggerBuilder
				.newTrigger()
				.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
						Scheduler.DEFAULT_GROUP)
				.startAt(startDate)
				.withSchedule(
						CalendarIntervalScheduleBuilder
								.calendarIntervalSchedule()
								.withIntervalInHours(scheduleDTO.getFrequency())
								.withMisfireHandlingInstructionDoNothing()
								.inTimeZone(
										timeZone.orElse(DEFAULT_TIME_ZONE))
								.preserveHourOfDayAcrossDaylightSavings(true)
								.skipDayIfHourDoesNotExist(
										skipDayIfHourDoesNotExist))
				.endAt(endDate == null ? DEFAULT_END_DATE : endDate);
	}
	
	/**
	 * Creates a yearly trigger builder based on the schedule details.
	 * 
	 * @param scheduleDTO
	 *            an instance of schedule details.
	 * @return an instance of trigger builder.
	 * @throws SchedulerException
	 *             in case of any problems in validating the trigger.
	 */
	private TriggerBuilder<? extends Trigger> createYearlyTriggerBuilder(
			ScheduleDTO scheduleDTO) throws SchedulerException
	{
		Date startDate;
		Date endDate;
		Optional<TimeZone> timeZone = Optional
				.ofNullable(scheduleDTO.getTimeZone());

		// Find the first fire time of the schedule.
		startDate = getActivateDate(
				scheduleDTO.getTodSecond() + " " + scheduleDTO.getTodMinute()
						+ " " + scheduleDTO.getTodHour() + " * * ?",
				scheduleDTO.getActivateDate(), timeZone);

		// Set the end date
		endDate = scheduleDTO.getDeactivateDate();

		return TriggerBuilder
				.newTrigger()
				.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
						Scheduler.DEFAULT_GROUP)
				.startAt(startDate)
				.withSchedule(
						CalendarIntervalScheduleBuilder
								.calendarIntervalSchedule()
								.withIntervalInYears(scheduleDTO.getFrequency())
								.withMisfireHandlingInstructionDoNothing()
								.inTimeZone(
										timeZone.orElse(DEFAULT_TIME_ZONE))
								.preserveHourOfDayAcrossDaylightSavings(true)
								.skipDayIfHourDoesNotExist(
										skipDayIfHourDoesNotExist))
				.endAt(endDate == null ? DEFAULT_END_DATE : endDate);

	}

	/**
	 * Creates a sub hourly trigger. This trigger can execute multiple times
	 * within an hour as per the user requirement. The start date of the trigger
	 * shall be same as first occurrence time in the hour if user has not
	 * provided any schedule.
	 * 
	 * @param scheduleDTO
	 *            an instance of schedule details.
	 * @return a trigger builder if any valid schedule exists.
	 * @throws SchedulerException
	 *             in case of any problem in validating schedule details.
	 */
	private TriggerBuilder<? extends Trigger> createSubHourlyTriggerBuilder(
			ScheduleDTO scheduleDTO) throws SchedulerException
	{
		Date startDate;
		Date endDate;
		Optional<TimeZone> timeZone = Optional
				.ofNullable(scheduleDTO.getTimeZone());

		// Find the first fire time of the schedule.
		startDate = getActivateDate(
				scheduleDTO.getTodSecond() + " " + scheduleDTO.getTodMinute()
						+ " * * * ?", scheduleDTO.getActivateDate(),
				timeZone);

		// Set the end date
		endDate = scheduleDTO.getDeactivateDate();

		return TriggerBuilder
				.newTrigger()
				.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
						Scheduler.DEFAULT_GROUP)
				.startAt(startDate)
				.withSchedule(
						CalendarIntervalScheduleBuilder
								.calendarIntervalSchedule()
								.withIntervalInMinutes(
										scheduleDTO.getFrequency())
								.withMisfireHandlingInstructionDoNothing()
								.inTimeZone(
										timeZone.orElse(DEFAULT_TIME_ZONE))
								.preserveHourOfDayAcrossDaylightSavings(true)
								.skipDayIfHourDoesNotExist(
										skipDayIfHourDoesNotExist))
				.endAt(endDate == null ? DEFAULT_END_DATE : endDate);
	}

	/**
	 * Creates a cron weekly trigger with a support to run the job based on user
	 * inputs for days of week.
	 * 
	 * @param scheduleDTO
	 *            - an instance of schedule details.
	 * @return a trigger builder instance.
	 */
	private TriggerBuilder<? extends Trigger> createCronWeeklyTriggerBuilder(
			ScheduleDTO scheduleDTO)
	{
		boolean[] dowList = scheduleDTO.getDowList();
		// Copies the primitive flags into a Boolean array for getDayOfWeekExpression.
		Boolean[] _dowList = new Boolean[dowList.length];
		for (int i = 0; i < _dowList.length; i++)
			_dowList[i] = new Boolean(dowList[i]);
		Date startDate = null;
		Date endDate;
		Optional<TimeZone> timeZone = Optional
				.ofNullable(scheduleDTO.getTimeZone());

		// The placeholders are second, minute, hour and the day-of-week list.
		String cronWeeklyExpression = MessageFormat.format(CRON_WEEKLY,
				scheduleDTO.getTodSecond(), scheduleDTO.getTodMinute(),
				scheduleDTO.getTodHour(),
				ScheduleDTO.getDayOfWeekExpression(_dowList));

		// Base cron trigger wrapped by the custom weekly schedule below.
		CronTrigger trigger = TriggerBuilder
				.newTrigger()
				.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
						Scheduler.DEFAULT_GROUP)
				.withSchedule(
						CronScheduleBuilder
								.cronSchedule(cronWeeklyExpression)
								.withMisfireHandlingInstructionDoNothing()
								.inTimeZone(
										timeZone.orElse(DEFAULT_TIME_ZONE)))
				.build();

		// The cron trigger above only serves as the base for the weekly schedule, which also gets
		// the frequency and both DAOs.
		TriggerBuilder<? extends Trigger> cronWeeklyTrigger = TriggerBuilder
				.newTrigger()
				.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
						Scheduler.DEFAULT_GROUP)
				.withSchedule(
						CronWeeklyTriggerScheduleBuilder.cronWeeklySchedule(
								trigger, scheduleDTO.getFrequency(),
								endeavourTriggerJobDAO, jobDAO)
								.withMisfireHandlingInstructionDoNothing());
		// Set the start date
		startDate = scheduleDTO.getActivateDate();
		// A null activate date starts the schedule immediately.
		if (startDate == null)
		{
			cronWeeklyTrigger.startNow();
		}
		else
		{
			cronWeeklyTrigger.startAt(startDate);
		}
		// Set the end date
		endDate = scheduleDTO.getDeactivateDate();
		// A null deactivate date means the schedule runs until the far future end date.
		if (endDate == null)
		{
			cronWeeklyTrigger.endAt(DEFAULT_END_DATE);
		}
		else
		{
			cronWeeklyTrigger.endAt(endDate);
		}

		return cronWeeklyTrigger;
	}

	/**
	 * Creates a daily trigger builder based on the schedule details.
	 * 
	 * @param scheduleDTO
	 *            an instance of schedule details.
	 * @return an instance of trigger builder.
	 * @throws SchedulerException
	 *             in case of any problems in validating the trigger.
	 */
	private TriggerBuilder<? extends Trigger> createDailyTriggerBuilder(
			ScheduleDTO scheduleDTO) throws SchedulerException
	{

		Date startDate;
		Date endDate;
		Optional<TimeZone> timeZone = Optional.ofNullable(scheduleDTO.getTimeZone());
		startDate = getActivateDate(
				scheduleDTO.getTodSecond() + " " + scheduleDTO.getTodMinute()
						+ " " + scheduleDTO.getTodHour() + " * * ?",
				scheduleDTO.getActivateDate(), timeZone);
		// Set the end date
		endDate = scheduleDTO.getDeactivateDate();
		
		return TriggerBuilder
				.newTrigger()
				.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
						Scheduler.DEFAULT_GROUP)
				.startAt(startDate)
				.withSchedule(
						CalendarIntervalScheduleBuilder
								.calendarIntervalSchedule()
								.withIntervalInDays(scheduleDTO.getFrequency())
								.withMisfireHandlingInstructionDoNothing()
								.inTimeZone(
										timeZone.orElse(DEFAULT_TIME_ZONE))
								.preserveHourOfDayAcrossDaylightSavings(true)
								.skipDayIfHourDoesNotExist(
										skipDayIfHourDoesNotExist))
				.endAt(endDate == null ? DEFAULT_END_DATE : endDate);

	}

	/**
	 * Creates an instance of monthly trigger based on values provided in day of
	 * month field. This uses a cron trigger in case schedule is set to last day
	 * of month, otherwise uses a calendar interval trigger repeating every
	 * given number of months.
	 * 
	 * @param scheduleDTO
	 *            an instance of schedule details.
	 * @return an instance of trigger builder.
	 */
	private TriggerBuilder<? extends Trigger> createMonthlyTriggerBuilder(
			ScheduleDTO scheduleDTO) throws SchedulerException
	{

		// Index 0 is never read, so day flags start at index 1. Only the lowest set day is used,
		// and index 32 means the last day of the month.
		boolean[] domList = scheduleDTO.getDomList();
		int dom = 1;
		for (; dom < domList.length && !domList[dom]; dom++);

		Date startDate;
		Date endDate;
		int runOnLastDayOfMonth = 32;
		Optional<TimeZone> timeZone = Optional.ofNullable(scheduleDTO.getTimeZone());
		// No day flag set after index 0 leaves no day to run on.
		if (dom == domList.length)
		{
			throw new XSBScheduleException(
					messageResource.getMessage(locale, LogMessages.UNSUPPORTED_SCHEDULE_TYPE));
		}
		else if (dom == runOnLastDayOfMonth)
		{
			// L is the last day of the month and 1/frequency means every frequency months starting
			// in January. For example, 0 0 6 with frequency 3 gives "0 0 6 L 1/3 ? *", which fires
			// at 06:00 on the last day of January, April, July and October.
			String cronExpression = scheduleDTO.getTodSecond() + " "
					+ scheduleDTO.getTodMinute() + " "
					+ scheduleDTO.getTodHour() + " L 1/"
					+ scheduleDTO.getFrequency() + " ? *";

			// Set the end date
			endDate = scheduleDTO.getDeactivateDate();

			// Create cron trigger
			return TriggerBuilder
					.newTrigger()
					.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
							Scheduler.DEFAULT_GROUP)
					.startAt(scheduleDTO.getActivateDate() == null ? new Date()
							: scheduleDTO.getActivateDate())
					.withSchedule(
							CronScheduleBuilder
									.cronSchedule(cronExpression)
									.withMisfireHandlingInstructionDoNothing()
									.inTimeZone(timeZone.orElse(DEFAULT_TIME_ZONE)))

					.endAt(endDate == null ? DEFAULT_END_DATE : endDate);
		}
		else
		{
			// Find the first fire time of the schedule.
			startDate = getActivateDate(
					scheduleDTO.getTodSecond() + " " + scheduleDTO.getTodMinute() + " " +  scheduleDTO.getTodHour() + " " + dom + " * ?",
					scheduleDTO.getActivateDate(), timeZone);

			// Set the end date
			endDate = scheduleDTO.getDeactivateDate();

			// For example, dom 15, frequency 2 and tod 0 0 6 first fire on the next 15th at 06:00,
			// then every 2 months from that date.
			return TriggerBuilder
					.newTrigger()
					.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
							Scheduler.DEFAULT_GROUP)
					.startAt(startDate)
					.withSchedule(
							CalendarIntervalScheduleBuilder
									.calendarIntervalSchedule()
									.withIntervalInMonths(
											scheduleDTO.getFrequency())
									.withMisfireHandlingInstructionDoNothing()
									.inTimeZone(
											timeZone.orElse(DEFAULT_TIME_ZONE))
									.preserveHourOfDayAcrossDaylightSavings(true).skipDayIfHourDoesNotExist(skipDayIfHourDoesNotExist))
					.endAt(endDate == null ? DEFAULT_END_DATE : endDate);
		}
	}

	/**
	 * Create an instance of weekly trigger. However, this isn't used currently
	 * and we have used cron weekly trigger to take care of multiple dows
	 * supplied by the user.
	 * 
	 * @param scheduleDTO
	 *            a schedule details.
	 * @return trigger builder instance.
	 */
	private TriggerBuilder<? extends Trigger> createWeeklyTriggerBuilder(
			ScheduleDTO scheduleDTO) throws SchedulerException
	{
		boolean[] dowList = scheduleDTO.getDowList();
		// Unlike the monthly flags, day-of-week flags are read from index 0, and only the first
		// set day is used.
		int dow = 0;
		for (; dow < dowList.length && !dowList[dow]; dow++);

		Date startDate;
		Optional<TimeZone> timeZone = Optional.ofNullable(scheduleDTO.getTimeZone());
		if (dow == dowList.length)
		{
			throw new XSBScheduleException(
					messageResource.getMessage(locale, LogMessages.UNSUPPORTED_SCHEDULE_TYPE));
		}
		else
		{
			startDate = getActivateDate(scheduleDTO.getTodSecond() + " " + scheduleDTO.getTodMinute() + " " +  scheduleDTO.getTodHour() + " ? * " + dow,
					scheduleDTO.getActivateDate(), timeZone);
			return TriggerBuilder
					.newTrigger()
					.withIdentity(String.valueOf(scheduleDTO.getScheduleId()),
							Scheduler.DEFAULT_GROUP)
					.startAt(startDate)
					.withSchedule(
							CalendarIntervalScheduleBuilder
									.calendarIntervalSchedule()
									.withIntervalInWeeks(
											scheduleDTO.getFrequency())
									.withMisfireHandlingInstructionDoNothing()
									.inTimeZone(
											timeZone.orElse(DEFAULT_TIME_ZONE)))
					.endAt(DEFAULT_END_DATE);
		}
	}

	/**
	 * Finds the activation date of the given schedule. This schedules a dummy
	 * cron trigger for the expression, reads its next fire time and removes it
	 * again.
	 * 
	 * @param cronExpression
	 *            - a String containing the trigger execution schedule.
	 * @param startDate
	 *            - the requested start date, or null to start now.
	 * @param timeZone
	 *            - the time zone of the schedule, UTC when absent.
	 * @return the next fire time of the dummy trigger.
	 * @throws SchedulerException
	 */
	private Date getActivateDate(String cronExpression, Date startDate, Optional<TimeZone> timeZone)
			throws SchedulerException
	{
		// The scheduler only computes a trigger's first fire time when the trigger is scheduled,
		// so a dummy trigger is added, its next fire time read and then removed in the finally
		// block. A cron expression that can never fire makes scheduleJob throw, which reaches the
		// callers as XSBScheduleException.
		TriggerKey triggerKey = new TriggerKey(DUMMY_TRIGGER_ID,
				Scheduler.DEFAULT_GROUP);
		JobDetail job = JobBuilder
				.newJob(jobDef)
				.withIdentity(DUMMY_JOB_ID,
						Scheduler.DEFAULT_GROUP).build();

		// In case dummy trigger exists then delete it from memory
		if (scheduler.checkExists(triggerKey))
		{
			scheduler.unscheduleJob(triggerKey);
		}
		TriggerBuilder<? extends Trigger> triggerBuilder = TriggerBuilder
				.newTrigger().withIdentity(triggerKey)
				.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)
						.withMisfireHandlingInstructionDoNothing().inTimeZone(timeZone.orElse(DEFAULT_TIME_ZONE)))
				.endAt(DEFAULT_END_DATE);
		// A null start date makes the first fire time the next match after now.
		if (startDate == null)
		{
			triggerBuilder.startNow();
		}
		else
		{
			triggerBuilder.startAt(startDate);
		}

		Trigger trigger = triggerBuilder.build();

		Date activateDate = null;
		try
		{
			scheduler.scheduleJob(job, trigger);
			activateDate = trigger.getNextFireTime();
		}
		finally
		{
			// Runs even when scheduling fails, so the dummy key is free for the next call.
			scheduler.unscheduleJob(triggerKey);
		}
		return activateDate;
	}
	
  /**
   * Returns up to the given number of upcoming fire times of a trigger.
   *
   * @param schedIdStr the trigger id.
   * @param num the number of fire times to return.
   * @return the upcoming fire times, empty if the trigger doesn't exist.
   * @throws XSBScheduleException on scheduler errors.
   */
  @Override
	public Date[] getNextFireTimes(String schedIdStr, int num)throws XSBScheduleException 
  {
    List<Date> fireTimes = new ArrayList<Date>();
    Date next;
    Trigger trigger;
    try 
    {
  
      trigger = scheduler.getTrigger(new TriggerKey(schedIdStr, "DEFAULT"));
      // A missing trigger gives an empty array. The first time is the scheduler's stored next fire
      // time, not one computed from now.
      if(null != trigger)
      {
        next = trigger.getNextFireTime();      
        
       
        // num counts down the times still wanted, so a num of 0 returns an empty array.
        while(next != null && num != 0)
        {
        
        logger.info("Schedule provider: next: "+next+" num: "+num);
         fireTimes.add(next);
          --num;
          // Stops once the last wanted time is added, so no extra fire time is computed.
          if(num > 0)
            next = trigger.getFireTimeAfter(next);
        }
      }
     
      return fireTimes.toArray(new Date[fireTimes.size()]);
    } 
    catch (SchedulerException e) 
    {
    	throw new XSBScheduleException(e.getMessage(),e);
    }

  }
}
