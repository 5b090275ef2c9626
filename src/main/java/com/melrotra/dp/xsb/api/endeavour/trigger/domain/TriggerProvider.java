/*
 * Turns trigger requests into calls on a ScheduleConfigService, checking create, edit, delete or
 * view permissions before acting. Every service call goes through getScheduleConfigService, which
 * asks the factory for a service and sets the caller's session id on it. Incoming Trigger bodies
 * are converted to ScheduleDTOs by toDTO. Reads wrap stored ScheduleDTOs in Schedule objects and
 * attach the trigger-job record only when a job id is given. After an update, the saved schedule's
 * next fire time is passed down to the jobs linked to it, moving their next run earlier where
 * needed.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.domain;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.schedule.ScheduleTriggerProperty;
import com.melrotra.dp.xsb.api.endeavour.trigger.resource.ResourceOption;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.scheduleprovider.quartz.QuartzPolicyGroupJob;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TriggerProvider {

	private final static Logger logger = LoggerFactory.getLogger(TriggerProvider.class);

	private ScheduleConfigServiceFactory scheduleConfigServiceFactory;

	private EndeavourTriggerJobDAO endeavourTriggerJobDAO;

	private EndeavourJobDAO endeavourJobDAO;

	private SecurityHelper securityHelper;

	/**
	 * Filter keys read by createScheduleSearchCriteria; each one supplies at most one value to the
	 * search criteria.
	 */
	private static final String TYPE_PARAM = "scheduletype";
	private static final String CATEGORY_PARAM = "category";
	private static final String SYSOBJ_PARAM = "sysObj";
	private static final String NAME_PARAM = "name";

	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	@Autowired
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	public EndeavourJobDAO getEndeavourJobDAO() {
		return endeavourJobDAO;
	}

	@Autowired
	public void setEndeavourJobDAO(EndeavourJobDAO endeavourJobDAO) {
		this.endeavourJobDAO = endeavourJobDAO;
	}

	public EndeavourTriggerJobDAO getEndeavourTriggerJobDAO() {
		return endeavourTriggerJobDAO;
	}

	@Autowired
	public void setEndeavourTriggerJobDAO(EndeavourTriggerJobDAO endeavourTriggerJobDAO) {
		this.endeavourTriggerJobDAO = endeavourTriggerJobDAO;
	}

	public ScheduleConfigServiceFactory getScheduleConfigServiceFactory() {
		return scheduleConfigServiceFactory;
	}

	@Autowired
	public void setScheduleConfigServiceFactory(ScheduleConfigServiceFactory scheduleConfigServiceFactory) {
		this.scheduleConfigServiceFactory = scheduleConfigServiceFactory;
	}

	/*
	 * Update the next run time for all jobs associated with this trigger
	 */
	public void updateJobNextFireTimeForTrigger(ScheduleConfigService scheduleService, Long triggerId) {
		// When called from the private update, this reads from the same service instance that just
		// saved the schedule. A null fire time leaves every linked job untouched.
		Date nextFireTime = scheduleService.ListScheduleNextFireTime(triggerId);

        /**
         * Update all jobs that are associated with this trigger.
         **/
        if (nextFireTime != null) {
            Long nextFireTimeInMillis = (nextFireTime != null) ? nextFireTime.getTime() : Long.MAX_VALUE;

            // The trigger-job DAO links triggers to jobs by string ids, so each job id is parsed
            // back to a long to read and update the job.
            List<String> jobIds = endeavourTriggerJobDAO.getJobsForTrigger(triggerId.toString());

            for (String jobId : jobIds) {
                EndeavourJobDTO j = endeavourJobDAO.read(Long.parseLong(jobId));
                // Only jobs due later than the trigger's next fire time are moved. For example, a
                // job due at 5000 ms with a fire time of 3000 ms is set to 3000, while a job due
                // at 2000 ms keeps its value.
                if (j.getNextRun() > nextFireTime.getTime()) {
                    logger.info(String.format("Update firetime (jobId=%s, timemsec=%s)", jobId, nextFireTimeInMillis));
                    // The update carries a new DTO with only the next run set, not the job that
                    // was just read.
                    EndeavourJobDTO job = new EndeavourJobDTO();
                    job.updateNextRun(nextFireTimeInMillis);
                    endeavourJobDAO.update(Long.parseLong(jobId), job);
                }
            }
        }
	}


	public String getSessionId() {
		return securityHelper.getSessionId();
	}

	public void delete(Long triggerId) {
		// The permission check runs before the service call, so the delete is reached only after
		// trigger.delete is checked for this id.
		rbac.assertPermission(triggerId.toString(), "trigger.delete");
		logger.info(String.format("Delete trigger (id=%s)", triggerId));
		getScheduleConfigService().deleteById(triggerId);
	}

	public void add(Trigger trigger) {
		// A new trigger has no id yet, so creation is checked against a fixed resource string
		// rather than a trigger id.
		authorizationLib.assertPermission("trigger:0", "trigger.create");
		logger.info(String.format("Add trigger (name=%s)", trigger.getName()));
		add(toDTO(trigger));
	}

	public void add(ScheduleDTO scheduleDTO) {
		// Saves an already converted DTO. The create permission check lives in the Trigger
		// overload above.
		getScheduleConfigService().add(scheduleDTO);
	}

	public void update(Trigger trigger, Long triggerId) {
		rbac.assertPermission(triggerId.toString(), "trigger.edit");
		logger.info(String.format("Update trigger (id=%s)", triggerId));
		// toDTO runs outside the try, so its conversion errors pass out unchanged rather than
		// through the wrapping below.
		ScheduleDTO scheduleDTO = toDTO(trigger);
		try {
			// The stored schedule supplies id, UUID, category and sysObj, so a request body cannot
			// change them. The copied schedule id also keys the next-fire-time pass in the private
			// update.
			ScheduleDTO s = getScheduleConfigService().getById(triggerId);
			scheduleDTO.setScheduleId(s.getId());
			scheduleDTO.setUUID(s.getUUID());
			scheduleDTO.setCategory(s.getCategory());
			scheduleDTO.setSysObj(s.getSysObj());
			if (scheduleDTO.getName() == null) {
				// If the trigger name isn't changed, it might not be in the trigger object,
				// so use the existing trigger name if scheduleDTO.getName() returned null.
				scheduleDTO.setName(s.getName());
			}
			update(scheduleDTO);
		} catch (XSBException e) {
			throw e;
		} catch (Exception e) {
			throw new XSBException(e.getMessage(), e);
		}
	}

	public void hold(Long scheduleId) {
		// Hold and release both require trigger.edit, the same permission that update requires.
		rbac.assertPermission(scheduleId.toString(), "trigger.edit");
		logger.info(String.format("Hold trigger (id=%s)", scheduleId));
		getScheduleConfigService().hold(scheduleId);
	}

	public void release(Long scheduleId) {
		rbac.assertPermission(scheduleId.toString(), "trigger.edit");
		logger.info(String.format("release trigger (id=%s)", scheduleId));
		getScheduleConfigService().release(scheduleId);
	}

	public Schedule read(String name, String jobId) {

		logger.info(String.format("Read schedule (name=%s, id=%s)", name, jobId));
		Schedule retVal = new Schedule();

		// Lookup by name is what the controller uses right after an add, when only the new
		// schedule's name is known.
		ScheduleDTO dto = getScheduleConfigService().get(name);
		retVal.setType(Trigger.TriggerType.Schedule);
		retVal.setSchedule(dto);
		// The trigger-job record is only looked up when jobId is non-null; see getTrigger.
		retVal.setTrigger(getTrigger(dto, jobId));

		return retVal;
	}

	public Schedule read(Long id, String jobId) {

		logger.info(String.format("Read schedule (id=%s, jobid=%s)", id, jobId));
		Schedule retVal = new Schedule();

		ScheduleDTO dto = getScheduleConfigService().getById(id);
		retVal.setType(Trigger.TriggerType.Schedule);
		retVal.setSchedule(dto);
		retVal.setTrigger(getTrigger(dto, jobId));

		return retVal;
	}

	/**
	 * Return the matched triggers as a SchedulePage
	 */
	public SchedulePage read(ResourceOption option, String jobId) {
		logger.info(String.format("Read schedules (jobid=%s)", jobId));
		List<Schedule> schedules = new ArrayList<>();
		// The search applies filters, sorting and paging. Permission filtering happens afterwards,
		// row by row.
		List<ScheduleDTO> schedDTOs = search(option);
		SchedulePage retVal = new SchedulePage();

		Integer total = 0;
		Integer page = 0;

		for (ScheduleDTO dto : schedDTOs) {
			// Rows without trigger.view are dropped from the page, but the total still comes from
			// the search rows.
			if (rbac.hasPermission(dto.getId().toString(), "trigger.view")) {
				Schedule sched = new Schedule();
				sched.setSchedule(dto);
				sched.setTrigger(getTrigger(dto, jobId));
				sched.setType(Trigger.TriggerType.Schedule);
				// Total and page are overwritten on each permitted row, so they end up taken from
				// the last one. For example, if only the first two of three rows pass, the second
				// row's values are used. If no row passes, both stay 0.
				total = dto.getTotal();
				page = dto.getPage();
				schedules.add(sched);
			}
		}

		retVal.setPage(page);
		retVal.setTotal(total);
		retVal.setCurrentPage(schedules);
		return retVal;
	}

	@Autowired
	AuthorizationLib authorizationLib;

	/**
	 * Convert a trigger to a scheduleDTO
	 */
	public static ScheduleDTO toDTO(Trigger trigger) {

		ScheduleDTO scheduleDTO = new ScheduleDTO();
		scheduleDTO.setName(trigger.getName());
		scheduleDTO.setSubpolicyName(trigger.getSubpolicyName());
		scheduleDTO.setCategory(trigger.getCategory());
		scheduleDTO.setFlags(QuartzPolicyGroupJob.TRIGGER_MONGO_FLAGS);
		scheduleDTO.setSysObj(trigger.getSysObj());

		ObjectMapper mapper = new ObjectMapper();
		ScheduleTriggerProperty properties = null;
		try {
			// Writing the untyped properties to JSON and reading them back turns whatever the body
			// held, such as a map, into a ScheduleTriggerProperty. Any failure here becomes an
			// XSBException.
			properties = mapper.readValue(mapper.writeValueAsString(trigger.getProperties()), new TypeReference<ScheduleTriggerProperty>() {});
		} catch (Exception e) {
			throw new XSBException(e.getMessage(), e);
		}
		/*
		 * Trigger properties
		 */
		scheduleDTO.setScheduleType(ScheduleDTO.ScheduleType.valueOf(properties.getType()));
		scheduleDTO.setTimezone(properties.getTimezone());
		scheduleDTO.setActivateDate(new Date(properties.getActivateDate()));

		/*
		 * Extract the time of day parts.
		 */
		final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone("UTC");
		// Time of day comes from the activate date seen in the schedule's time zone, or in UTC
		// when none is given. For example, an activate date of 3600000 ms with no time zone gives
		// 01:00:00.
		Calendar calendar = Calendar.getInstance(Optional.ofNullable(properties.getTimezone()).orElse(DEFAULT_TIME_ZONE));
		calendar.setTimeInMillis(properties.getActivateDate());
		scheduleDTO.setTodHour(calendar.get(Calendar.HOUR_OF_DAY));
		scheduleDTO.setTodMinute(calendar.get(Calendar.MINUTE));
		scheduleDTO.setTodSecond(calendar.get(Calendar.SECOND));

		// A missing deactivate date leaves the DTO's deactivate date unset.
		if (properties.getDeactivateDate() != null) {
			scheduleDTO.setDeactivateDate(new Date(properties.getDeactivateDate()));
		}

		// The type was resolved with valueOf just above, so an unknown name has already failed
		// with IllegalArgumentException. Frequency is copied for every type except ONCE. WEEKLY
		// also takes the day-of-week list and MONTHLY the day-of-month list.
		switch (scheduleDTO.getScheduleType()) {
		case ONCE:
			break;
		case SUBHOURLY:
			scheduleDTO.setFrequency(properties.getFrequency());
			break;
		case HOURLY:
			scheduleDTO.setFrequency(properties.getFrequency());
			break;
		case DAILY:
			scheduleDTO.setFrequency(properties.getFrequency());
			break;
		case WEEKLY:
			scheduleDTO.setFrequency(properties.getFrequency());
			scheduleDTO.setDowList(properties.getDowList());
			break;
		case YEARLY:
			scheduleDTO.setFrequency(properties.getFrequency());
			break;
		case MONTHLY:
			scheduleDTO.setFrequency(properties.getFrequency());
			scheduleDTO.setDomList(properties.getDomList());
			break;
		default:
			throw new IllegalArgumentException();
		}

		return scheduleDTO;
	}

	/**
	 * Call scheduleConfigService to save the schedule and adjust the next fire
	 * time for any associated jobs.
	 */
	private void update(ScheduleDTO scheduleDTO) {
		ScheduleConfigService service = getScheduleConfigService();
		// Saving comes first, so the next fire time is computed from the new schedule. The
		// schedule id must already be set, which the public update does from the stored record.
		service.update(scheduleDTO);
		updateJobNextFireTimeForTrigger(service, scheduleDTO.getScheduleId());
	}

	@Autowired
	TriggerRbac rbac;

	private List<ScheduleDTO> search(ResourceOption option) {
		ScheduleSearchCriteria criteria = createScheduleSearchCriteria(option);
		ScheduleConfigService service = getScheduleConfigService();
		return service.search(criteria);
	}

	/**
	 * Returns null for a null job id and also when the DAO read throws. A missing link therefore
	 * yields a schedule without trigger info instead of an error.
	 */
	private EndeavourTriggerJobDTO getTrigger(ScheduleDTO dto, String jobId) {
		EndeavourTriggerJobDTO retVal = null;

		if (null == jobId) {
			return null;
		}

		try {
			retVal = endeavourTriggerJobDAO.read(Long.toString(dto.getId()), jobId);
		} catch (Exception e) {
			return null;
		}

		return retVal;
	}

	private ScheduleConfigService getScheduleConfigService() {
		// A service is fetched from the factory on every call and the current session id is set on
		// it, so this class holds no service between calls.
		ScheduleConfigService retVal = scheduleConfigServiceFactory.getService();
		retVal.setSessionIdentifier(securityHelper.getSessionId());
		return retVal;
	}

	/**
	 * resource option to search criteria
	 *
	 * @param option
	 *            resource option
	 * @return search criteria
	 */
	private ScheduleSearchCriteria createScheduleSearchCriteria(ResourceOption option) {
		ScheduleSearchCriteria retVal = new ScheduleSearchCriteria();

		// names, used to filter out a subset of schedules
		if (option.getFilterValue(NAME_PARAM) != null) {
			// Each filter adds a single-value list. Name and type values are passed as given.
			List<String> names = new ArrayList<>();
			names.add(option.getFilterValue(NAME_PARAM));
			retVal.setNames(names);
		}

		// schedule types
		if (option.getFilterValue(TYPE_PARAM) != null) {
			List<String> types = new ArrayList<>();
			types.add(option.getFilterValue(TYPE_PARAM));
			retVal.setTypes(types);
		}

		// categories
		if (option.getFilterValue(CATEGORY_PARAM) != null) {
			List<String> categories = new ArrayList<>();
			// Category and sysObj values are upper-cased, so a category filter of schedule matches
			// SCHEDULE.
			categories.add(option.getFilterValue(CATEGORY_PARAM).toUpperCase());
			retVal.setCategories(categories);
		}

		// system objects
		if (option.getFilterValue(SYSOBJ_PARAM) != null) {
			List<String> sysObjs = new ArrayList<>();
			sysObjs.add(option.getFilterValue(SYSOBJ_PARAM).toUpperCase());
			retVal.setSysObjs(sysObjs);
		}

		// sorting
		Sorters sorters = option.getSorters();
		if (sorters != null) {
			List<SortCriteria> sortCriteria = new ArrayList<>();
			for (Sorter s : sorters.getSorters()) {
				// Sort properties that translateFieldName maps to null are skipped. If every one
				// is skipped, an empty sort list is still set.
				String name = ResourceOption.translateFieldName(s.getProperty());
				if (name != null) {
					// checkIfAsc picks ascending; otherwise the order is descending.
					SortCriteria js = new SortCriteria(name,
							s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING : SortCriteria.SortOrderType.DESCENDING);
					sortCriteria.add(js);
				}
			}
			retVal.setSortCriteria(sortCriteria);
		}

		// Paging uses the option's counts, which the controller derives from request parameters.
		// The data count becomes the request size and the skip count becomes the start index.
		retVal.setRequestCount(option.getDataCount());
		retVal.setStartIndex(option.getSkipCount());
		return retVal;
	}

}
