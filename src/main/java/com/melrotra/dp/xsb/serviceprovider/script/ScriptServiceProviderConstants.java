/*
 * Shared string keys and values for the script service provider: policy type names, task and chunk
 * executor type ids, policy definition field names, task-context property keys and Spring bean
 * names.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

public class ScriptServiceProviderConstants {
  public static final String POLICY_TYPE = "serviceprovider.script";
  /**
   * Legacy type id; ScriptJobExecutorInstanceFactory accepts it alongside POLICY_TYPE, ignoring
   * case.
   */
  public static final String POLICY_TYPE_1_2 = "SCRIPT.";
  public static final String TASK_TYPE_DECOMPOSE = "SCRIPT1_DECOMPOSE_TASK";
  public static final String TASK_TYPE_MAINTENANCE = "SCRIPT1_MAINTENANCE_TASK";
  public static final String CHUNK_TYPE_DECOMPOSE = "SCRIPT_RESOLVE_CHUNK_EXEC";
  public static final String CHUNK_TYPE_COMMAND = "SCRIPT_COMMAND_CHUNK_EXEC";
  public static final String CHUNK_TYPE_MAINTENANCE = "SCRIPT_MAINTENANCE_CHUNK_EXEC";
  public static final String POLICY_DEF_COMMANDS = "commands";
  /**
   * Key in a command map whose value is the string that ScriptCommandChunkExecutor runs.
   */
  public static final String POLICY_DEF_COMMAND_DATA = "data";
  public static final String POLICY_DEF_COMMAND_DESC = "desc";
  public static final String POLICY_DEF_OPTION = "option";
  public static final String POLICY_RUN_SCRIPTS_IN_ORDER = "runScriptsInOrder";
  public static final String POLICY_STOP_EXEC_ON_FAILURE = "stopExecOnFailure";
  /**
   * When a command's data equals one of these two markers, the guest pre-script or post-script is
   * run instead of running the string as a command.
   */
  public static final String POLICY_RUN_PRESCRIPT_ON_GUEST = "__POLICY_RUN_PRESCRIPT_ON_GUEST__";
  public static final String POLICY_RUN_POSTSCRIPT_ON_GUEST = "__POLICY_RUN_POSTSCRIPT_ON_GUEST__";
  public static final String POLICY_STATUS_STARTED = "Started";
  public static final String POLICY_STATUS_STOPPED = "Stopped";
  public static final String TASK_NAME_RESOLVE = "Resolve";
  public static final String SCRIPT_TASK_INFO_TAG = "tag";
  public static final String SCRIPT_TASK_INFO_PREFIX = "Command ";
  /**
   * Task-context property under which ScriptCommandChunkExecutor expects its ScriptTaskInfo.
   */
  public static final String SCRIPT_TASK_INFO = "SCRIPT_TASK_INFO";
  public static final String POLICY_DESCRIPTION_SUFFIX = " ...";
  public static final String SCRIPT_TASK_EXIT_CODE = "Exit Code";
  public static final String SCRIPT_COMMAND_EXECUTOR_BEAN_NAME = "scriptCommandExecutor";
  public static final String SCRIPT_POLICY_RESOLVER_BEAN_NAME = "scriptPolicyResolveExecutor";
  public static final String SCRIPT_MAINTENANCE_EXECUTOR_BEAN_NAME = "scriptMaintenanceExecutor";
  public static final String SCRIPT_TASK_EXECUTOR_BEAN_NAME = "scriptTaskExecutor";
  public static final String SCRIPT_JOB_EXECUTOR_BEAN_NAME = "scriptJobExecutor";
  public static final String USER_SESSION_ID = "userSessionId";

  /**
   * The private constructor blocks instantiation, since the class only holds constants.
   */
  private ScriptServiceProviderConstants() {
  }
}
