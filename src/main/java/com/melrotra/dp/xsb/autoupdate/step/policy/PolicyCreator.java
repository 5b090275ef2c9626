/*
 * Template for creating a scheduled policy. Subclasses build the policy, schedule and job DTOs,
 * and createPolicy persists them in a fixed order. The policy is stored first to get its ID, and
 * the schedule is added through the schedule config service to get a trigger ID. The job is then
 * built from both, stored, read back, linked to the trigger by a trigger-job record, and passed to
 * the schedule service to update its next fire time. Nothing here checks for an existing policy or
 * job, so each call creates a new set.
 */
package com.melrotra.dp.xsb.autoupdate.step.policy;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourTriggerJobDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerJobDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class PolicyCreator {

    @Autowired
    private ScheduleConfigServiceFactory scheduleConfigServiceFactory;
    @Autowired
    private EndeavourTriggerJobDAO triggerDAO;
    @Autowired
    private EndeavourPolicyDAO endeavourPolicyDAO;
    @Autowired
    private EndeavourJobDAO endeavourJobDAO;

    public void createPolicy() {
        EndeavourPolicyDTO policy = createPolicyDto();
        // The policy ID and the trigger ID must exist before createJobDto runs, because the job
        // stores the policy ID and may store the trigger ID.
        Long policyId = persistPolicy(policy);
        ScheduleDTO scheduleDto = createScheduleDto();
        Long triggerId = scheduleTrigger(scheduleDto);
        createJob(policyId, policy, triggerId);
    }

    private Long scheduleTrigger(ScheduleDTO scheduleDto) {
        getScheduleConfigService().add(scheduleDto);
        // The trigger ID is read from the same DTO after add returns, not from a return value of
        // add.
        return scheduleDto.getScheduleId();
    }

    private void createJob(Long policyID, EndeavourPolicyDTO policy, Long triggerId) {
        EndeavourJobDTO job = createJobDto(policyID, policy, triggerId);

        //Save job
        Long jobId = persistJob(job);
        // The job is read back by its new ID, so updateNextFireTime receives the persisted record
        // rather than the DTO built before saving.
        EndeavourJobDTO createdJob = readPersistedJob(jobId);

        //Associate trigger with job
        persistJobTrigger(triggerId, jobId);


        // This call runs last, after the job is stored and the trigger link record exists.
        getScheduleConfigService().updateNextFireTime(createdJob);
    }

    protected abstract EndeavourPolicyDTO createPolicyDto();

    protected abstract ScheduleDTO createScheduleDto();

    protected abstract EndeavourJobDTO createJobDto(Long policyID, EndeavourPolicyDTO policy, Long triggerId);

    private Long persistPolicy(EndeavourPolicyDTO policy) {
        return endeavourPolicyDAO.create(policy);
    }

    private Long persistJob(EndeavourJobDTO job) {
        return endeavourJobDAO.create(job);
    }

    private EndeavourJobDTO readPersistedJob(Long id) {
        return endeavourJobDAO.read(id);
    }

    private ScheduleConfigService getScheduleConfigService() {
        // The service is fetched from the factory on each use rather than held in a field.
        return scheduleConfigServiceFactory.getService();
    }

    private void persistJobTrigger(Long triggerId, Long jobId) {
        EndeavourTriggerJobDTO triggerDTO = new EndeavourTriggerJobDTO();
        triggerDTO.setJobId(String.valueOf(jobId));
        triggerDTO.setTriggerId(String.valueOf(triggerId));
        // The link is tagged with the same SCHEDULE category that the subclasses set on their
        // schedules.
        triggerDTO.setCategory(XSBCategory.SCHEDULE.name());
        triggerDAO.create(triggerDTO);
    }
}
