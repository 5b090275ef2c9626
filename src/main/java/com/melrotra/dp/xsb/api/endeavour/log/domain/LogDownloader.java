/*
 * Builds CSV exports of job logs or access logs and chooses their download file names. getTextData
 * writes a header row chosen by the criteria's access-log flag, then asks LogService with a
 * request count of 1 to read the total from the first result. It then fetches that many rows in a
 * single query and appends one line per LogDTO. Each query works on a duplicate of the criteria,
 * so the caller's start index and request count stay untouched. File names combine an optional
 * localized prefix, the job name, the job session id and the current millisecond time.
 */
package com.melrotra.dp.xsb.api.endeavour.log.domain;

import com.melrotra.dp.xsb.api.commons.file.FileDownloader;
import com.melrotra.dp.xsb.api.commons.file.FileMediaType;
import com.melrotra.dp.xsb.api.commons.file.XSBFileTypeNotSupportedException;
import com.melrotra.dp.xsb.api.endeavour.log.util.AuditLogTranslator;
import com.melrotra.dp.xsb.api.endeavour.log.util.JobName;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.log.LogService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDownloader extends FileDownloader {
	private static final Logger logger = LoggerFactory.getLogger(LogDownloader.class);

	private LogService logService;
	private LogQueryCriteria logQueryCriteria;
	private Formatter formatter;
	
	private String newline;
	private String langType;
	private final Translator translator;
	
	public final static String DELIM = ",";	
	public String jobName = null;
	
	public final static String FILENAME_FORMAT_DEFAULT = "JobLog_%1$d.csv"; 
	public final static String FILENAME_FORMAT_DEFAULT_I18N = "%2$s_%1$d.csv"; 
	public final static String FILENAME_FORMAT = "JobLog_%1$s_%2$d.csv"; 
	/**
	 * Arguments are identifier, time and prefix by position, so identifier "42", time 1700 and
	 * prefix "Log" give "Log_42_1700.csv".
	 */
	public final static String FILENAME_FORMAT_I18N = "%3$s_%1$s_%2$d.csv"; 
	public final static String FILENAME_WITH_JOBNAME_FORMAT = "JobLog_%1$s_%2$s_%3$d.csv"; 
	/**
	 * Arguments are the formatted job name, session id, time and prefix, so "Backup", 9, 1700 and
	 * "Log" give "Log_Backup_9_1700.csv".
	 */
	public final static String FILENAME_WITH_JOBNAME_FORMAT_I18N = "%4$s_%1$s_%2$s_%3$d.csv";
		
	/**
	 * The filename* parameter carries the percent-encoded UTF-8 name so non-ASCII names survive,
	 * while filename keeps the raw name.
	 */
	private static String CONTENT_DISPOSITION_ENCODE_PATTERN =  "attachment;filename=%s;filename*=UTF-8''%s;charset=UTF-8";
	private static String CONTENT_DISPOSITION_PATTERN =  "attachment;filename=%s;charset=UTF-8";
	DateFormat dateFormat = null;
	
	/**
	 * With only this constructor, logService, logQueryCriteria, formatter, newline and dateFormat
	 * stay null, so createFilename and getData need the five-argument constructor.
	 */
	public LogDownloader(Translator translator) {
		this.translator = translator;
	}

	public LogDownloader(LogService logService, LogQueryCriteria logQueryCriteria, Locale locale, String langType, Translator translator) {
		this(translator);
		this.logService = logService;
		this.logQueryCriteria = logQueryCriteria;
		this.newline = System.getProperty("line.separator");
		this.langType = langType;
		this.formatter = new Formatter(locale);
		// The server-time column uses this pattern, which renders weekday, day, month, year, time
		// and zone in the JVM default locale.
		this.dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");
	}
	
	/**
	 * An explicit identifier takes precedence. Otherwise the criteria's job session task is used
	 * when it has a session id, adding the job name if one is present; otherwise only the time
	 * goes into the name. Each branch picks the I18N pattern when a prefix resource exists for
	 * langType.
	 */
	public String createFilename(String identifier) {
		String prefix = logService.getLogMessageRes(langType, "JOB_LOG_DOWNLOAD_FILENAME_PREFIX");
				
		if (null != identifier) {
			if ( prefix != null)
				return format(FILENAME_FORMAT_I18N, identifier, System.currentTimeMillis(), prefix);
			else
				return format(FILENAME_FORMAT, identifier, System.currentTimeMillis());
		}
		else if (hasJobSessionTask() && hasJobSessionId()) {
			// Reached only when the task exists and has a non-null session id; a task without a
			// session id falls through to the default name.
			if (hasJobName()) {
				if (prefix != null)
					return format(FILENAME_WITH_JOBNAME_FORMAT_I18N, getFormattedJobName(), getJobSessionId(), System.currentTimeMillis(), prefix);
				else
					return format(FILENAME_WITH_JOBNAME_FORMAT, getFormattedJobName(), getJobSessionId(), System.currentTimeMillis());
			}
			else{
				if (prefix != null)
					return format(FILENAME_FORMAT_I18N, getJobSessionId(), System.currentTimeMillis(), prefix);
				else
					return format(FILENAME_FORMAT, getJobSessionId(), System.currentTimeMillis());
			}
		}
		else{
			if (prefix != null)
				return format(FILENAME_FORMAT_DEFAULT_I18N, System.currentTimeMillis(), prefix);
			else
				return format(FILENAME_FORMAT_DEFAULT, System.currentTimeMillis());
		}
	}
	
	public static String createContentDisposition(String filename) {
		// URLEncoder writes spaces as "+" and leaves "*" alone, so both are rewritten: "Job
		// Log*.csv" encodes to "Job+Log*.csv" and ends as "Job%20Log%2A.csv".
		String encodedFilename = encode(filename);
		
		// A null encoding falls back to a header without the filename* parameter.
		if ( encodedFilename == null )
			return String.format(CONTENT_DISPOSITION_PATTERN, filename);
		else
			return String.format(CONTENT_DISPOSITION_ENCODE_PATTERN, filename, encodedFilename.replace("+", "%20").replace("*", "%2A"));
	}

	/**
	 * Returns null instead of throwing when the charset is unsupported, which
	 * createContentDisposition treats as having no encoded name.
	 */
	public static String encode(String input) {
		try {
			return URLEncoder.encode( input, StandardCharsets.UTF_8.toString()  );
		} catch (UnsupportedEncodingException e) {
			logger.info("Failure to encode: "+e.getMessage());
			return null;
		}
	}

	
	private String format(String format, Object... args) {
		return formatter.format(format, args).toString();
	}
	
	/**
	 * The session id and job name getters dereference the task without a null check, so this test
	 * must run first, as createFilename does.
	 */
	private boolean hasJobSessionTask() {
		return null != logQueryCriteria.getJobsessionTask();
	}
	
	private boolean hasJobSessionId() {
		return null != getJobSessionId();
	}
	
	private boolean hasJobName() {
		return getJobName() != null;
	}

	private String getJobName() {
		return logQueryCriteria.getJobsessionTask().getJobName();
		
	}
	private Long getJobSessionId() {
		return logQueryCriteria.getJobsessionTask().getJobsessionId();
	}

	private String getFormattedJobName() {
		return JobName.format(getJobName());
	}
	
	protected byte[] getData(FileMediaType type) {
		return getDataX(type, true);
	}

	protected byte[] getData(FileMediaType type, boolean includeHeader) {
		return getDataX(type, includeHeader);
	}

	/**
	 * Only CSV is produced; any other media type throws XSBFileTypeNotSupportedException.
	 */
	protected byte[] getDataX(FileMediaType type, boolean includeHeader) {
		if (!type.equals(FileMediaType.CSV_TYPE)) {
			throw new XSBFileTypeNotSupportedException();
		}
		else {
			return getTextData();
		}
	}

	private byte[] getTextData() {
		StringBuffer stringBuffer = new StringBuffer();
		createHeaders(stringBuffer,logQueryCriteria);
		// The size probe runs before the data query; a total of zero, or a failed duplicate,
		// leaves only the header row.
		long total = querySize(logQueryCriteria);
		
		if ( total > 0 ) {
			// All rows are fetched as one page starting at index 0, with the long total cast to
			// int as the page size.
			queryAndWrite(stringBuffer,logQueryCriteria,0,(int) total);
		}
		return String.valueOf(stringBuffer).getBytes(StandardCharsets.UTF_8);
	}
	
	/**
	 * Only the first returned DTO's total is read; a null or empty result counts as zero.
	 */
	private long querySize(LogQueryCriteria criteria){
		List<LogDTO> logDTOs = null;
		LogQueryCriteria c ;
		try {
			c = criteria.duplicate();
		} catch (CloneNotSupportedException e) {
			logger.error(e.toString());
			return 0;
		}	
		c.setStartIndex(0);
        c.setRequestCount(1);
        logDTOs = logService.queryJobLogs(c);
        
        if (null == logDTOs || logDTOs.isEmpty() )
        	return 0;
        else
    		return logDTOs.get(0).getTotal();
	}

	private void queryAndWrite(StringBuffer stringBuffer, LogQueryCriteria criteria, int startIndex, int pageSize){
		List<LogDTO> logDTOs = null;
		LogQueryCriteria c ;		
		try {
			c = criteria.duplicate();
		} catch (CloneNotSupportedException e) {
			logger.error(e.toString());
			return;
		}
        c.setStartIndex(startIndex);
        c.setRequestCount(pageSize);
        logDTOs = logService.queryJobLogs(c);
        
        for(LogDTO dto:logDTOs){
        	writeRow(stringBuffer,dto,c);       	
        }
	}
	
	private void createHeaders(StringBuffer stringBuffer,LogQueryCriteria criteria){
		LogQueryCriteria c ;
		
		try {
			c = criteria.duplicate();
		} catch (CloneNotSupportedException e) {
			logger.error(e.toString());
			return;
		}
		
		// Access logs get seven columns and job logs six; writeRow emits the matching columns in
		// the same order for each kind.
		if (c.isAccessLog()) {
			stringBuffer.append("AccessTime");
			stringBuffer.append(DELIM);
			stringBuffer.append("ServerTime");
			stringBuffer.append(DELIM);
			stringBuffer.append("RequesterIP");
			stringBuffer.append(DELIM);
			stringBuffer.append("User");
			stringBuffer.append(DELIM);
			stringBuffer.append("Group");
			stringBuffer.append(DELIM);
			stringBuffer.append("Operation");
			stringBuffer.append(DELIM);
			stringBuffer.append("Description");
		}else {
			stringBuffer.append("Type");
			stringBuffer.append(DELIM);
			stringBuffer.append("Time");
			stringBuffer.append(DELIM);
			stringBuffer.append("Server Time");
			stringBuffer.append(DELIM);
			stringBuffer.append("Task ID");
			stringBuffer.append(DELIM);
			stringBuffer.append("Message ID");
			stringBuffer.append(DELIM);
			stringBuffer.append("Message");
		}
		newLine(stringBuffer);
	} 

	private void newLine(StringBuffer stringBuffer) {
        stringBuffer.append(newline);
	}

	/**
	 * Wraps the value in double quotes and doubles any embedded quotes, so a"b becomes "a""b"; a
	 * null value becomes "null".
	 */
	private static String csvQuote(Object value) {
		return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
	}
	 
	private void writeRow(StringBuffer stringBuffer, LogDTO dto, LogQueryCriteria c) {
		if ( c.isAccessLog() ) {
			// The first time column holds the raw epoch milliseconds, and the second holds the
			// same instant formatted by dateFormat.
			stringBuffer.append(dto.getLogTime().getTime());
			stringBuffer.append(DELIM);	
			stringBuffer.append(dateFormat.format( dto.getLogTime().getTime() ));
			stringBuffer.append(DELIM);
			stringBuffer.append(dto.getRequesterIp());
			stringBuffer.append(DELIM);
			stringBuffer.append(dto.getUser());
			stringBuffer.append(DELIM);
			// Null groups become an empty field; otherwise the value is wrapped in quotes so
			// commas inside it stay in one field.
			stringBuffer.append( (dto.getGroups()==null)?"":"\""+dto.getGroups()+"\"" );
			stringBuffer.append(DELIM);
			// Without a translator the raw operation is written. The description goes through
			// AuditLogTranslator in both cases and receives the translator even when it is null.
			if (translator != null) {
				stringBuffer.append(csvQuote(AuditLogTranslator.getTranslatedOperation(dto, translator)));
			} else {
				stringBuffer.append(csvQuote(dto.getOperation()));
			}
			stringBuffer.append(DELIM);
			stringBuffer.append(csvQuote(AuditLogTranslator.getTranslatedDescription(dto, translator)));
		} else {
			stringBuffer.append(dto.getType());
			stringBuffer.append(DELIM);
			stringBuffer.append(dto.getLogTime().getTime());
			stringBuffer.append(DELIM);
			stringBuffer.append(dateFormat.format(dto.getLogTime().getTime()));
			stringBuffer.append(DELIM);
			stringBuffer.append( (dto.getJobsessionTaskId()==null)?"":dto.getJobsessionTaskId() );
			stringBuffer.append(DELIM);
			stringBuffer.append( (dto.getMessageId()==null)?"":dto.getMessageId() );
			stringBuffer.append(DELIM);
			// Job log messages are not quoted. Commas are replaced by spaces, so "a,b" stays one
			// field as "a b", and a null message becomes a single space.
			if ( dto.getMessage()==null )
				stringBuffer.append(" ");
			else
				stringBuffer.append(dto.getMessage().replace(",", " "));
			
		}
		newLine(stringBuffer);		
	}

}
