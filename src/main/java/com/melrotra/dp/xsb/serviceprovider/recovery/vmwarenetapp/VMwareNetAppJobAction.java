/*
 * Builds, once at class load, a registry of shared recovery job actions keyed by fixed names. Each
 * action is a nested subclass that supplies a name, a title and task-name message key, a task type
 * string, a job action type, a continue flag, optional prompt parameters and a change to the job
 * context. Static helpers look an action up by name and call getAction with a null session context
 * and the caller's job context. The overrides that take a session context ignore it and either
 * translate the message keys through the context's message source in the log locale or forward to
 * the single-argument abstract methods. The "start" action prompts with values that are themselves
 * registry names, so a chosen value such as "start_test_iv" resolves back through getActionByName,
 * for example via JobActionGetter.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobAction;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.schema.SchemaItem;
import com.melrotra.dp.xsb.commons.schema.SchemaNameValue;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VMwareNetAppJobAction extends RecoveryJobAction<VMwareNetAppJobContext> {

    /**
     * Written only by addAction during class initialization and read afterwards. One instance per
     * action is shared by every job, so the nested classes hold no fields, and any per-job data is
     * written into the context that is passed in.
     */
    private static final Map<String, RecoveryJobAction<VMwareNetAppJobContext>> actions = new HashMap<String, RecoveryJobAction<VMwareNetAppJobContext>>();

    static {
        addAction(new EndIA());
        addAction(new EndIAPreserveClones());
        addAction(new CancelIA());
        addAction(new StartIA());
        addAction(new IRIA());
        addAction(new EndIV());
        addAction(new EndIVPreserveClones());
        addAction(new CancelIV());
        addAction(new StartIV());
        addAction(new RRP());
        addAction(new Clone());
        addAction(new StartIVWithSchema());
        addAction(new StartTestIV());
        addAction(new StartRecoveryIV());
        addAction(new StartCloneIV());
        addAction(new StartLDIV());
        addAction(new LDRRP());
        addAction(new LDClone());
    }

    private static void addAction(final RecoveryJobAction<VMwareNetAppJobContext> action) {
        // The key comes from the action's own getName(). HashMap.put overwrites, so a second
        // action returning an already used name would silently replace the first.
        actions.put(action.getName(), action);
    }

    public static JobAction endIA(final VMwareNetAppJobContext rjc) {
        // Each shortcut below uses a hard-coded key that must match a getName() in the static
        // block. A mismatch makes actions.get return null and the chained getAction call throw a
        // NullPointerException instead of returning a JobAction.
        return actions.get("end_ia").getAction(null, rjc);
    }

    public static JobAction endIAPreserveClones(final VMwareNetAppJobContext rjc) {
        // Same end-of-session step as endIA, but its action also sets preserveClones on the
        // context.
        return actions.get("end_ia_preserve").getAction(null, rjc);
    }

    public static JobAction IRIA(final VMwareNetAppJobContext rjc) {
        return actions.get("ir_ia").getAction(null, rjc);
    }

    public static JobAction cancelIA(final VMwareNetAppJobContext rjc) {
        return actions.get("cancel_ia").getAction(null, rjc);
    }

    public static JobAction startIA(final VMwareNetAppJobContext rjc) {
        return actions.get("start_ia").getAction(null, rjc);
    }

    public static JobAction endIV(final VMwareNetAppJobContext rjc) {
        return actions.get("end_iv").getAction(null, rjc);
    }

    public static JobAction endIVPreserveClones(final VMwareNetAppJobContext rjc) {
        return actions.get("end_iv_preserve").getAction(null, rjc);
    }

    public static JobAction cancelIV(final VMwareNetAppJobContext rjc) {
        return actions.get("cancel_iv").getAction(null, rjc);
    }

    public static JobAction startIV(final VMwareNetAppJobContext rjc) {
        return actions.get("start_iv").getAction(null, rjc);
    }

    public static JobAction startLDIV(final VMwareNetAppJobContext rjc) {
        // The lab-style IV start is registered separately from start_iv because its task name and
        // task type differ, even though both use the start-IV title.
        return actions.get("start_ldiv").getAction(null, rjc);
    }

    public static JobAction rrp(final VMwareNetAppJobContext rjc) {
        return actions.get("rrp").getAction(null, rjc);
    }

    public static JobAction ldRrp(final VMwareNetAppJobContext rjc) {
        return actions.get("ldrrp").getAction(null, rjc);
    }

    public static JobAction cloneAction(final VMwareNetAppJobContext rjc) {
        return actions.get("clone").getAction(null, rjc);
    }

    public static JobAction ldCloneAction(final VMwareNetAppJobContext rjc) {
        return actions.get("ldclone").getAction(null, rjc);
    }

    public static JobAction start(final VMwareNetAppJobContext rjc) {
        // Resolves through the "start" key, which is StartIVWithSchema, the action that prompts
        // for a mode rather than one of the mode-specific starts.
        return getStartAction().getAction(null, rjc);
    }

    /**
     * Get a {@link RecoveryJobAction} by name.
     *
     * @param name
     *     - name of action.
     * @return corresponding {@link RecoveryJobAction} if name refers to such an Action, else null.
     */
    public static RecoveryJobAction<VMwareNetAppJobContext> getActionByName(final String name) {
        // The lookup is exact and case-sensitive. An unknown or null name returns null, because no
        // null key is ever stored.
        return actions.get(name);
    }

    public static VMwareNetAppJobAction getResumeAction() {
        // A new instance is returned on every call and is never added to the map, so
        // getActionByName cannot find it.
        return new Resume();
    }

    public static RecoveryJobAction<VMwareNetAppJobContext> getStartAction() {
        return actions.get("start");
    }

    public static RecoveryJobAction<VMwareNetAppJobContext> getAutoCleanupAction(final VMwareNetAppJobContext vnjc) {
        // IA is tested first, so a context that reports both IA and IV gets end_ia. A context that
        // is neither gets null, which the caller has to handle. Only the non-preserving end
        // actions are chosen here, so their updateContext leaves preserveClones untouched.
        if (vnjc.isIA()) {
            return getActionByName("end_ia");
        } else if (vnjc.isIV()) {
            return getActionByName("end_iv");
        } else
            return null;
    }

    @Override
    public String getTaskNameStr(final JobsessionContext jc, final VMwareNetAppJobContext vnajc) {
        final LogMessages message = getTaskName(vnajc);
        if (message != null) {
            return vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), message);
        }
        return null;
    }

    @Override
    public String getTitleStr(final JobsessionContext jc, final VMwareNetAppJobContext vnajc) {
        final LogMessages message = getTitle();
        if (message != null) {
            return vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), message);
        }
        return null;
    }

    @Override
    public Map<String, Object> getParameters(final JobsessionContext jc, final VMwareNetAppJobContext vnajc) {
        return getParameters(vnajc);
    }

    @Override
    public void updateContext(final JobsessionContext jc, final VMwareNetAppJobContext vnajc) {
        updateContext(vnajc);
    }

    /**
     * Returns a message key rather than text, and null is allowed; getTaskNameStr does the
     * translation.
     */
    public abstract LogMessages getTaskName(VMwareNetAppJobContext vnajc);

    public abstract LogMessages getTitle();

    /**
     * Returns null when the action takes no user input. Only the "start" action returns a prompt
     * map.
     */
    public abstract Map<String, Object> getParameters(VMwareNetAppJobContext vnajc);

    public abstract void updateContext(VMwareNetAppJobContext vnajc);

    /**
     * Binds one job context so that a caller holding only an action name and a session context can
     * produce a JobAction.
     */
    public static class JobActionGetter implements RecoveryJobAction.RecoveryJobActionGetter {

        private final VMwareNetAppJobContext vnjc;

        public JobActionGetter(final VMwareNetAppJobContext vnjc) {
            this.vnjc = vnjc;
        }

        public JobAction get(final JobsessionContext jc, final String jobAction) {
            // The name is typically a value the user chose from the "start" prompt. For example,
            // "start_clone_iv" maps to StartCloneIV. An unregistered name returns null from
            // getActionByName, and the chained call then throws a NullPointerException.
            return getActionByName(jobAction).getAction(jc, vnjc);
        }
    }

    /**
     * Resume-type step that is not a continue task and takes no parameters. EndIAPreserveClones
     * inherits its task name, task type and warning methods.
     */
    private static class EndIA extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "end_ia";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_END_IA;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_END;
        }

        public String getTaskType() {
            return "IA_END_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Inherits everything from EndIA except its name, its title and updateContext, so its task
     * name and "IA_END_TASK" type are the same as the plain end.
     */
    private static class EndIAPreserveClones extends EndIA {

        @Override
        public String getName() {
            return "end_ia_preserve";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_END_IA_PRESERVE;
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
            // Writes the flag into the caller's context instead of the shared action. The plain
            // EndIA leaves the flag as it is.
            vnajc.setPreserveClones(true);
        }
    }

    /**
     * Cancels an IA session and reports no parameters or warnings, with its own task name and task
     * type.
     */
    private static class CancelIA extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "cancel_ia";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_CANCEL_IA;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_CANCEL;
        }

        public String getTaskType() {
            return "IA_CANCEL_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Returns true from isContinueTask, unlike the end, cancel and IR actions for IA, which return
     * false.
     */
    private static class StartIA extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "start_ia";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_START_IA;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return true;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_START;
        }

        public String getTaskType() {
            return "IA_RECOVERY_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Unlike the other IA actions, it defines getParameters after getTaskName. The behavior is the
     * same: no parameters and a fixed task name.
     */
    private static class IRIA extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "ir_ia";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_IR_IA;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_IA_IR;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public String getTaskType() {
            return "IA_IR_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * EndIVPreserveClones inherits from it. Its task name is chosen from the context's test mode,
     * while its task type stays "IV_END_TASK".
     */
    private static class EndIV extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "end_iv";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_END_IV;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            // With isTestMode() true the result is INFO_TASK_NAME_IV_TEST_END, and otherwise
            // INFO_TASK_NAME_IV_RECOVER_END. The mode was set earlier, for example by
            // StartTestIV.updateContext.
            if (vnajc.isTestMode())
                return LogMessages.INFO_TASK_NAME_IV_TEST_END;
            else
                return LogMessages.INFO_TASK_NAME_IV_RECOVER_END;
        }

        public String getTaskType() {
            return "IV_END_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Changes only the name, the title and updateContext. Its task name still follows test mode
     * through the inherited EndIV.getTaskName.
     */
    private static class EndIVPreserveClones extends EndIV {

        @Override
        public String getName() {
            return "end_iv_preserve";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_END_IV_PRESERVE;
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
            // Sets the same preserveClones flag as EndIAPreserveClones, here for IV sessions.
            vnajc.setPreserveClones(true);
        }
    }

    private static class CancelIV extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "cancel_iv";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_CANCEL_IV;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            // Same test-mode choice as EndIV, giving either the test-cancel or the recover-cancel
            // message key.
            if (vnajc.isTestMode())
                return LogMessages.INFO_TASK_NAME_IV_TEST_CANCEL;
            else
                return LogMessages.INFO_TASK_NAME_IV_RECOVER_CANCEL;
        }

        public String getTaskType() {
            return "IV_CANCEL_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Like StartIA, it returns true from isContinueTask. Its task name depends on test mode, while
     * its task type is always "IV_RECOVERY_TASK".
     */
    private static class StartIV extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "start_iv";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_START_IV;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return true;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            if (vnajc.isTestMode())
                return LogMessages.INFO_TASK_NAME_IV_TEST_START;
            else
                return LogMessages.INFO_TASK_NAME_IV_RECOVER_START;
        }

        public String getTaskType() {
            return "IV_RECOVERY_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Reuses JOBACTION_TITLE_START_IV, so in title text it looks the same as start_iv. It can only
     * be told apart by its task name and its "LDIV_RECOVERY_TASK" type, and it ignores test mode.
     */
    private static class StartLDIV extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "start_ldiv";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_START_IV;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return true;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_LDIV_RECOVER_START;
        }

        public String getTaskType() {
            return "LDIV_RECOVERY_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    private static class RRP extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "rrp";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_RRP;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            // Either flag selects the test message key. For example, isTestMode false with
            // isMoveToProduction true still gives INFO_TASK_NAME_IV_TEST_RRP, and only both false
            // gives INFO_TASK_NAME_IV_RECOVER_RRP.
            if (vnajc.isTestMode() || vnajc.isMoveToProduction())
                return LogMessages.INFO_TASK_NAME_IV_TEST_RRP;
            else
                return LogMessages.INFO_TASK_NAME_IV_RECOVER_RRP;
        }

        public String getTaskType() {
            return "IV_RRP_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Shares the RRP title with rrp but always uses the LDIV task name and "LDIV_RRP_TASK",
     * without checking mode flags.
     */
    private static class LDRRP extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "ldrrp";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_RRP;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_LDIV_RECOVER_RRP;
        }

        public String getTaskType() {
            return "LDIV_RRP_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    private static class Clone extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "clone";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_CLONE;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            // Mirrors RRP but checks isMoveToClone instead of isMoveToProduction. Test mode or a
            // move to clone gives INFO_TASK_NAME_IV_TEST_CLONE.
            if (vnajc.isTestMode() || vnajc.isMoveToClone())
                return LogMessages.INFO_TASK_NAME_IV_TEST_CLONE;
            else
                return LogMessages.INFO_TASK_NAME_IV_CLONE;
        }

        public String getTaskType() {
            return "IV_CLONE_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Uses its own LDCLONE title and a fixed task name, with type "LDIV_CLONE_TASK".
     */
    private static class LDClone extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "ldclone";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_LDCLONE;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.RESUME;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_LDIV_CLONE;
        }

        public String getTaskType() {
            return "LDIV_CLONE_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Registered under "start", the key used by getStartAction. It is of type START and presents
     * the mode choice, and the chosen mode is applied by one of the three actions below.
     */
    private static class StartIVWithSchema extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "start";
        }

        @Override
        public LogMessages getTitle() {
            return LogMessages.JOBACTION_TITLE_START;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            // Each SchemaNameValue pairs a localized label with a registry action name, so the
            // stored value of the user's choice can be passed straight to getActionByName.
            final List<Object> nameValueList = new ArrayList<Object>();
            // LDIV is checked before IV, so a context reporting both gets only the clone and
            // recovery options, with no test option. A context that is neither gets an empty list,
            // but the item below is still marked required.
            if (vnajc.isLDIV()) {
                nameValueList.add(new SchemaNameValue(
                    vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_PARAMETER_CLONE), "start_clone_iv"));
                nameValueList.add(new SchemaNameValue(
                    vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_PARAMETER_RECOVERY), "start_recovery_iv"));
            } else if (vnajc.isIV()) {
                // For IV the options are listed in the order test, recovery and clone. The values
                // are start_test_iv, start_recovery_iv and start_clone_iv.
                nameValueList.add(new SchemaNameValue(
                    vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_PARAMETER_TEST), "start_test_iv"));
                nameValueList.add(new SchemaNameValue(
                    vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_PARAMETER_RECOVERY), "start_recovery_iv"));
                nameValueList.add(new SchemaNameValue(
                    vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_PARAMETER_CLONE), "start_clone_iv"));
            }
            // Describes one required string answer with a single value. Its prompt is the
            // localized mode prompt, and its name is the localized start title.
            final SchemaItem si = new SchemaItem();
            si.setType("string");
            si.setPromptText(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_PROMPT_MODE));
            si.setRequired(Boolean.TRUE);
            si.setName(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_START));
            si.setValues(nameValueList);
            si.setAllowMultipleValue(Boolean.FALSE);
            final Map<String, Object> parameters = new HashMap<String, Object>();
            // The map holds exactly one entry. The key "actionname" marks the answer as the name
            // of the next action to look up.
            parameters.put("actionname", si);
            return parameters;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.START;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        public String getTaskType() {
            return "RECOVERY_RESOLVE_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Chosen through the "start" prompt value start_test_iv. It has no title, has type START and
     * the resolve task name and type, and it differs from its two siblings only in the mode it
     * sets.
     */
    private static class StartTestIV extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "start_test_iv";
        }

        @Override
        public LogMessages getTitle() {
            return null;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.START;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        public String getTaskType() {
            return "RECOVERY_RESOLVE_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
            // Sets the context to TEST mode, which later IV actions read through isTestMode() when
            // they pick their task name.
            vnajc.setMode(VMwareNetAppJobContext.Mode.TEST);
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Chosen through start_recovery_iv. Everything except the mode written by updateContext
     * matches StartTestIV.
     */
    private static class StartRecoveryIV extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "start_recovery_iv";
        }

        @Override
        public LogMessages getTitle() {
            return null;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.START;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        public String getTaskType() {
            return "RECOVERY_RESOLVE_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
            vnajc.setMode(VMwareNetAppJobContext.Mode.RECOVERY);
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Chosen through start_clone_iv. Shown in both the IV and the LDIV option lists, and it sets
     * the context to CLONE mode.
     */
    private static class StartCloneIV extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return "start_clone_iv";
        }

        @Override
        public LogMessages getTitle() {
            return null;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return JobAction.JobActionType.START;
        }

        public boolean isContinueTask() {
            return false;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return LogMessages.INFO_TASK_NAME_RESOLVE;
        }

        public String getTaskType() {
            return "RECOVERY_RESOLVE_TASK";
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
            vnajc.setMode(VMwareNetAppJobContext.Mode.CLONE);
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }

    /**
     * Every descriptor is null and isContinueTask is true, so getTaskNameStr and getTitleStr
     * return null for it. Because its name is null, addAction would store it under a null key, and
     * it is kept out of the static registry.
     */
    private static class Resume extends VMwareNetAppJobAction {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public LogMessages getTitle() {
            return null;
        }

        @Override
        public Map<String, Object> getParameters(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public JobAction.JobActionType getType() {
            return null;
        }

        public boolean isContinueTask() {
            return true;
        }

        @Override
        public LogMessages getTaskName(final VMwareNetAppJobContext vnajc) {
            return null;
        }

        public String getTaskType() {
            return null;
        }

        @Override
        public void updateContext(final VMwareNetAppJobContext vnajc) {
        }

        public String getWarnMessage(final JobsessionContext jc) {
            return null;
        }

        public String getWarnType() {
            return null;
        }
    }
}
