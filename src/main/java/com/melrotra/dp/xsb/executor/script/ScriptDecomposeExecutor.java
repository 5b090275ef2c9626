package com.melrotra.dp.xsb.executor.script;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutor;
import com.melrotra.dp.xsb.executor.script.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A decompose executor that works on script jobs. Scripts are specified in a policy
 * and this decompose executor will generate job steps corresponding to the scripts.
 *
 */
@Component
public class ScriptDecomposeExecutor implements DecomposeExecutor {

	// Name of the script task
	private static final String SCRIPT_TASK_NAME = "basicOneStepJob";
	
	// Task executor type
	private static final String SCRIPT_EXECUTOR_TYPE = "EXECUTE_SCRIPT_TASK";
	
	// Format string for the logic ID
	private static final String SCRIPT_LOGICID_FMT = "%s.script%d";
	
	 private final static Logger logger =
			 LoggerFactory.getLogger(ScriptDecomposeExecutor.class);

	/**
	 * Enum message source is used to load localized message strings from the enum messages.
	 */
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private PolicyDAO policyDAO;
	
	/**
	 * Generates job steps for all the scripts provided in the job description. For structure of
	 * the script job description, see {@link ScriptDecomposeExecutor#getPolicyScripts(PolicyDTO)}
	 * 
	 * @param jobParams the job description
	 * @return list of job steps
	 */
	@Override
	public List<JobParameters> decompose(JobParameters jobParams) {
		List<JobParameters> nextJobs = new ArrayList<JobParameters>();
		
		// Get policy
		PolicyDTO policy = this.policyDAO.read(jobParams.getPolicyId()); 

		// Get the scripts for this policy
		String[] scripts = getPolicyScripts(policy);
				
		// Only missing properties or a non-array "policy_scripts" reach here. An empty array
		// returns an empty list without this log.
		if (scripts == null)
		{
			String commandMessage = this.messageSource.getMessage(
					XSBEnv.getLogLocale(), LogMessages.NO_SCRIPTS_SPECIFIED);
			
			logger.error(commandMessage);
			return nextJobs;
		}
		
		// Numbers follow list order from 1. Parent instance "job7" gives "job7.script1",
		// "job7.script2".
		int scriptId = 1;
		
		// Generate one step for each command
	    for (String script : scripts)
		{	    	
			JobParameters jp = new JobParameters(jobParams);
			
			// LogicalID
			String logicID = String.format(SCRIPT_LOGICID_FMT, jobParams.getInstanceId(), scriptId++);			
			jp.setInstanceId(logicID);
			jp.setTaskType(JobTaskDTO.JobTaskType.SCRIPT.name());	
			// The executor type and the "PolicyScript" parameter below are what
			// ScriptTaskExecutorInstanceFactory and ScriptTaskExecutor.beforeExecution look up.
			jp.setExecutorType(SCRIPT_EXECUTOR_TYPE);
			jp.setTaskName(SCRIPT_TASK_NAME);
			
			// Set the script command
			jp.setParameter("PolicyScript", script);

			// Done
			nextJobs.add(jp);
		}
		
		return nextJobs;	
	} 
	
	/**
	 * Get all the scripts defined for a script job policy.
	 *
	 * The policy holds the script job in its properties. The properties are defined
	 * in JSON format and have the following structure :-
	 * 
	 * {"policy_scripts": [ "script1", "script2", ... ] }
	 * 
	 * @param policy the policy
	 * @return array of scripts specified for this policy
	 */
	private String[] getPolicyScripts(PolicyDTO policy)
	{
		// Read the policy and get the String storing the properties
		String polProps = policy.getProperties();
		
		// Null or blank properties return null. decompose then logs the same message again at
		// error level.
		if ((polProps == null) || (polProps.trim().isEmpty()))
		{
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_SCRIPTS_SPECIFIED));
			return null;
		}
		
		// Deserialize the string and get the properties
		ResourceProperties resProperties = ResourceProperties.deserializeFromJSONString(polProps);			
		// A missing key or a value that is not an ArrayList yields null, so no steps are
		// generated.
		Object objProp = resProperties.getProperty("policy_scripts");
	
		// If scripts are specified, then they will be in the form of an array
		if (objProp instanceof ArrayList<?>)
		{
			ArrayList<?> scriptsList = (ArrayList<?>) objProp;
			int scriptsCount = scriptsList.size();
			
			String scripts[] = new String[scriptsCount];
			
			for (int index = 0; index < scriptsCount; index++)
			{
				// Elements are converted with toString, so a number becomes its text form. A null
				// element throws NullPointerException.
				scripts[index] = scriptsList.get(index).toString();
			}
			
			return scripts;
		}
		
		return null;
	}
}
