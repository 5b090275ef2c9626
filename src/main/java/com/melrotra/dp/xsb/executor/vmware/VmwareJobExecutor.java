/*
 * Spring bean named "catalogJob", which VmwareJobExecutorInstanceFactory resolves for the
 * VMWARE_CATALOG job type. Its prototype scope makes the container return a fresh instance on each
 * lookup. beforeExecution does nothing. afterExecution describes two notification stages: a
 * DISCOVER task listing the vCenter or ESX host, followed by an INDEX task listing the virtual
 * machine. Each stage title is a message looked up in the log locale.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.job.JobExecutor;
import com.melrotra.dp.xsb.executor.job.TaskNotificationConfig;
import com.melrotra.dp.xsb.executor.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("catalogJob")
@Scope("prototype")
public class VmwareJobExecutor implements JobExecutor {

    /**
     * Column labels passed as view names, one for each stage.
     */
    private static final String COLUMN_VCENTER_ESX = "VCenter/ESX Host";
    private static final String COLUMN_VIRTUAL_MACHINE = "Virtual MAchine";
        
    @Autowired
    private EnumMessageSource messageSource;
    
    @Override
    public void beforeExecution(JobParameters params) {
    }

    /**
     * params and status are not read, so the result is the same on every call.
     */
    @Override
    public List<TaskNotificationConfig> afterExecution(JobParameters params, XSBStatus status) {
        

        TaskNotificationConfig discover = new TaskNotificationConfig(JobTaskDTO.JobTaskType.DISCOVER.name());
        List<TaskNotificationConfig.Column> discoverColumns = new ArrayList<>();
        List<String> discoverNames = new ArrayList<>();
        discoverColumns.add(TaskNotificationConfig.Column.NODE);
        discoverNames.add(COLUMN_VCENTER_ESX);
        discover.setJobTaskColumns(discoverColumns);
        discover.setViewNames(discoverNames);
        discover.setTitle(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_VM_POLICY_STAGE1));

        TaskNotificationConfig index = new TaskNotificationConfig(JobTaskDTO.JobTaskType.INDEX.name());
        List<TaskNotificationConfig.Column> indexColumns = new ArrayList<>();
        List<String> indexNames = new ArrayList<>();
        indexColumns.add(TaskNotificationConfig.Column.NODE);
        indexNames.add(COLUMN_VIRTUAL_MACHINE);
        index.setJobTaskColumns(indexColumns);
        index.setViewNames(indexNames);
        index.setTitle(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_VM_POLICY_STAGE2));
        
        // The list order puts DISCOVER first and INDEX second, matching the stage 1 and stage 2
        // titles.
        List<TaskNotificationConfig> tasks = new ArrayList<>();
        tasks.add(discover);
        tasks.add(index);

        return tasks;
    }
}
