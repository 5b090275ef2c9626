package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerInfo;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobSearchCriteria;

import java.util.List;

/**
 * read and delete take jobName first and triggerName second, although their javadoc lists
 * triggerName first. Both are Strings, so swapping them still compiles. The get*ForJob and
 * getJobsForTrigger methods return names only, while the list* methods return full DTOs. delete is
 * overloaded three ways: by the pair of names, by Long key and by criteria. Only the criteria form
 * reports how many rows went. A bare delete(null) matches both the Long and the criteria form, so
 * it does not compile; cast the null.
 */
public interface EndeavourTriggerJobDAO extends GenericDAO<Long, EndeavourTriggerJobDTO> {
    
    /**
     * Read an endeavour trigger job for the given job name and trigger name.
     * 
     * @param triggerName The trigger name.
     * @param jobName The job name.
     * 
     * @return The endeavour trigger job data object.
     */
	public EndeavourTriggerJobDTO read(final String jobName, final String triggerName);
	
	/**
	 * Delete an endeavour trigger job for given the job and trigger names.
	 * 
	 * @param triggerName The trigger name.
	 * @param jobName The job name.
	 */
	public void delete(final String jobName, final String triggerName);
	
	/**
	 * Get endeavour job/trigger relationships for a specified job name.
	 * 
	 * @param jobName The job name.
	 * @return A list of trigger names for a specified job name.
	 */
	public List<String> getTriggersForJob(final String jobName);
	
    
    /**
     * Get endeavour job/trigger relationships for a specified job name.
     * 
     * @param jobName The job name
     * @return A list of trigger info for a specified job name.
     */
    public List<EndeavourTriggerInfo> getTriggerInfoForJob(final String jobName);
	
	/**
	 * Get schedule trigger names for a specified job.
	 * 
	 * @param jobName The job name.
	 * @return A list of schedule trigger names for the specified job.
	 */
	public List<String> getScheduleTriggersForJob(final String jobName);
	
	/**
	 * Get internal trigger names for a specified job
	 * 
	 * @param jobName The job name.
	 * @return A list of internal trigger names for the specified job.
	 */
	public List<String> getInternalTriggersForJob(final String jobName);
	
	/**
	 * Get the job names for a specified trigger.
	 * 
	 * @param triggerName The trigger name.
	 * @return A list of job names for the specified trigger name.
	 */
	public List<String> getJobsForTrigger(final String triggerName);
	
	/**
     * Get endeavour job/trigger relationships for a specified trigger name.
     * 
     * @param triggerName The trigger name
     * @return A list of job info for a specified trigger name.
     */
    public List<EndeavourTriggerJobDTO> listJobsForTrigger(final String triggerName);
    
    /**
     * Get all internal triggers.
     *  
     * @return A list of the found internal triggers.
     */
    public List<EndeavourTriggerJobDTO> listInternalTriggers();
    
    /**
     * Get all schedule triggers.
     *  
     * @return A list of the found schedule triggers.
     */
    public List<EndeavourTriggerJobDTO> listScheduleTriggers();
    
    /**
     * Get schedule triggers for a specified job.
     * 
     * @param jobName The job name
     * @return A list of schedule triggers for the specified job.
     */
    public List<EndeavourTriggerJobDTO> listJobScheduleTriggers(final String jobName);
    
    /**
     * Get internal triggers for a specified job.
     * 
     * @param jobName The job name.
     * @return A list of internal triggers for the specified job.
     */
    public List<EndeavourTriggerJobDTO> listJobInternalTriggers(final String jobName);
    
    /**
     * Get triggers for a specified job.
     * 
     * @param jobName The job name.
     * @return A list of triggers for the specified job.
     */
    public List<EndeavourTriggerJobDTO> listJobTriggers(final String jobName);
    
    /**
     * Delete all endeavour trigger job data objects that match the given search criteria.
     * 
     * @param searchCriteria This is the criteria to select the objects to be deleted.
     * @return The number of endeavour trigger job data objects that were deleted.
     */
    public long delete(final EndeavourTriggerJobSearchCriteria searchCriteria);
    
    /**
     * Update the given endeavour trigger job data object using the id.
     * 
     * @param id The unique id of the endeavour trigger job data object.
     * @param triggerJob The updated endeavour trigger job data object.
     * @return The modified version of the endeavour trigger job object.
     */
    public EndeavourTriggerJobDTO update(final Long id, final EndeavourTriggerJobDTO triggerJob);

    /**
     * Search for endeavour trigger job objects that match the given endeavour trigger job data object example.
     * 
     * @param searchCriteria This is the criteria to match the objects in the DB.     
     * @return The values including any populated navigational attributes of matching endeavour trigger job entities.
     */
    public List<EndeavourTriggerJobDTO> search(final EndeavourTriggerJobSearchCriteria searchCriteria);
}
