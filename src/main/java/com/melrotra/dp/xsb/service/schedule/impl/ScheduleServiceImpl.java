/*
 * Keeps stored schedule records and the schedule provider in step, and refreshes every job's next
 * run time from the provider's triggers after each change. The first instance to be initialised
 * replays all stored schedules into the provider, skipping held ones, and then refreshes job run
 * times. add validates and persists first, then submits to the provider, deleting the record again
 * if submission fails. delete, deleteById, update, hold and release change the provider before the
 * DAO, then recompute job run times. Most methods turn failures into user-mode exceptions through
 * excTranslator.
 */
package com.melrotra.dp.xsb.service.schedule.impl;

import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dao.ScheduleDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBScheduleInvalidFrequencyException;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleSearchCriteria;
import com.melrotra.dp.xsb.scheduleprovider.ScheduleProvider;
import com.melrotra.dp.xsb.scheduleprovider.XSBAssociatedScheduleException;
import com.melrotra.dp.xsb.scheduleprovider.XSBScheduleException;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;
import com.melrotra.dp.xsb.service.schedule.exception.ScheduleFrequencyBelowMinimumException;
import com.melrotra.dp.xsb.service.schedule.validation.ScheduleValidator;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The service implementation for the schedule object. 
 *
 */

@Component("scheduleService")
@Scope("prototype")
public class ScheduleServiceImpl extends XSBBaseServiceImpl implements ScheduleConfigService {
	private ScheduleDAO scheduleDAO;
	private ScheduleProvider scheduleProvider;
	private EndeavourJobDAO jobDAO;
	private EndeavourTriggerJobDAO triggerDAO;
	private ScheduleValidator validator;
	private static Logger logger = LoggerFactory.getLogger(ScheduleServiceImpl.class);
	/**
	 * Static, so it is shared by every prototype-scoped instance; without it each new instance
	 * would replay all schedules into the provider again.
	 */
	private static AtomicBoolean isInited = new AtomicBoolean();
	
	public ScheduleServiceImpl(
			final SessionManager sessionManager,
			final ExceptionTranslator excTranslator) {
		initialize(sessionManager, excTranslator);
	}
	
	@PostConstruct
	public void init(){
        // Only the first caller flips the flag from false to true, even under concurrent
        // construction; every later instance skips the replay entirely. @PostConstruct runs after
        // the setters are injected, so scheduleDAO is available here.
        if(isInited.compareAndSet(false, true)){
            List<ScheduleDTO> scheduleDTOs = scheduleDAO.listAll();
            logger.info("Init schedule service.");
            for(ScheduleDTO tmp:scheduleDTOs){
                // Each schedule is tried on its own, so one failing schedule is only logged and
                // the rest are still submitted.
                try{
                	  logger.info("init schedule for: " + tmp.getName());                 
                      createSchedule(tmp);
                }catch(XSBScheduleException e){
                    logger.info("init()@ScheduleServiceImple failed with "+e.getMessage());
                } catch( Exception e ) {
                    logger.info("init()@ScheduleServiceImple failed with "+e.getMessage());
                }
            }
            // Runs after all schedules are submitted, so the next fire times are read from a
            // provider that already holds every trigger.
            updateJobNextFireTime();
        }
    }
	
	/**
     * If the schedule is on hold, then don't send the schedule to the provider.
     * @param dto
     */
    private void createSchedule(ScheduleDTO dto) {
        // onHold is a Boolean; null counts as not held, so the schedule is submitted.
        if (dto.getOnHold() != null && dto.getOnHold()) {
            logger.info(String.format("Skipping onHold schedule (name=%s, scheduleId=%s)",dto.getName(),dto.getId()));
        } else {
          logger.info(String.format("Submit to scheduleprovider (name=%s, scheduleId=%s)",dto.getName(),dto.getId()));
          scheduleProvider.createSchedule(dto);
        }
    }

	/**
	 * @param scheduleDAO the scheduleDAO to set
	 */
	@Autowired
	public void setScheduleDAO(ScheduleDAO scheduleDAO) {
		this.scheduleDAO = scheduleDAO;
	}

	/**
	 * @param scheduleProvider the scheduleProvider to set
	 */
	@Autowired
	public void setScheduleProvider(ScheduleProvider scheduleProvider) {
		this.scheduleProvider = scheduleProvider;
	}

	/**
	 * @param jobDAO the jobDAO to set
	 */
	@Autowired
	public void setJobDAO(EndeavourJobDAO jobDAO) {
		this.jobDAO = jobDAO;
	}

