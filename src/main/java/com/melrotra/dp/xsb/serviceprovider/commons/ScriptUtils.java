/*
 * Runs one command line through the host's shell, choosing sh -c or cmd /C from the os.name system
 * property, and writes the captured stdout, stderr and exit code to the job log. Any exception
 * raised while running the command or reading its output is rethrown as
 * XSBScriptExecutionException. The executor is returned so callers can read its results.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBScriptExecutionException;
import com.melrotra.dp.xsb.commons.utility.CommandExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common methods that can be used to perform script related functions.
 *
 */
public class ScriptUtils {

    private static Logger logger = LoggerFactory.getLogger(ScriptUtils.class);

    private static final String COMMAND_SHELL_LINUX = "sh";

    private static final String COMMAND_SHELL_OPTION_LINUX = "-c";

    private static final String OS_NAME_WINDOWS = "windows";

    private static final String PROPERTY_OS_NAME = "os.name";

    private static final String COMMAND_SHELL_WINDOWS = "cmd";

    private static final String COMMAND_SHELL_OPTION_WINDOWS = "/C";

    public static final String COMMAND_SHELL_SESSION_ID = "com.catalogic.sessionid";

    public static final String COMMAND_SHELL_SESSION_ID_FOR_BASH = "COM_CATALOGIC_SESSIONID";

    private static final String NEWLINE_CHAR = "\n";

    private static final String SCRIPT_STDOUT = "Script stdout:";
    private static final String SCRIPT_STDERROR = "Script stderror:";
    private static final String SCRIPT_EXEC_FAILED = "Script execution failed: ";
    private static final String SCRIPT_EXIT_CODE = "Script exit code: ";

    /**
     * Run the given command through the platform shell and log its output.
     *
     * @param command command line to run
     * @param sessionId session id passed to the command's environment
     * @return the executor used to run the command
     */
    public static CommandExecutor runCmd(String command, String sessionId) {
        // Defaults to sh -c with the whole command as one argument, so the shell itself handles
        // splitting, pipes and redirection.
        String[] commands = {COMMAND_SHELL_LINUX, COMMAND_SHELL_OPTION_LINUX, command};

        String osName = System.getProperty(PROPERTY_OS_NAME);
        // The match is a case-insensitive substring test: "Windows 10" lower-cases to "windows 10"
        // and selects cmd /C, while any other OS name keeps sh.
        if (osName.toLowerCase().contains(OS_NAME_WINDOWS)) {
       		commands = new String[]{COMMAND_SHELL_WINDOWS, COMMAND_SHELL_OPTION_WINDOWS, command};
        } 
        CommandExecutor se = new CommandExecutor();

        String op;
        try {
            // Both environment entries carry the same session id: the dotted name, and an
            // upper-case underscore form that a POSIX shell can read as a variable.
            se.exec(commands, new String[]{COMMAND_SHELL_SESSION_ID + "=" + sessionId,COMMAND_SHELL_SESSION_ID_FOR_BASH +"="+ sessionId});

            se.waitFor(0);
            // Output is read only after waitFor returns, so what is logged comes from the finished
            // command.
            op = se.getStdOutput();
            LogUtil.jobLog(logger, SCRIPT_STDOUT);
            logMultilineMessage(op);

            op = se.getErrOutput();
            LogUtil.jobLog(logger, SCRIPT_STDERROR);
            logMultilineMessage(op);

            // A non-zero exit code is only logged and raises no exception; callers inspect the
            // returned executor.
            LogUtil.jobLog(logger, SCRIPT_EXIT_CODE + se.exitValue());
        }
        catch (Exception e) {
            // Any exception in this block, including one from logging, reaches callers as this
            // single exception type.
            throw new XSBScriptExecutionException(SCRIPT_EXEC_FAILED + e.getMessage(), e);
        }
        return se;
    }

    /**
     * Logs each newline-separated piece as its own job-log entry, and logs nothing for null or
     * empty output. Because String.split drops trailing empty strings, "a\nb\n" logs "a" and "b".
     */
    private static void logMultilineMessage(final String message) {

        if (message == null || message.isEmpty()) {
            return;
        }
        String[] messages = message.split(NEWLINE_CHAR);
        for (String msg : messages) {
            LogUtil.jobLog(logger, msg);
        }
    }


}
