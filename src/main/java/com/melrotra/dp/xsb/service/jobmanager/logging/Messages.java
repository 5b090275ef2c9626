package com.melrotra.dp.xsb.service.jobmanager.logging;

/**
 * Message keys used for job audit logging.
 */
public final class Messages
{
	private Messages(){}

	public static final class Keys
	{
		private Keys(){}

		/**
		 * Resolves to "AUDIT_LOG_JOB_SB_ACTION", since prefix prepends the shared audit key
		 * prefix.
		 */
		public static final String ACTION = prefix("ACTION");

		private static String prefix(String value)
		{
			return "AUDIT_LOG_JOB_SB_" + value;
		}
	}
}
