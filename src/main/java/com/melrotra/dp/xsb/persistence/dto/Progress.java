package com.melrotra.dp.xsb.persistence.dto;

/**
 * Progress of one task of a job, as listed in a job's status.
 */
public class Progress {
}