	/**
	 * @param triggerDAO the triggerDAO to set
	 */
	@Autowired
	public void setTriggerDAO(EndeavourTriggerJobDAO triggerDAO) {
		this.triggerDAO = triggerDAO;
	}

	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#add(com.melrotra.dp.xsb.persistence.dto.ScheduleDTO)
	 */
	public void add(ScheduleDTO scheduleDTO) {
		try {
			//check existence
			if(duplicateSchedule(scheduleDTO.getScheduleName())) {
				throw new XSBDuplicateRecordException("scheduleName already existed");				
			}

			// A null frequency is validated as 0, which a SUBHOURLY schedule fails and other types
			// pass.
			validator.validate(scheduleDTO.getScheduleType(), scheduleDTO.getFrequency() == null ? 0 : scheduleDTO.getFrequency());
			// The record is created before the provider sees it; the id stored on the DTO here is
			// what the rollback below deletes.
			Long id = scheduleDAO.create(scheduleDTO);
			scheduleDTO.setScheduleId(id);
		} catch (ScheduleFrequencyBelowMinimumException e) {
			// The text mirrors the validator's rule that a SUBHOURLY frequency below 5 is
			// rejected.
			String message = "Schedule has an invalid interval. Minimum is 5 minutes.";
			XSBScheduleInvalidFrequencyException ex = new XSBScheduleInvalidFrequencyException(message);
			ex.setLocalizedMessage(message);
			throw ex;
		} catch( Exception e ) {
		    // Covers the duplicate-name case and any DAO failure; nothing has reached the provider
		    // yet at this point.
		    throw excTranslator.createUsermodeException(e, scheduleDTO.getScheduleName());
		}
				
		try {
			createSchedule(scheduleDTO);
		} catch( Exception e ) {
			// Rollback: if the provider rejects the schedule, the new row is removed so the
			// database and the provider stay in step. If that delete fails, its error is thrown in
			// place of the original one.
			try {
				scheduleDAO.delete(scheduleDTO.getScheduleId());
			} catch( Exception e2 ) {
				throw excTranslator.createUsermodeException(e2, scheduleDTO.getScheduleName());
			}

			throw excTranslator.createUsermodeException(e, scheduleDTO.getScheduleName());
		}
	}
	
	public void updateJobNextFireTime() {
	    logger.info("UPDATE JOB NEXT FIRE TIME - START");
	    // When no job DAO is injected, no job is touched.
	    if(jobDAO != null) {
	    
			List<EndeavourJobDTO> jobs = jobDAO.listAll();
			
			if ( jobs != null ) {

				for (EndeavourJobDTO job : jobs) {
				  // Each job is updated on its own, so one failure is printed and the remaining
				  // jobs are still refreshed.
				  try{
				      updateNextFireTime(job);
				  }catch(Exception ex){
				      ex.printStackTrace();
				  }
				}
			}
	    }
		logger.info("UPDATE JOB NEXT FIRE TIME - END");
	}

	/**
	 * Sets the job's next run to the earliest first upcoming fire time among all its triggers. For
	 * example, triggers whose next times are 10:00 and 09:30 give 09:30. When there are no
	 * triggers, or none has an upcoming time, Long.MAX_VALUE is stored.
	 */
	public void updateNextFireTime(EndeavourJobDTO job) {
		Date nextFireTime = null;
		List<String> triggerIds = triggerDAO.getTriggersForJob(Long.toString(job.getId()));

		for (String triggerId : triggerIds) {
			Date [] dates = scheduleProvider.getNextFireTimes(triggerId, 1);
			
			if (dates.length != 0) {
				Date fireTime = dates[0];
				
				// Keeps the earliest time seen so far; the first time found always wins because
				// nextFireTime starts as null.
				if (nextFireTime == null || nextFireTime.after(fireTime)) {
					nextFireTime = fireTime;
				}
			}
		}

		// A fresh DTO on which only the next run is set, passed to the DAO for this job's id.
		EndeavourJobDTO update = new EndeavourJobDTO();
		
		if (nextFireTime != null) {
		  logger.info(String.format("NextFireTime update (jobId=%s, jobName=%s)",
                    job.getId(),job.getName()));
		    logger.info("nextRun: "+nextFireTime.toString());
			update.updateNextRun(nextFireTime.getTime());	
		} else {
			update.updateNextRun(Long.MAX_VALUE);
		}

		jobDAO.update(job.getId(), update);
	}
	
	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#delete(java.lang.String)
	 */
	public void delete(String scheduleName) {		
		try {
			logger.info(String.format("Delete (schedName=%s)",scheduleName));
			// Fails through get when the name cannot be read.
			ScheduleDTO dto = get(scheduleName);
			// Refuses deletion when any job still uses this schedule as a trigger. The check runs
			// before the provider or the DAO are changed, so a refused delete leaves both
			// untouched.
			assertAssociatedToPolicy(dto);
			scheduleProvider.deleteSchedule(dto);
			scheduleDAO.delete(dto.getScheduleId());
			// Recomputed because the removed trigger may have been some job's earliest fire time.
			updateJobNextFireTime();
		}
		catch (Exception e){
	    throw excTranslator
      .createUsermodeException(e, scheduleName);
		}
	}

	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#deleteById(java.lang.Long)
	 */
	public void deleteById(Long scheduleId) {
		try{
	    // Same order as delete(String); errors are translated without a schedule name.
	    ScheduleDTO dto = getById(scheduleId);
      logger.info(String.format("Delete (schedName=%s)",dto.getName()));
      assertAssociatedToPolicy(dto);
	    scheduleProvider.deleteSchedule(dto);
	    scheduleDAO.delete(scheduleId);
	    updateJobNextFireTime();
		}catch(Exception e){
      throw excTranslator
        .createUsermodeException(e);
		}
	}
	
