/*
 * Supplies the policy, schedule and job DTOs that PolicyCreator.createPolicy persists for a daily
 * maintenance run at 23:00 on all seven weekdays. Unlike the storage creator, the policy's spec is
 * null and no schedule time zone is set. The job also lists the schedule's trigger ID itself, in
 * addition to the trigger-job record PolicyCreator writes.
 */
package com.melrotra.dp.xsb.autoupdate.step.policy;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBFlags;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;

import java.util.Arrays;
import java.util.Date;
import org.springframework.stereotype.Component;

@Component
public class MaintenancePolicyCreator extends PolicyCreator {

    private static final String SERVICEID_MAINTENANCE = "com.melrotra.dp.xsb.serviceprovider.maintenance";
    private static final String MAINTENANCE = "Maintenance";
    /**
     * This hour is copied into the activation date and then into the time-of-day hour field. With
     * minutes and seconds zeroed, the run time is 23:00:00 on the current day.
     */
    private static final int MAINTENANCE_TRIGGER_HOUR = 23;

    @Override
    protected EndeavourPolicyDTO createPolicyDto() {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(MAINTENANCE);
        policy.setType("maintenance");
        policy.setSubType("maintenance");
        policy.setServiceId(SERVICEID_MAINTENANCE);
        policy.setComment("Auto generated");
        policy.setVersion("2.0");
        // The spec is set explicitly to null, and no spec string is set.
        policy.setSpec(null);
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        return policy;
    }

    @Override
    protected ScheduleDTO createScheduleDto() {
        ScheduleDTO dto = new ScheduleDTO();
        dto.setFrequency(1);
        dto.setName(MAINTENANCE);
        dto.setType("DAILY");
        dto.setFlags(XSBFlags.TRIGGER_FLAGS_MONGO);
        dto.setCategory(XSBCategory.SCHEDULE.name());
        Date dt = new Date();
        dt.setHours(MAINTENANCE_TRIGGER_HOUR);
        dt.setMinutes(0);
        dt.setSeconds(0);
        dto.setActivateDate(dt);
        dto.setTodHour(dt.getHours());
        dto.setTodMinute(dt.getMinutes());
        dto.setTodSecond(dt.getSeconds());
        dto.setDowMON(true);
        dto.setDowTUE(true);
        dto.setDowWED(true);
        dto.setDowTHU(true);
        dto.setDowFRI(true);
        dto.setDowSAT(true);
        dto.setDowSUN(true);
        return dto;
    }

    @Override
    protected EndeavourJobDTO createJobDto(Long policyID, EndeavourPolicyDTO policy, Long triggerId) {
        EndeavourJobDTO job = new EndeavourJobDTO();
        job.setName(MAINTENANCE);
        job.setDisplayName(MAINTENANCE);
        job.setComment("Auto-generated job for maintenance");
        job.setPolicyId(String.valueOf(policyID));
        job.setRunAsUser(1000L);
        job.setType(policy.getType());
        job.setSubType(policy.getSubType());
        job.setServiceId(policy.getServiceId());
        job.setPolicyName(policy.getName());
        job.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        // triggerId is the schedule ID that PolicyCreator read after adding the schedule, wrapped
        // as a one-element string list. A null triggerId throws NullPointerException when it is
        // unboxed for Long.toString.
        job.setTriggerIds( Arrays.asList( new String[]{ Long.toString(triggerId) } ));
        return job;
    }

}
