package com.melrotra.dp.xsb.service.jobmanager.logging;

/**
 * An enum of all the possible actions that can be taken on a job instance.
 */
public enum JobAction
{
	/**
	 * Each constant carries its past-tense form, e.g. CANCEL gives "Canceled" from getVerb.
	 */
	START("Started"),
	STOP("Stopped"),
	PAUSE("Paused"),
	RESUME("Resumed"),
	CANCEL("Canceled"),
	HOLD("Held"),
	RELEASE("Released"),
	HALT("Halted");

	private final String verb;
	private JobAction(String verb)
	{
		this.verb = verb;
	}

	public String getVerb()
	{
		return verb;
	}
}
