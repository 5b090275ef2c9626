/*
 * Runs one script command for a task and decides whether to schedule a task for the following
 * command. beforeExecution reads the command map and the next command index from the
 * ScriptTaskInfo stored in the task context. next yields the command's data string once. process
 * runs that string as a guest pre-script, a guest post-script, or a command through
 * ScriptUtils.runCmd under a temporary login, then stores the exit code. consume builds at most
 * one follow-up task. The processed flag and the shared ScriptTaskInfo tie these calls to one
 * instance, called in that order.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.ScriptUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.script.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("scriptCommandExecutor")
@Scope("prototype")
public class ScriptCommandChunkExecutor implements ChunkExecutor
{
    private static final Logger logger = LoggerFactory
            .getLogger(ScriptCommandChunkExecutor.class);
    private Map<String, Object> command;
    /**
     * Negative means there is no following command; beforeExecution replaces this default with the
     * value from ScriptTaskInfo.
     */
    private int nextCommandIndex = -1;
    /**
     * Makes next return the command only on its first call, so each instance runs at most one
     * command.
     */
    private boolean processed = false;

    private Long jobsessionId;
    private ScriptTaskInfo scriptTaskInfo;
    private TaskContext taskContext;

    @Autowired
    private AuthService authService;
    @Autowired
    private CommonsFactory commonsFactory;
    @Autowired
    private EnumMessageSource messageSource;

    @Override
    public void beforeExecution(TaskContext context)
    {
        taskContext = context;
        jobsessionId = context.getSessionId();
        // Precondition: the task context must carry a ScriptTaskInfo under this key; its index
        // decides whether consume chains a further task.
        scriptTaskInfo = (ScriptTaskInfo) context.getProperty(ScriptServiceProviderConstants.SCRIPT_TASK_INFO);
        command = scriptTaskInfo.getCommand();
        nextCommandIndex = scriptTaskInfo.getNextCommandIndex();
    }

    @Override
    public Object next()
    {
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return null;
        }
        if (!processed) {
            processed = true;
            // Returns the command's data entry; the two reserved marker strings select guest
            // pre-script or post-script handling in process.
            return command.get(ScriptServiceProviderConstants.POLICY_DEF_COMMAND_DATA);
        }
        return null;
    }

    @Override
    public Object process(Object item)
    {
        String cmd = (String) item;
        int rc = 1;

        if (cmd.equals(ScriptServiceProviderConstants.POLICY_RUN_PRESCRIPT_ON_GUEST))
        {
            rc = runScriptOnGuest(true);
        }
        else if (cmd.equals(ScriptServiceProviderConstants.POLICY_RUN_POSTSCRIPT_ON_GUEST))
        {
            rc = runScriptOnGuest(false);
        }
        else
        {
            // Each command gets its own login session for the run-as user, and the session is
            // deleted in finally even when the command throws.
            SessionIdentifier sId = authService.loginAsUser(taskContext.getJobsessionContext().getRunAsUserContext());
            try
            {
                rc = ScriptUtils.runCmd(cmd, sId.getID()).exitValue();
            }
            finally
            {
                authService.deleteSession(sId);
            }
        }

        scriptTaskInfo.setExitCode(rc);
        // The returned object is only a non-null marker when another command may follow; consume
        // never reads its contents.
        return (canInvokeNextCommand()) ? new Object() : null;
    }

    @Override
    public List<JobTaskParameters> consume(Object item)
    {
        // A cancelled job spawns no further task, and an empty list is returned rather than null.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return Collections.emptyList();
        }
        List<JobTaskParameters> jobParams = Collections.emptyList();
        // A RESOLVE_JOB_TASK parameter overrides the normal chaining: the NOP value yields no
        // task, and any other value is wrapped as the single follow-up task.
        if (taskContext.getParameters().getParameter("RESOLVE_JOB_TASK") != null)
        {
            if (taskContext.getParameters().getParameter("RESOLVE_JOB_TASK").equals("RESOLVE_JOB_TASK_NOP"))
                return jobParams;

            return new ArrayList<JobTaskParameters>(Collections.singletonList(new JobTaskParameters(
                    taskContext.getParameters().getParameter("RESOLVE_JOB_TASK"))));
        }

        // Chains one task for the next command; for example, session 42 with index 3 gives
        // resource id 42_3 and ScriptIndex 3.
        if (nextCommandIndex >= 0)
        {
            jobParams = new ArrayList<>();
            JobTaskParameters jp = new JobTaskParameters();
            jp.setJobsessionId(jobsessionId);
            jp.setTaskType("Execute (Script)");
            jp.setTaskName("basicOneStepJob");
            jp.setResourceId(jobsessionId + "_" + nextCommandIndex);
            jp.setParameter("ScriptIndex", new Integer(nextCommandIndex));
            jp.setTaskExecutorType("SCRIPT1_EXECUTE_TASK");
            jp.setWeight(1);
            jobParams.add(jp);
        }

        return jobParams;
    }

    @Override
    public void afterExecution(XSBStatus status)
    {
    }

    private int runScriptOnGuest(boolean isPreScript)
    {
        // ** Get the job session context
        JobsessionContext jc = taskContext.getJobsessionContext();
        // Placeholders for the guest script: the session id is always included, while state,
        // status and volumes are added only when the job session carries them. Volumes are wrapped
        // in single quotes, so a b becomes 'a b'.
        Map<String, String> substituteCmdParms = new HashMap<>();
        substituteCmdParms.put("_JOBSESSION_ID_", jc.getSessionId().toString());
        if (jc.getProperty("JOB_POSTSCRIPT_STATE") != null)
            substituteCmdParms.put("_STATE_", (String) jc.getProperty("JOB_POSTSCRIPT_STATE"));
        if (jc.getProperty("JOB_POSTSCRIPT_STATUS") != null)
            substituteCmdParms.put("_STATUS_", (String) jc.getProperty("JOB_POSTSCRIPT_STATUS"));
        if (jc.getProperty("JOB_POSTSCRIPT_VOLUMES") != null)
            substituteCmdParms.put("_VOLUMES_", "\'" + (String)jc.getProperty("JOB_POSTSCRIPT_VOLUMES")+ "\'");

        SessionIdentifier sId = authService.loginAsUser(jc.getRunAsUserContext());
        try
        {
            // A false result from runScript maps to exit code 1 and success maps to 0; the session
            // is deleted in finally before either return.
            if (!JobAndTaskContextUtils.runScript(jc, sId.getID(), isPreScript, substituteCmdParms, commonsFactory))
                return 1;
        }
        finally
        {
            authService.deleteSession(sId);
        }
        return 0;
    }

    private boolean canInvokeNextCommand()
    {
        if (nextCommandIndex < 0)
            return false;

        // Execution halts here only when stop-on-failure is set and the task has already failed;
        // either condition alone lets the next command run.
        if (scriptTaskInfo.isStopExecOnFailure()
                && scriptTaskInfo.isTaskFailed())
        {
            String message = messageSource
                    .getMessage(XSBEnv.getLogLocale(),
                            LogMessages.SCRIPT_STOP_EXECUTION);
            logger.info(message);
            return false;
        }

        return true;
    }
}
