/*
 * Replaces spaces in a non-null filename with underscores, so "my job" becomes "my_job".
 */
package com.melrotra.dp.xsb.api.endeavour.log.util;

import java.util.Objects;

public class JobName {
	public static String format(String filename) {
		return Objects.requireNonNull(filename).replace(' ', '_');
	}
}