	// check whether schedule is associated to policy
	private void assertAssociatedToPolicy(ScheduleDTO scheduleDTO) 
	{
		// The schedule id, as a string, is looked up as a trigger id; any job found makes the
		// schedule count as associated.
		List<String> jobs = triggerDAO.getJobsForTrigger(Long.toString(scheduleDTO.getScheduleId()));
		if ( !jobs.isEmpty() ) 
			throw new XSBAssociatedScheduleException();	
	}

	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#update(com.melrotra.dp.xsb.persistence.dto.ScheduleDTO)
	 */
	public void update(ScheduleDTO scheduleDTO) {
		try {
		  logger.info(String.format("Update (schedName=%s, schedId=%s)", 
		      scheduleDTO.getName(),scheduleDTO.getId()));
			// The provider is changed first, so a provider failure leaves the stored record
			// unchanged.
			scheduleProvider.updateSchedule(scheduleDTO);
			scheduleDAO.update(scheduleDTO);
			updateJobNextFireTime();
		}catch( Exception e ) {
	    throw excTranslator
	      .createUsermodeException(e, scheduleDTO.getScheduleName());
	  }
	}

	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#hold(java.lang.Long)
	 */
	public void hold(Long scheduleId) {
	  ScheduleDTO scheduleDTO=null;
		try {
	    // A missing id becomes XSBRecordDoesNotExistException, which is translated below.
	    scheduleDTO = scheduleDAO.read(scheduleId);
	    if (scheduleDTO == null) {
	      throw new XSBRecordDoesNotExistException();
	    }
	    logger.info(String.format("Hold (schedName=%s, schedId=%s)",scheduleDTO.getName(),
              scheduleDTO.getId()));
      // The flag is persisted along with removing the schedule from the provider, so init skips
      // this schedule on a later replay.
      scheduleDTO.setOnHold(true);
	    scheduleProvider.deleteSchedule( scheduleDTO );
	    scheduleDAO.update(scheduleDTO);
	    updateJobNextFireTime();
	  } catch( Exception e ) {
      // The name is null when the read failed or found no record.
      throw excTranslator
        .createUsermodeException(e, 
        ((scheduleDTO==null)?null:scheduleDTO.getScheduleName()));
    }
  }
  
	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#release(java.lang.Long)
	 */
	public void release(Long scheduleId) {
	  ScheduleDTO scheduleDTO = null;
	  try{	  
      scheduleDTO = scheduleDAO.read(scheduleId);
      if (scheduleDTO == null) {
        throw new XSBRecordDoesNotExistException();
      }
      logger.info(String.format("Release (schedName=%s, schedId=%s)",
              scheduleDTO.getName(),scheduleDTO.getId()));
	    scheduleDTO.setOnHold(false);
	    // Submitted straight to the provider rather than through createSchedule, since the hold
	    // flag has just been cleared.
	    scheduleProvider.createSchedule( scheduleDTO );
	    scheduleDAO.update(scheduleDTO);
        updateJobNextFireTime();
	  } catch( Exception e ) {
      throw excTranslator
        .createUsermodeException(e, 
        ((scheduleDTO==null)?null:scheduleDTO.getScheduleName()));
    }
  }
  
	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#get(java.lang.String)
	 */
	public ScheduleDTO get(String scheduleName) {
	  ScheduleDTO pDTO = null;
	  try {
	    // A failed read or a missing name ends in a translated exception carrying the requested
	    // name.
	    pDTO = scheduleDAO.readByName(scheduleName);
	    logger.info(String.format("Get (schedName=%s, schedId=%s)",
	            pDTO.getName(),pDTO.getId()));
	    return pDTO;
	  } catch( Exception e ) {
        throw excTranslator
          .createUsermodeException(e, 
            scheduleName);
      }
	}

	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#getById(java.lang.Long)
	 */
    public ScheduleDTO getById(Long scheduleId) {
        ScheduleDTO dto = null;
        try {
            dto = scheduleDAO.read(scheduleId);
            logger.info(String.format("Get (schedName=%s, schedId=%s)",
                dto.getName(),dto.getId()));
            return dto;
        } catch (Exception e) {
            throw excTranslator.createUsermodeException(e);
        }
    }

	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#list()
	 */
	public List<ScheduleDTO> list() {
	  logger.info("List All.");
	  return scheduleDAO.listAll();
	}

