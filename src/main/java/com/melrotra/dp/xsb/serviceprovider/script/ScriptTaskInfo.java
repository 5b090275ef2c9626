/*
 * Holds the mutable progress of one script task run: how many scripts there are, the current
 * command, the position of the next command, whether to stop on failure and the resulting exit
 * code. The failure checks are derived from the exit code alone, not stored separately.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import java.util.Map;

public class ScriptTaskInfo {

	private int scriptsCount;
	
	private Map<String, Object> command;
	
	private int nextCommandIndex;
	
	private boolean stopExecOnFailure;
	
	private int exitCode;

	public ScriptTaskInfo() {
		super();
		// Starts at -1, below any non-negative index.
		nextCommandIndex = -1;
		stopExecOnFailure = false;
		// A fresh instance therefore reports neither failure nor partial failure.
		exitCode = 0;
	}

	public int getNextCommandIndex() {
		return nextCommandIndex;
	}

	public void setNextCommandIndex(int nextCommandIndex) {
		this.nextCommandIndex = nextCommandIndex;
	}

	public Map<String, Object> getCommand() {
		return command;
	}

	public void setCommand(Map<String, Object> command) {
		this.command = command;
	}

	public int getScriptsCount() {
		return scriptsCount;
	}

	public void setScriptsCount(int scriptsCount) {
		this.scriptsCount = scriptsCount;
	}
	
	public boolean isTaskPartialFailure() {
		// Exit code 4 also makes isTaskFailed true, so a partial failure is a kind of failure.
		return exitCode == 4;
	}
	
	public boolean isTaskFailed() {
		// Any non-zero code, negative ones included, counts as failed.
		return exitCode != 0;
	}

	public boolean isStopExecOnFailure() {
		return stopExecOnFailure;
	}

	public void setStopExecOnFailure(boolean stopExecOnFailure) {
		this.stopExecOnFailure = stopExecOnFailure;
	}

	public int getExitCode() {
		return exitCode;
	}

	public void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

}
