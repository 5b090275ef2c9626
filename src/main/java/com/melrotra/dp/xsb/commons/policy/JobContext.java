/*
 * Empty interface that gives job contexts a common type; JobTaskContext.getJobContext returns it.
 */
package com.melrotra.dp.xsb.commons.policy;

public interface JobContext {}
