/*
 * Holds a job's status as string keys to arbitrary values, kept in insertion order.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import java.util.LinkedHashMap;

public class JobStatusResource extends LinkedHashMap<String, Object>
{
    private static final long serialVersionUID = -3671293083378934449L;

}
