/*
 * Builds lists of scheduled fire times for the jobs the caller may read. It asks the schedule
 * service about each trigger attached to a job and wraps every time with job, policy and trigger
 * details plus per-entry links. The filter-string entry point picks one of three paths: one job's
 * next times, every time inside a datetime range with per-job and per-trigger caps, or each job's
 * single next time. Each path writes the earliest time it finds back to the job record as its next
 * run. processFireTimes then sorts and slices the list, and createLinks adds paging links.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.firetime.controller.FiretimeController;
import com.melrotra.dp.xsb.api.endeavour.job.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class FiretimesResourceAssembler 
{
	private static final Logger logger = LoggerFactory.getLogger(FiretimesResourceAssembler.class);
	@Autowired
	private EndeavourPolicyDAO policyDAO;
	@Autowired
	private EndeavourJobDAO jobDAO;
	@Autowired
	private EndeavourTriggerJobDAO triggerDAO;
	@Autowired
	private Authorize authorize;	
	/**
	 * Stays null until init runs; while null, each fire time's links are built through the
	 * buildLinks overload that takes no base href.
	 */
	private String baseHref = null;

	/**
	 * Must run before the toResource methods for per-entry links to include the base href.
	 */
	public void init() {
		baseHref = FiretimeUtility.getBaseHref();
	}
	
	 /**
	  * Orders by epoch millis, earliest first; used both for the per-job and per-trigger caps and
	  * for an ascending datetime sort.
	  */
	 public class DateTimeComparatorASC implements Comparator<FiretimeResource> {

	        @Override
	        public int compare(FiretimeResource j1, FiretimeResource j2) {
	        	return j1.getDatetime().compareTo(j2.getDatetime());
	        }
	 }
	 /**
	  * Swapping the operands of the ascending comparison gives latest first.
	  */
	 public class DateTimeComparatorDES implements Comparator<FiretimeResource> {

	        @Override
	        public int compare(FiretimeResource j1, FiretimeResource j2) {
	        	return j2.getDatetime().compareTo(j1.getDatetime());
	        }
	 }
	 /**
	  * Job ids are set from Long.toString, so this compares text, not numbers: "10" sorts before
	  * "9".
	  */
	 public class JobIdComparatorASC implements Comparator<FiretimeResource> {

	        @Override
	        public int compare(FiretimeResource j1, FiretimeResource j2) {
	        	return ((FiretimeJobInfo) j1.getJob()).getId().compareTo(((FiretimeJobInfo) j2.getJob()).getId());
	        }
	 }
	 public class JobIdComparatorDES implements Comparator<FiretimeResource> {

	        @Override
	        public int compare(FiretimeResource j1, FiretimeResource j2) {
	        	return ((FiretimeJobInfo) j2.getJob()).getId().compareTo(((FiretimeJobInfo) j1.getJob()).getId());
	        }
	 }
   	
	/**
	 * Only three filter forms are read: datetime >=, datetime <= and jobId =; any other property
	 * or operator is ignored. A later filter on the same key overwrites an earlier one. Example:
	 * datetime >= 1000 and datetime <= 5000 with no jobId selects the range path.
	 */
	public FiretimesResource toResource(ScheduleConfigService scheduleService, final String sort, String filterString, int start, int size, int numPerJob, int numPerTrigger)
	{
		Long startTimeInMillis = null;
		Long endTimeInMillis = null;
		String jobId = null;
		FiretimesResource resource = null;

		if(filterString != null) {
			FilterWithOp [] filters = FilterWithOp.deSerialize(filterString);
			for (FilterWithOp filter : filters) {
				if (filter.getProperty().equals("datetime") && filter.getOp().equals(">=")) {
					startTimeInMillis = Long.valueOf(filter.getValue());
				} else if (filter.getProperty().equals("datetime") && filter.getOp().equals("<=")) {
					endTimeInMillis = Long.valueOf(filter.getValue());
				} else if (filter.getProperty().equals("jobId") && filter.getOp().equals("=")) {
					jobId = filter.getValue();
				}
			}        
		}
		if (jobId != null) {
			// A jobId filter wins even when both range bounds are also present.
			resource =  toResource(scheduleService, jobId);
		} else if (startTimeInMillis != null && endTimeInMillis != null){
			resource =  toResource(scheduleService, startTimeInMillis, endTimeInMillis, sort, start, size, numPerJob, numPerTrigger);
		} else {
			// Used when there is no filter, or when only one range bound was given.
			resource =  toResource(scheduleService, sort, start, size);	
		}
		
		// Replaces the self-only links set inside each path. The current page count passed here is
		// the size after slicing.
		resource.setLinks(createLinks(size, start, resource.getFiretimes().size(), sort, filterString, numPerJob, numPerTrigger)); 
		if (size >= 1) {
			// Page numbers are 1-based and use integer division: start 40, size 20 gives 40/20+1 =
			// 3, and start 45 also gives 3. With size below 1 no page is set.
			resource.setPage(start/size + 1);
		}
		return resource;
	}

	/**
	 * Collects every fire time between the two bounds for each readable job, capping entries per
	 * trigger and then per job. The two caches live for this call only and are shared across jobs,
	 * so a trigger attached to several jobs is looked up once.
	 */
	public FiretimesResource toResource(ScheduleConfigService scheduleService, Long startTimeInMillis, Long endTimeInMillis, final String sort, int start, int size, int numPerJob, int numPerTrigger)
	{
		FiretimesResource resource = new FiretimesResource();
		List<FiretimeResource> list = new ArrayList<FiretimeResource>();
		List<FiretimeResource> jobList = new ArrayList<FiretimeResource>();
		List<EndeavourJobDTO> jobs = authorize.byJobs(jobDAO.listAll(), Permission.READ);
		if (jobs != null) {
			// Keyed by trigger id; holds the dates already fetched for this range.
			Map<Long, List<Date>> localDatesCache = new HashMap<Long, List<Date>>(); // For improving performance 
			Map<Long, FiretimeTriggerInfo> firetimeTriggerInfoLocalCache = new HashMap<Long, FiretimeTriggerInfo>(); // For improving performance 
			for (EndeavourJobDTO job : jobs) {	
				// jobList is reused for each job; entries already copied into list by addAll are
				// not removed by this clear.
				jobList.clear();
				Long earliestFireTime = getFiretimeForJob(scheduleService,  
						createFiretimeJobInfo(createFiretimePolicyInfo(job),job),
						startTimeInMillis, endTimeInMillis,
						jobList,
						numPerTrigger,
						localDatesCache,
						firetimeTriggerInfoLocalCache);
				
				// Long.MAX_VALUE means no trigger of this job had a time in the range, so its next
				// run is left unchanged.
				if (earliestFireTime < Long.MAX_VALUE){
					job.updateNextRun(earliestFireTime);
					jobDAO.update(job.getId(), job);
				}
					
				// A cap of 0 or less means no cap. With numPerJob 2 and 5 entries, the list is
				// sorted ascending and the 2 earliest are kept. At or below the cap, the entries
				// are kept in their existing order.
				if (numPerJob >= 1 
					&& numPerJob < jobList.size() ) {
					Collections.sort(jobList,  new DateTimeComparatorASC() );
					list.addAll(jobList.subList(0, numPerJob));
				} else {
					list.addAll(jobList);
				}
				
			}
		} 
		// Sorting and paging apply to the merged entries of all jobs.
		resource.setFiretimes( processFireTimes(list, sort, start, size));
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(WebMvcLinkBuilder.linkTo( FiretimeController.class ).withSelfRel());
		resource.setLinks(links);
				
		return resource;		
	}
	
	/**
	 * Produces at most one entry per readable job: the earliest next fire time across that job's
	 * triggers.
	 */
	public FiretimesResource toResource(ScheduleConfigService scheduleService,  final String sort, int start, int size)
	{
		FiretimesResource resource = new FiretimesResource();
		List<FiretimeResource> list = new ArrayList<FiretimeResource>();
		Long currentTime =  new Date().getTime();
		int num = 0;
		List<EndeavourJobDTO> jobs = authorize.byJobs(jobDAO.listAll(), Permission.READ);
		if(jobs!= null) {
			for (EndeavourJobDTO job : jobs ) {				
				FiretimeResource ft = getNextFiretimeForJob(scheduleService, job);
				// Jobs with no triggers or no next time are skipped, and their records are not
				// updated.
				if(null == ft) continue;
				Long nextFireTime = ft.getDatetime();				
				list.add(ft);

				//Update next run time in jobs table for the job
				job.updateNextRun(nextFireTime);
				jobDAO.update(job.getId(), job);
			}
		}
		resource.setFiretimes( processFireTimes(list, sort, start, size));
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(WebMvcLinkBuilder.linkTo( FiretimeController.class ).withSelfRel());
		resource.setLinks(links);

		return resource;		
	}
	
	/**
	 * Returns one entry per trigger of the job, each with that trigger's next time. This list is
	 * not passed through processFireTimes, so sort, start and size only affect the page number and
	 * links. A non-numeric jobId makes Long.valueOf throw NumberFormatException.
	 */
	public FiretimesResource toResource(ScheduleConfigService scheduleService,  String jobId) {
		FiretimesResource resource = new FiretimesResource();
		List<FiretimeResource> list = new ArrayList<FiretimeResource>();
		Long currentTime =  new Date().getTime();
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(WebMvcLinkBuilder.linkTo( FiretimeController.class ).withSelfRel());
		resource.setLinks(links);
		EndeavourJobDTO job = jobDAO.read(Long.valueOf(jobId));		
		// Without read permission, the method returns with no fire times set and the job record is
		// left unchanged.
		if (false == authorize.byJob(job, Permission.READ)) {
			resource.setLinks(list);
			return resource;
		}
		// Next-time lookups run twice per trigger: once to find the earliest for the job record
		// and once to build the returned list.
		FiretimeResource nextfiretimeResource = getNextFiretimeForJob(scheduleService, job);
		List<FiretimeResource> nextFiretimeResourceList = getNextFiretimesForJob(scheduleService, job);

		Long nextFireTime = Long.valueOf(0L);
		if (nextfiretimeResource != null) {
			nextFireTime = nextfiretimeResource.getDatetime();
			//Update next run time in jobs table for the job
			job.updateNextRun(nextFireTime);
			jobDAO.update(Long.parseLong(jobId), job);
		}
		
		resource.setFiretimes(nextFiretimeResourceList);
		return resource;
	}

	/**
	 * Only a strictly earlier time replaces the current best, so ties keep the first trigger
	 * found. For times 10:00, 09:00 and 09:00, the second trigger's entry is returned. The result
	 * is null when no trigger has a next time.
	 */
	private FiretimeResource getNextFiretimeForJob(ScheduleConfigService scheduleService, EndeavourJobDTO job) {
		FiretimeResource resource = null;
		Date nextFireTime = null;
		
		List<String> triggerIds = triggerDAO.getTriggersForJob(Long.toString(job.getId()));		
		for (String triggerId : triggerIds) {			
			final ScheduleDTO scheduleDTO = scheduleService.getById(Long.valueOf(triggerId));
			final Date next = getNextFiretimeForTrigger(scheduleService,job,scheduleDTO);
			if(null == next)
				continue;
			if(nextFireTime == null || nextFireTime.after(next)){
				nextFireTime = next;
				resource = toFiretimeResource(nextFireTime, job, scheduleDTO);
			}
		}
		return resource;
	}
	
	/**
	 * Entries follow the order of the trigger ids returned by triggerDAO; triggers without a next
	 * time are left out.
	 */
	private List<FiretimeResource> getNextFiretimesForJob(ScheduleConfigService scheduleService, EndeavourJobDTO job) {
		List<FiretimeResource> firetimeResourceList = new ArrayList<>();
		List<String> triggerIds = triggerDAO.getTriggersForJob(Long.toString(job.getId()));
		for (String triggerId : triggerIds) {			
			final ScheduleDTO scheduleDTO = scheduleService.getById(Long.valueOf(triggerId));
			final Date next = getNextFiretimeForTrigger(scheduleService,job,scheduleDTO);
			if(null == next)
				continue;
			FiretimeResource firetimeResource = toFiretimeResource(next, job, scheduleDTO);
			firetimeResourceList.add(firetimeResource);
		}
		return firetimeResourceList;
	}
	
	/**
	 * Appends this job's entries to dst and returns the smallest time seen. It returns
	 * Long.MAX_VALUE when the job has no triggers or none has a date in the range.
	 */
	private Long getFiretimeForJob(ScheduleConfigService scheduleService,  
									FiretimeJobInfo firetimeJobInfo, Long startTimeInMillis, Long endTimeInMillis,
									List<FiretimeResource> dst,
									int numPerTrigger,
									Map<Long, List<Date>> localDatesCache, 
									Map<Long, FiretimeTriggerInfo> localTriggerInfoCache) {
		List<String> triggerIds = triggerDAO.getTriggersForJob(firetimeJobInfo.getId());
		Long earliestFireTime = Long.MAX_VALUE;
		for (String triggerId : triggerIds) {
			Long triggerLong = Long.valueOf(triggerId);
			FiretimeTriggerInfo firetimeTriggerInfo;
			// Trigger info is cached per request, so schedule lookups by id happen once per
			// trigger even across jobs.
			if (localTriggerInfoCache.containsKey(triggerLong) == true ) {
				firetimeTriggerInfo = localTriggerInfoCache.get(triggerLong);			
			} else {
				firetimeTriggerInfo = createFiretimeTriggerInfo(scheduleService.getById(triggerLong));
				localTriggerInfoCache.put(triggerLong, firetimeTriggerInfo);
			}
			Long nextFireTime = getFiretimeForTrigger(scheduleService, firetimeJobInfo, firetimeTriggerInfo, startTimeInMillis, endTimeInMillis, dst, numPerTrigger, localDatesCache);
			if (earliestFireTime > nextFireTime)
				earliestFireTime = nextFireTime;
		}
		return earliestFireTime;
	}
	
	/**
	 * A null result means the trigger has no upcoming time, and the callers skip that trigger.
	 */
	private Date getNextFiretimeForTrigger(ScheduleConfigService scheduleService, EndeavourJobDTO job, ScheduleDTO scheduleDTO) {
		Long triggerId = scheduleDTO.getScheduleId(); 
		return scheduleService.ListScheduleNextFireTime(triggerId);	
	}

	/**
	 * The date list is cached per trigger and reused for other jobs that share it. The resources
	 * themselves are rebuilt each time with the current job's info.
	 */
	private Long getFiretimeForTrigger(ScheduleConfigService scheduleService,  FiretimeJobInfo firetimeJobInfo, FiretimeTriggerInfo firetimeTriggerInfo, Long startTimeInMillis, Long endTimeInMillis,
				List<FiretimeResource> dst,
				int numPerTrigger,
				Map<Long, List<Date>> datesLocalCache) {
		
		Long triggerId = firetimeTriggerInfo.getId();
		int i = 0; 
		int dateListSize = 0;
		List<FiretimeResource> triggerList = new ArrayList<FiretimeResource>();
		List<Date> dates;
		if(datesLocalCache.containsKey(triggerId) == true){
			dates = datesLocalCache.get(triggerId) ;
		} else {
			// Both bounds are unboxed here; the range path is only chosen when the filter set both
			// of them.
			dates = scheduleService.listScheduleFireTime(triggerId, new Date(startTimeInMillis), new Date(endTimeInMillis)) ; 
			datesLocalCache.put(triggerId, dates);
		} 
		
		// If dates is empty this stays Long.MAX_VALUE, which callers treat as no time found.
		Long earliestFireTime = Long.MAX_VALUE;
		for (dateListSize = dates.size(); i < dateListSize; i ++) {
			Date date = dates.get(i);
			triggerList.add(toFiretimeResource(date, firetimeJobInfo, firetimeTriggerInfo));
			if (earliestFireTime > date.getTime())
				earliestFireTime = date.getTime();
			
		}
		// Same rule as the per-job cap: with numPerTrigger 3 and 10 dates, the 3 earliest are
		// kept. The per-job cap then applies to the combined entries.
		if (numPerTrigger >= 1 && triggerList.size() > numPerTrigger) {
			Collections.sort(triggerList, new DateTimeComparatorASC());
			dst.addAll(triggerList.subList(0, numPerTrigger));
		} else {
			dst.addAll(triggerList);
		}
		return earliestFireTime;
	}

	/**
	 * Built from the job's own fields without reading the policy record, so type and subtype are
	 * null.
	 */
	private static FiretimePolicyInfo createFiretimePolicyInfo(EndeavourJobDTO job){
		FiretimePolicyInfo policyInfo = new FiretimePolicyInfo();
		policyInfo.setId(job.getPolicyId());
		policyInfo.setName(job.getPolicyName());
		policyInfo.setSubType(null);
		policyInfo.setType(null);
		policyInfo.setServiceId(job.getServiceId());
		
		return policyInfo;
	}
	
	private static FiretimeJobInfo createFiretimeJobInfo(FiretimePolicyInfo policyInfo, EndeavourJobDTO job) {
		FiretimeJobInfo jobInfo = new FiretimeJobInfo();
		jobInfo.setId( Long.toString(job.getId().longValue()));
		jobInfo.setName(job.getName());
		jobInfo.setPolicy(policyInfo);
		
		return jobInfo;
	}

	private static FiretimeTriggerInfo createFiretimeTriggerInfo(ScheduleDTO scheduleDTO) {
		FiretimeTriggerInfo triggerInfo = new FiretimeTriggerInfo();
		triggerInfo.setId(scheduleDTO.getScheduleId());
		triggerInfo.setName(scheduleDTO.getName());
		triggerInfo.setType(scheduleDTO.getType());
		
		return triggerInfo;
	}
	
	/**
	 * Used by the range path with prebuilt job and trigger info. Round-tripping through Calendar
	 * yields the same millis as date.getTime().
	 */
	private FiretimeResource toFiretimeResource(Date date, FiretimeJobInfo jobInfo, FiretimeTriggerInfo triggerInfo) {		
		FiretimeResource firetime = new FiretimeResource();
		Long triggerId = triggerInfo.getId();
		
		firetime.setJob(jobInfo);
		firetime.setTrigger(triggerInfo);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		firetime.setDatetime(calendar.getTimeInMillis());
		
		String jobId = jobInfo.getId();
		final FiretimeResourceLinks links = new FiretimeResourceLinks();
		if ( null == baseHref) {
			links.buildLinks(jobId, Long.toString(triggerId), Long.toString(firetime.getDatetime()));
		} else {
			links.buildLinks(jobId, Long.toString(triggerId), Long.toString(firetime.getDatetime()), baseHref);
		}
		final FiretimeResourceLinks fireTImeLinks = links;

		firetime.setLinks(fireTImeLinks);
		return firetime;
	}
	/**
	 * Reads the policy record once per entry built, so each fire time costs one policyDAO read.
	 */
	private FiretimeResource toFiretimeResource(Date date, EndeavourJobDTO job, ScheduleDTO scheduleDTO) {		
		EndeavourPolicyDTO policyDTO = policyDAO.read(Long.valueOf(job.getPolicyId()));
		return toFiretimeResource(date, job, scheduleDTO, policyDTO);
	}
	
	private FiretimeResource toFiretimeResource(Date date, EndeavourJobDTO job, ScheduleDTO scheduleDTO, 
				EndeavourPolicyDTO policyDTO) {
		
		FiretimeResource firetime = new FiretimeResource();
		Long triggerId = scheduleDTO.getScheduleId();

		FiretimePolicyInfo policyInfo = new FiretimePolicyInfo();
		// When the policy record is missing, the job's policy fields are used, as in
		// createFiretimePolicyInfo.
		if(null == policyDTO) {
			policyInfo.setId(job.getPolicyId());
			policyInfo.setName(job.getPolicyName());
			policyInfo.setSubType(null);
			policyInfo.setType(null);
			policyInfo.setServiceId(job.getServiceId());
		} else {
			policyInfo.setId(Long.toString(policyDTO.getId()));
			policyInfo.setName(policyDTO.getName());
			policyInfo.setSubType(policyDTO.getSubType());
			policyInfo.setType(policyDTO.getType());
			policyInfo.setServiceId(policyDTO.getServiceId());
		}
		
		FiretimeJobInfo jobInfo = new FiretimeJobInfo();
		jobInfo.setId( Long.toString(job.getId().longValue()));
		jobInfo.setName(job.getName());
		jobInfo.setPolicy(policyInfo);
		
		FiretimeTriggerInfo triggerInfo = new FiretimeTriggerInfo();
		triggerInfo.setId(triggerId);
		triggerInfo.setName(scheduleDTO.getName());
		triggerInfo.setSubpolicyName(scheduleDTO.getSubpolicyName());
		triggerInfo.setType(scheduleDTO.getType());
		
		firetime.setJob(jobInfo);
		firetime.setTrigger(triggerInfo);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		firetime.setDatetime(calendar.getTimeInMillis());
		
		final FiretimeResourceLinks links = new FiretimeResourceLinks();
		if ( null == baseHref) {
			links.buildLinks(Long.toString(job.getId().longValue()), Long.toString(triggerId), Long.toString(firetime.getDatetime()));
		} else {
			links.buildLinks(Long.toString(job.getId().longValue()), Long.toString(triggerId), Long.toString(firetime.getDatetime()), baseHref);			
		}
		final FiretimeResourceLinks fireTImeLinks = links;

		firetime.setLinks(fireTImeLinks);
		return firetime;
	}
	
	
	/**
	 * Drops null entries, applies at most one sort key, then slices [offset, offset+length). The
	 * result is a subList view of a fresh list.
	 */
	private List<FiretimeResource> processFireTimes(List<FiretimeResource> inputTimes, String sort,  final int offset, final int length) {
		List<FiretimeResource> fList = new ArrayList<FiretimeResource>();

		for(FiretimeResource t: inputTimes) {
			if (t != null)
				fList.add(t);
		}
		//sort
		Boolean sortFireTime = false;
		Boolean sortDateTime = false;
		Boolean sortJobId = false;
		Boolean sortDateTimeASC = false;
		Boolean sortJobIdASC = false;
		Sorter[]  sorters  = null;	
		if (sort != null) {
			sorters = Sorter.deSerialize(sort);
			for (Sorter sorter : sorters) {
				// This is set for any sorter, even one with an unknown property; then neither key
				// flag is set and no sort happens.
				sortFireTime = true;
				String name = sorter.getProperty();
				String direction = sorter.getDirection();
				String so = direction.toUpperCase();
				// Any direction containing "DES", in any case, sorts descending; everything else,
				// including "ASC", sorts ascending.
				if (so.contains("DES")) {   // DES or DESCENDING
					if (name.equals("datetime")) {
						sortDateTime = true;
					} else if (name.equals("jobId")) {
						sortJobId = true;
					}
				} else {
					if (name.equals("datetime")) {
						sortDateTimeASC = true;
						sortDateTime = true;
					} else if (name.equals("jobId")) {
						sortJobIdASC = true;
						sortJobId = true;
					}					
				}
			}        
		}
		if (sorters != null &&  sortFireTime && fList.size() > 0) {
			// When both keys are requested, datetime wins; jobId is not used as a secondary key.
			if (sortDateTime){
				if (sortDateTimeASC) {
					Collections.sort(fList,  new DateTimeComparatorASC() );
				} else {
					Collections.sort(fList,  new DateTimeComparatorDES() );
				}
			} else if (sortJobId){
				if (sortJobIdASC) {
					Collections.sort(fList,  new JobIdComparatorASC() );
				} else {
					Collections.sort(fList,  new JobIdComparatorDES() );
				}
			} 
		}

		//page
		if (length <1) {
			// A length below 1 disables paging and returns the whole list.
			return fList;
		}
		// Example: offset 20, length 10 and 25 items give lastindex 25, so 5 entries are returned.
		int lastindex = (offset + length) > fList.size() ? fList.size() : offset + length;

		return fList.subList(offset, lastindex);	
	}
	
	/**
	 * Without a page size, only a self link is built. Otherwise sort, filter and any non-zero caps
	 * are carried as query parameters, so paging links repeat the same request.
	 */
	private BaseResourceLinks createLinks(int pageSize, int pageStartIndex, int currentPageTotal, String sort, String filter, int numPerJob, int numPerTrigger) {
		if (pageSize < 1) {
			BaseResourceLinks links = new BaseResourceLinks();
			links.setSelf(WebMvcLinkBuilder.linkTo( FiretimeController.class ).withSelfRel());
			return links;			
		}
		Map<String, Object> params =  new HashMap<String, Object>();
		if (null != sort) {
			params.put("sort", sort);
		}			
		if (null != filter) {
			params.put("filter", filter);
		}			
		if (Integer.parseInt("0") != numPerJob) {
			params.put("numPerJob", numPerJob);
		}			
		if (Integer.parseInt("0") != numPerTrigger) {
			params.put("numPerTrigger", numPerTrigger);
		}			
		// Page size, start index and the count on this page are passed to LinkUtility together
		// with the collected parameters.
		return LinkUtility.createResourceLinks(null, WebMvcLinkBuilder.linkTo( FiretimeController.class ), pageSize, pageStartIndex, currentPageTotal, params);
	}
}
