/*
 * createCollection wraps collect in a LogCollectionTask. collect names the file from the prefix,
 * the job name and the session id. It then pages through the JOB log class of task 0 through the
 * log service and writes each entry as one CSV row into a single bundle entry.
 */
package com.melrotra.dp.xsb.log.collect.job;

import com.melrotra.dp.xsb.log.collect.LogCollectionTask;
import com.melrotra.dp.xsb.log.collect.bundle.zip.ZipLogBundleWriter;
import com.melrotra.dp.xsb.log.collect.event.PublishableEventStream;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.log.LogService;
import com.melrotra.dp.xsb.service.log.LogServiceFactory;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

/**
 * Collects every log entry of one job session, debug entries included, as one CSV file in the
 * language of the context, into a bundle.
 */
public class JobLogCollector {

	private static final String LOG_JOB = "JOB";
	private static final String DELIM = ",";
	private static final String NEWLINE = "\r\n";
	private static final int PAGE_SIZE = 1000;

	private final LogServiceFactory logServiceFactory;
	private final PublishableEventStream events;

	public JobLogCollector(LogServiceFactory logServiceFactory, PublishableEventStream events) {
		this.logServiceFactory = logServiceFactory;
		this.events = events;
	}

	public LogCollectionTask createCollection(JobContext context, ZipLogBundleWriter writer) {
		return new LogCollectionTask(context.getCollectionId(), () -> {
			try {
				if (context.getJobSessionId() != null) {
					collect(context, writer);
				}
			} finally {
				// finish runs in finally, so the archive is ended even when there is no job
				// session id or collect throws. Any exception still becomes the task's failure.
				writer.finish();
			}
		}, events);
	}

	private void collect(JobContext context, ZipLogBundleWriter writer) throws Exception {
		// A job session id that is not a number throws NumberFormatException here, and the task
		// records it as its failure.
		Long jobsessionId = Long.valueOf(context.getJobSessionId());
		String jobName = context.getJobName();
		if (jobName == null && context.getJobsessionDAO() != null) {
			JobsessionDTO session = context.getJobsessionDAO().getJobsession(jobsessionId);
			jobName = session == null ? null : session.getJobName();
		}
		// Each run of whitespace in the job name becomes one underscore. Prefix "job", name "Daily
		// backup" and session 42 give job_Daily_backup_42.csv, and with no name the result is
		// job_42.csv.
		String fileName = context.getJobLogPrefix() + "_"
				+ (jobName == null ? "" : jobName.replaceAll("\\s+", "_") + "_") + jobsessionId + ".csv";

		LogService logService = logServiceFactory.getService();
		logService.setSessionIdentifier(context.getSessionId());
		LogQueryCriteria criteria = new LogQueryCriteria();
		criteria.setJobsessoinTask(new JobsessionTaskDTO.JobsessionTaskKey(jobsessionId, 0L));
		criteria.setLogClasses(Collections.singletonList(LOG_JOB));
		criteria.setDebugLevel(null);
		criteria.setMessageLangType(context.getLanguage());
		criteria.setRequestCount(PAGE_SIZE);

		DateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");
		// Closing out in try-with-resources flushes and closes entry, which ends the zip entry
		// without closing the archive.
		try (OutputStream entry = writer.openEntry(fileName);
				Writer out = new OutputStreamWriter(entry, StandardCharsets.UTF_8)) {
			out.write("Type,Time,Server Time,Task ID,Message ID,Message" + NEWLINE);
			long written = 0;
			long total;
			do {
				criteria.setStartIndex((int) written);
				List<LogDTO> logs = logService.queryJobLogs(criteria);
				if (logs == null || logs.isEmpty()) {
					break;
				}
				// The total comes from the first row of each page. A null total counts as zero,
				// which ends the loop after this page.
				total = logs.get(0).getTotal() == null ? 0 : logs.get(0).getTotal();
				for (LogDTO log : logs) {
					// A comma in a message becomes a space instead of being quoted, and a null
					// message is written as one space.
					out.write(log.getType() + DELIM + log.getLogTime().getTime() + DELIM
							+ dateFormat.format(log.getLogTime()) + DELIM
							+ (log.getJobsessionTaskId() == null ? "" : log.getJobsessionTaskId()) + DELIM
							+ (log.getMessageId() == null ? "" : log.getMessageId()) + DELIM
							+ (log.getMessage() == null ? " " : log.getMessage().replace(",", " ")) + NEWLINE);
				}
				written += logs.size();
			} while (written < total);
			out.flush();
		}
	}
}
