package com.melrotra.dp.xsb.executor.script;

import com.melrotra.dp.xsb.commons.XSBScriptExecutionException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.CommandExecutor;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutor;
import com.melrotra.dp.xsb.executor.script.messages.LogMessages;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Executes scripts
 */
@Component("executeScript")
@Scope("prototype")
public class ScriptChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(ScriptChunkExecutor.class);
	
	private static final String NEWLINE_CHAR = "\n";
	
	// Job context for this executor
	private ScriptContext jobContext;
	
	/**
	 * Enum message source is used to load localized message strings from the enum messages.
	 */
	@Autowired
	private EnumMessageSource messageSource;

	@Override
	public void beforeExecution(JobParameters jobParams,
			JobTaskContext jobContext) {
		// Throws ClassCastException if the task context is not a ScriptContext.
		this.jobContext = (ScriptContext) jobContext;
	}

	/**
	 * Yields one non-null item per context, then null. The executed flag lives on the shared
	 * ScriptContext and is set before process runs, so a failed script is not handed out again by
	 * next().
	 */
	@Override
	public Object next() {
		Object nextObject = null;
		if (!this.jobContext.isExecuted())
		{
			nextObject = new Object();
			this.jobContext.setExecuted(true);
		}
		
		return nextObject;
	}

	@Override
	public Object process(Object item) {
		CommandExecutor commandExecutor = new CommandExecutor();
		
		try
		{
			// Execute the policy script specified
			String script = this.jobContext.getScript();
			
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SCRIPT_TO_EXECUTE, new Object[] { script }));
			
			commandExecutor.exec(script);
			
			// Stdout, stderr and the exit code are read only after this wait.
			commandExecutor.waitFor(0);
			
			// Log stdoutput and stderror of the script to the logs
			String output = commandExecutor.getStdOutput();
			
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SCRIPT_STDOUT));
			logMultilineMessage(output);

			output = commandExecutor.getErrOutput();
			
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SCRIPT_STDERROR));
			logMultilineMessage(output);
							
			// Verify the exit code
			int actualExitCode = commandExecutor.exitValue();
			
			String msgExitCode = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SCRIPT_EXIT_CODE, new Object[] { actualExitCode });
			logger.info(msgExitCode);
			
			// This throw is inside the try, so the catch below rewraps it. The final message is
			// SCRIPT_EXEC_FAILED with the exit code message as its argument.
			if (actualExitCode != 0)
			{
				throw new XSBScriptExecutionException(msgExitCode);
			}
		}
		catch (Exception e)
		{						
			// Every failure, including a non-zero exit, surfaces as XSBScriptExecutionException
			// with the cause kept.
			String messageString = this.messageSource.getMessage(
					XSBEnv.getLogLocale(), LogMessages.SCRIPT_EXEC_FAILED, new Object[] { e.getMessage() });
			
			throw new XSBScriptExecutionException(messageString, e);
		}
		
		return null;
	}

	@Override
	public List<JobParameters> consume(Object item) {
		return null;
	}

	@Override
	public void afterExecution(JobParameters jobParams, XSBStatus jobStatus) {
	}
	
	/**
	 * Log a text that spans multiple lines to the logger
	 * 
	 * @param multiLineMessage text to log
	 */
	private void logMultilineMessage(String multiLineMessage)
	{
		// If the text is null or empty, there is nothing to log
		if (multiLineMessage == null || multiLineMessage.isEmpty())
		{
			return;
		}
		
		// String.split drops trailing empty strings, so "a\nb\n\n" logs two lines. Lines ending in
		// "\r\n" keep their "\r".
		String[] message = multiLineMessage.split(NEWLINE_CHAR);
		
		// Log each part of the line
		for (String messagePart : message)
		{
			logger.info(messagePart);
		}
	}
}
