/*
 * Supplies the three DTOs that PolicyCreator.createPolicy persists for a storage-catalog inventory
 * policy: the policy with a fixed JSON spec, a daily schedule at 21:15 on all seven weekdays, and
 * a job tied to the policy. The job copies the policy's type, subtype, service ID and name, so the
 * two stay consistent if those policy values change.
 */
package com.melrotra.dp.xsb.autoupdate.step.policy;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBFlags;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;

import java.util.Date;
import java.util.TimeZone;
import org.springframework.stereotype.Component;

@Component
public class DefaultStoragePolicyCreator extends PolicyCreator {

    private static final String SERVICEID_STORAGE = "serviceprovider.catalog.storage";
    /**
     * The spec has an empty source list, an empty notification list and a retention option of "3".
     * It is stored as text through setSpecStr.
     */
    private static final String DEFAULT_VSNAP_SPEC = "{\"source\":[],\"option\":{\"retention\":\"3\"},\"notification\":[]}";

    @Override
    protected EndeavourPolicyDTO createPolicyDto() {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName("Storage Server Inventory");
        policy.setDisplayName("Storage Inventory");
        policy.setType("catalog");
        policy.setSubType("storage");
        policy.setServiceId(SERVICEID_STORAGE);
        policy.setComment("Auto generated");
        policy.setVersion("2.0");
        policy.setSystemPolicy(false);
        policy.setSpecType("JSON");
        policy.setPolicyKey("default storage server inventory");
        policy.setSysObj("CAT_HLO_CSL");
        policy.setSpecStr(DEFAULT_VSNAP_SPEC);
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        return policy;
    }

    @Override
    protected ScheduleDTO createScheduleDto() {
        ScheduleDTO dto = new ScheduleDTO();
        dto.setFrequency(1);
        dto.setTimezone(TimeZone.getTimeZone("GMT"));
        dto.setName("Default Storage Catalog Schedule");
        dto.setType("DAILY");
        dto.setFlags(XSBFlags.TRIGGER_FLAGS_MONGO);
        dto.setCategory(XSBCategory.SCHEDULE.name());
        // The Date starts at the current day and time, and only its hour, minute and second are
        // overwritten. The activation date is therefore today at 21:15:00, and the time-of-day
        // fields read 21, 15 and 0 back out of it.
        Date dt = new Date();
        dt.setHours(21);
        dt.setMinutes(15);
        dt.setSeconds(0);
        dto.setActivateDate(dt);
        dto.setTodHour(dt.getHours());
        dto.setTodMinute(dt.getMinutes());
        dto.setTodSecond(dt.getSeconds());
        // All seven weekday flags are set, so with type DAILY and frequency 1 the schedule covers
        // every day.
        dto.setDowMON(true);
        dto.setDowTUE(true);
        dto.setDowWED(true);
        dto.setDowTHU(true);
        dto.setDowFRI(true);
        dto.setDowSAT(true);
        dto.setDowSUN(true);
        dto.setSysObj("CAT_HLO_CSL");
        return dto;
    }

    @Override
    protected EndeavourJobDTO createJobDto(Long policyID, EndeavourPolicyDTO policy, Long triggerId) {
        EndeavourJobDTO job = new EndeavourJobDTO();
        job.setName("Storage Server Inventory");
        job.setDisplayName("Storage Server Inventory");
        job.setComment("Auto-generated job for maintenance");
        job.setPolicyId(String.valueOf(policyID));
        job.setRunAsUser(1000L);
        job.setType(policy.getType());
        job.setSubType(policy.getSubType());
        job.setServiceId(policy.getServiceId());
        job.setPolicyName(policy.getName());
        job.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        return job;
    }

}