  /**
   * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#search(com.melrotra.dp.xsb.persistence.dto.ScheduleSearchCriteria)
   */
  public List<ScheduleDTO> search(ScheduleSearchCriteria scheduleSearchCriteria) {
    logger.info("Search");
    return scheduleDAO.searchSchedules(scheduleSearchCriteria);
  }

	/**
	 * @see com.melrotra.dp.xsb.service.schedule.ScheduleConfigService#listInternalSchedules()
	 */
	public List<ScheduleDTO> listInternalSchedules() {
	  logger.info("List Internal Schedules");
	  return scheduleDAO.listInternalSchedules();		
	}

	public List<ScheduleDTO> listSchedules() {
	  logger.info("List Schedules.");
	  return scheduleDAO.listSchedules();
	}
	
	public List<Date> listScheduleFireTime(ScheduleDTO scheduleDTO, Date startTime, Date endTime) {
	  try {
	    return scheduleProvider.listSchedule(scheduleDTO, startTime, endTime);
	  } catch (Exception e) {
	    throw excTranslator
        .createUsermodeException(e);
	  }
  }
	
	public List<Date> listScheduleFireTime(Long scheduleId, Date startTime, Date endTime) {
      try {
        return scheduleProvider.listSchedule(scheduleId, startTime, endTime);
      } catch (Exception e) {
        throw excTranslator
          .createUsermodeException(e);
      }
    }
	
	// list future fire time for a schedule, only list next future fire time
    public Date ListScheduleNextFireTime(Long scheduleId) {
      // Uses the SLF4J {} placeholder, unlike the String.format calls elsewhere.
      logger.info("List Schedule Next Fire time (schedId={})", scheduleId);
      try {
          // The schedule id is passed as the trigger id, and only one upcoming time is requested.
          Date [] dates = scheduleProvider.getNextFireTimes(Long.toString(scheduleId), 1);
          // No upcoming fire time gives null rather than an exception.
          if ( dates.length == 0 ) 
              return null;
          else 
              return dates[0];
        } catch (Exception e) {
          throw excTranslator
            .createUsermodeException(e);
        }
    }

	/**
	 * Check for existence of a schedule.
	 */
	private boolean duplicateSchedule(String scheduleName) {
		
		// Scans the full list from list() rather than querying by name.
		List<ScheduleDTO> scheduleDTOs = list();
		for( ScheduleDTO scheduleDTO : scheduleDTOs )  {
			if ( scheduleDTO.getScheduleName() != null ) {
				// Compares ignoring case and ignores logically deleted records, so "Nightly"
				// clashes with a live "NIGHTLY" but not with a deleted one; records with null
				// names are skipped.
				if (scheduleName.compareToIgnoreCase(scheduleDTO.getScheduleName()) == 0 && !scheduleDTO.isLogicalDelete()) {
					return true;
				}
			}
		}
		
		return false;
	}
	

	
	public ScheduleValidator getValidator() {
		return validator;
	}

	/**
	 * Injected by Spring; add relies on it for the frequency check.
	 */
	@Autowired
	public void setValidator(ScheduleValidator validator) {
		this.validator = validator;
	}
	
	
}
