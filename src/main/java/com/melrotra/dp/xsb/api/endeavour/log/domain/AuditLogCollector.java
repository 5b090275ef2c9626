/*
 * Streams an audit log export into an HTTP servlet response as a file. Both public methods build a
 * timestamped file name, set the content type and, for download media types, the attachment
 * headers, then flush the response and set status 200. In between, collect lets an
 * AuditCollectionStrategy write the content, while collectEmpty sends the headers with no body.
 * The file name prefix comes from LogService message resources in the configured language, with a
 * fixed fallback when none exists.
 */
package com.melrotra.dp.xsb.api.endeavour.log.domain;

import com.melrotra.dp.xsb.log.collect.audit.strategy.AuditCollectionStrategy;
import com.melrotra.dp.xsb.api.commons.file.FileMediaType;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.log.LogService;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public class AuditLogCollector {
	private static final Logger logger = LoggerFactory.getLogger(AuditLogCollector.class);

	/**
	 * %1$d is the current time in milliseconds, so a time of 1700 gives "AuditLog_1700".
	 */
	private static final String FILENAME_FORMAT_ACCESSLOG = "AuditLog_%1$d"; 
	/**
	 * Positional arguments put the localized prefix (%2$s) before the time (%1$d), so prefix
	 * "Audit" at time 1700 gives "Audit_1700".
	 */
	private static final String FILENAME_FORMAT_ACCESSLOG_I18N = "%2$s_%1$d"; 

	private final Formatter formatter;
	private final String language;
	private final LogService service;
	
	/**
	 * Language and service fail fast with NullPointerException when null; the locale only governs
	 * the Formatter used for file names.
	 */
	public AuditLogCollector(Locale locale, String language, LogService service) {
		formatter = new Formatter(locale);
		this.language = Objects.requireNonNull(language);
		this.service = Objects.requireNonNull(service);
		
	}

	public void collect(FileMediaType type, HttpServletResponse response, AuditCollectionStrategy strategy, LogQueryCriteria criteria) {
		int bufferLength = 0;
		ServletOutputStream outputStream = null;
		String fileBaseName = getAccessLogFileBaseName();
		String outputFileName = fileBaseName+"."+type.toString();
		
		try {
			outputStream = response.getOutputStream();
			// Headers are set before the strategy writes, because once the response is committed
			// the servlet container ignores further header changes.
			response.setHeader(HttpHeaders.CONTENT_TYPE, FileMediaType.getContentTypeString(type) + ";charset=UTF-8");
			if (FileMediaType.isDownloadMediaType(type) ) {			
				response.setHeader("Content-Disposition", "attachment; filename=" + outputFileName);
				// Without this header, browser scripts reading a cross-origin response could not
				// see Content-Disposition and so could not learn the file name.
				response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
			}
	    } catch (IOException ioe) {
	    	throw new XSBException("Audit log file download exception", ioe);
	    } 
							
		// The strategy writes the log content straight into the response stream and receives the
		// base name without its extension.
		strategy.collect(outputStream, criteria, fileBaseName);

		// Flush failures are only logged, so execution continues and the status is still set
		// afterwards.
		try { 
			outputStream.flush(); 
			response.flushBuffer(); 
		} catch (IOException e) {logger.error(e.toString());} 

		response.setContentLength(bufferLength);
		response.setStatus(HttpStatus.OK.value());
	}

	public void collectEmpty(FileMediaType mediaType, HttpServletResponse response) {
		ServletOutputStream outputStream = null;
		int bufferLength = 0;
		String fileBaseName = getAccessLogFileBaseName();
		String outputFileName = fileBaseName+"."+mediaType.toString();
		
		try {
			outputStream = response.getOutputStream();
			response.setHeader(HttpHeaders.CONTENT_TYPE, FileMediaType.getContentTypeString(mediaType) + ";charset=UTF-8");
			if (FileMediaType.isDownloadMediaType(mediaType) ) {			
				response.setHeader("Content-Disposition", "attachment; filename=" + outputFileName);
				response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
			}
			
		} catch (IOException ioe) {
	    	throw new XSBException("Audit log file download exception", ioe);
	    }
		
		try { 
			outputStream.flush(); 
			response.flushBuffer(); 
		} catch (IOException e) {logger.error(e.toString());} 

		response.setContentLength(bufferLength);
		response.setStatus(HttpStatus.OK.value());
		
	}

	
	private String getAccessLogFileBaseName() {
		// A null prefix, meaning the language has no resource for this key, selects the fixed
		// "AuditLog" name.
		String prefix = service.getLogMessageRes(language, "AUDIT_LOG_DOWNLOAD_FILENAME_PREFIX");
		if ( prefix != null )
			return formatter.format(FILENAME_FORMAT_ACCESSLOG_I18N, System.currentTimeMillis(), prefix).toString();
		else
			return formatter.format(FILENAME_FORMAT_ACCESSLOG, System.currentTimeMillis()).toString();
	}
	
}
