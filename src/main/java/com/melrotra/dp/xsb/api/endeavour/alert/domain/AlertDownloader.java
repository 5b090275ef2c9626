/*
 * Builds CSV exports of alert search results and the filenames for them. The three-argument
 * constructor stores the notification service, the search criteria and a locale-bound formatter,
 * and every other method relies on those fields. createFilename derives a name from the criteria's
 * names, categories, types and notification range. For a download, alertDownload writes the HTTP
 * headers and then pages through the results 300 rows at a time; getAlertData builds each page as
 * a UTF-8 CSV chunk. Every count and search goes to the service with a duplicate of the criteria.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.domain;

import com.melrotra.dp.xsb.api.commons.file.FileDownloader;
import com.melrotra.dp.xsb.api.commons.file.FileMediaType;
import com.melrotra.dp.xsb.api.commons.file.XSBFileTypeNotSupportedException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.service.notification.NotificationService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class AlertDownloader extends FileDownloader {
	private static final Logger logger = LoggerFactory.getLogger(AlertDownloader.class);
	private NotificationService notificationService;
	private AlertSearchCriteria alertSearchCriteria;
	private Formatter formatter;
	private String newline;
	/**
	 * Column separator placed between every header and row field; writeRow strips commas from the
	 * message so that column stays one field.
	 */
	public static final String DELIM = ",";
	public String jobName = null;
	public static final String FILENAME_FORMAT_DEFAULT = "Alert-%1$d.csv";
	public static final String FILENAME_FORMAT = "Alert-%1$s-%2$d.csv";	
	/**
	 * Arguments go in the order start, end, names, categories, types, then the current millis.
	 */
	public static final String FILENAME_WITH_ALERT_FORMAT_WITH_RANGE = "Alert-%1$s-%2$s-%3$s-%4$s-%5$s-%6$d.csv";
	public static final String FILENAME_WITH_ALERT_FORMAT_WITHOUT_RANGE = "Alert-%1$s-%2$s-%3$s-%4$d.csv";
	public static final String FILENAME_WITH_ALERT_FORMAT_ONLY_RANGE = "Alert-%1$s-%2$s-%3$d.csv";
	DateFormat dateFormat;
	
	public AlertDownloader() {
	}
	
	public AlertDownloader(NotificationService notificationService, AlertSearchCriteria alertSearchCriteria, Locale locale) {
		this.notificationService=notificationService;
		this.alertSearchCriteria=alertSearchCriteria;
		this.newline = System.getProperty("line.separator");
		this.formatter = new Formatter(locale);
        // Readable columns use day name, day, month, year, 24-hour time and zone, in the default
        // locale rather than the one passed in.
        this.dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");
	}
	
	/**
	 * An explicit identifier wins: the name is Alert-<identifier>-<millis>.csv and the criteria
	 * are not read. Otherwise each criteria list is joined with "+", and the range bounds are
	 * epoch-millis strings.
	 */
	public String createFilename(String identifier) {
	  if (null != identifier) {
		return format(FILENAME_FORMAT, identifier, System.currentTimeMillis());
	  } else {
		String categories=getAlertCategories();
		String types=getAlertTypes();
		String names=getAlertNames();
		String start=getAlertRangeStart();
		String end=getAlertRangeEnd();
		// An unset bound comes back as "0", one character long, so a length above 1 means at least
		// one bound was set. For example, start 1500 and no end give "1500" and "0", and the range
		// goes into the name with "0" for the missing end.
		if (start.length() > 1 || end.length() > 1){	
			// With a range but empty names, categories and types, only the bounds and the
			// timestamp go into the name.
			if ((categories.length()<=0)&&(types.length()<=0)&&(names.length()<=0)) {
				return format(FILENAME_WITH_ALERT_FORMAT_ONLY_RANGE, start, end, System.currentTimeMillis());				
			} else {
				return format(FILENAME_WITH_ALERT_FORMAT_WITH_RANGE, start, end, names, categories, types, System.currentTimeMillis());
			}
		} else {
			// No range: with no filters either, the name is just Alert-<millis>.csv; otherwise
			// names, categories and types follow in that order.
			if ((categories.length()<=0)&&(types.length()<=0)&&(names.length()<=0)) {
				return format(FILENAME_FORMAT_DEFAULT, System.currentTimeMillis());
			} else {
				return format(FILENAME_WITH_ALERT_FORMAT_WITHOUT_RANGE, names, categories, types, System.currentTimeMillis());
			}
		}	  
	  }
	}
	
	/**
	 * Formats through the Formatter built in the constructor, so its locale applies to every
	 * filename.
	 */
	private String format(String format, Object... args){
		return formatter.format(format, args).toString();
	}
	
	/**
	 * Joins the criteria categories with "+", so [net, disk] gives "net+disk". An empty list gives
	 * "", which createFilename reads as no category filter.
	 */
	private String getAlertCategories() {
		String names="";
		List<String> xList=this.alertSearchCriteria.getCategories();
		if(xList.size() > 0) {
			for (String x : xList){
				if(names.length() < 1) {
					names=x;
				} else {
					names=names + "+" + x;
				}			
			}
		}
		return names;
	}
	
	/**
	 * Same "+" join as getAlertCategories, over the criteria types.
	 */
	private String getAlertTypes() {
		String names="";
		List<String> xList=this.alertSearchCriteria.getTypes();
		if(xList.size() > 0) {
			for (String x : xList){
				if(names.length() < 1) {
					names=x;
				} else {
					names=names + "+" + x;
				}			
			}
		}
		return names;
	}
	
	/**
	 * Same "+" join, over the criteria names.
	 */
	private String getAlertNames() {
		String names="";
		List<String> xList=this.alertSearchCriteria.getNames();
		if(xList.size() > 0) {
			for (String x : xList){
				if(names.length() < 1) {
					names=x;
				} else {
					names=names + "+" + x;
				}			
			}
		}
		return names;
	}
	
	/**
	 * Lower bound as epoch-millis text, or "0" when none is set; createFilename relies on that "0"
	 * being one character.
	 */
	private String getAlertRangeStart() {
		String start="0";
		Date from=this.alertSearchCriteria.getNotificationFirstLaterThan();
		if(from != null) {
			Long fromTime = from.getTime();
			start = fromTime.toString();
		}
		return start;
	}

	/**
	 * Upper bound, with the same "0" default as getAlertRangeStart.
	 */
	private String getAlertRangeEnd() {
		String end="0";
		Date to=this.alertSearchCriteria.getNotificationLastEarlierThan();
		if(to != null) {
			Long toTime = to.getTime();
			end = toTime.toString();
		}
		return end;
	}

	protected byte[] getData(FileMediaType type) {
		return getDataX(type, true);
	}
	
	protected byte[] getData(FileMediaType type, boolean includeHeader) {
		return getDataX(type, includeHeader); 
	}
	
	/**
	 * Only CSV is produced; any other media type throws XSBFileTypeNotSupportedException before
	 * any query runs.
	 */
	protected byte[] getDataX(FileMediaType type, boolean includeHeader) {
		if (!type.equals(FileMediaType.CSV_TYPE)) 
			throw new XSBFileTypeNotSupportedException();
		return getTextData();
	}
	
	/**
	 * Builds the whole export in one buffer: the header, then a single query from index 0 for
	 * every counted row, with the count narrowed to int. When the count is 0 the result is just
	 * the header line.
	 */
	private byte[] getTextData() {
		StringBuffer stringBuffer = new StringBuffer();
		createHeaders(stringBuffer, alertSearchCriteria);
		
		long total = querySize(this.alertSearchCriteria);	
		if (total > 0) {
			queryAndWrite(stringBuffer, alertSearchCriteria, 0, (int)total);
		}	
		return String.valueOf(stringBuffer).getBytes(StandardCharsets.UTF_8);
	}
	
	protected byte[] getAlertData(FileMediaType type, boolean includeHeader, int startIndex, int pageSize) {
		if (!type.equals(FileMediaType.CSV_TYPE)) 
			throw new XSBFileTypeNotSupportedException();
		return getAlertTextData(includeHeader, startIndex, pageSize);
	}
	
	private byte[] getAlertTextData(boolean includeHeader, int startIndex, int pageSize) {
		StringBuffer stringBuffer = new StringBuffer();
		if (includeHeader) {
			createHeaders(stringBuffer, alertSearchCriteria);
		}
		
		// The count is queried again for every page; when it is 0 the page holds at most the
		// header.
		long total = querySize(this.alertSearchCriteria);	
		if (total > 0) {
			queryAndWrite(stringBuffer, alertSearchCriteria, startIndex, pageSize);
		}	
		return String.valueOf(stringBuffer).getBytes(StandardCharsets.UTF_8);
	}
	
	/**
	 * Counts matches using a duplicate of the criteria. If duplicating throws
	 * CloneNotSupportedException, the error is logged and 0 is returned, so callers write no rows
	 * instead of failing.
	 */
	private long querySize(AlertSearchCriteria sC){
		long count = 0;
		try {
			count = this.notificationService.getAlertSearchResultsCount(
					(AlertSearchCriteria) sC.duplicate());
		} catch (CloneNotSupportedException e) {
			logger.error(e.toString());
		}
		return count;
	}
	
	private void queryAndWrite(final StringBuffer stringBuffer, 
		AlertSearchCriteria sc, int startIndex, int queryCount) {
		// Paging values are set on a duplicate, not on the criteria held in the field. If
		// duplicating fails, nothing is written and the error is only logged.
		AlertSearchCriteria sC;
		try {
			sC = (AlertSearchCriteria) sc.duplicate();
		} catch (CloneNotSupportedException e) {
			logger.error(e.toString());
			return;
		}
		sC.setStartIndex(startIndex);
		sC.setRequestCount(queryCount);
		List<AlertDTO> alertDTOs = this.notificationService.searchAlerts(sC);
		for(AlertDTO dto : alertDTOs) {
			writeRow(stringBuffer, dto);
		}
	}
	
	/**
	 * Twelve column names, in the order writeRow fills them, ended by the platform line separator.
	 */
	private void createHeaders(StringBuffer stringBuffer, AlertSearchCriteria sc) {
		stringBuffer.append("Time");
		stringBuffer.append(DELIM);
		stringBuffer.append("ReadableTime");
		stringBuffer.append(DELIM);
		stringBuffer.append("Name");
		stringBuffer.append(DELIM);
		stringBuffer.append("Category");
		stringBuffer.append(DELIM);
		stringBuffer.append("Type");
		stringBuffer.append(DELIM);
		stringBuffer.append("DataSource");
		stringBuffer.append(DELIM);
		stringBuffer.append("First");
		stringBuffer.append(DELIM);
		stringBuffer.append("ReadableFirst");
		stringBuffer.append(DELIM);
		stringBuffer.append("Last");
		stringBuffer.append(DELIM);
		stringBuffer.append("ReadableLast");
		stringBuffer.append(DELIM);
		stringBuffer.append("Level");
		stringBuffer.append(DELIM);
		stringBuffer.append("Message");
		newLine(stringBuffer);
	}
	
	private void newLine(StringBuffer stringBuffer) {
		stringBuffer.append(newline);
	}
	
	/**
	 * Writes one CSV line per alert. Each time appears twice: first as raw epoch millis, then
	 * through dateFormat.
	 */
	private void writeRow(StringBuffer stringBuffer, AlertDTO dto) {
		stringBuffer.append(dto.getNotificationTime().getTime());
		stringBuffer.append(DELIM);
		stringBuffer.append(dateFormat.format(dto.getNotificationTime().getTime()));
		stringBuffer.append(DELIM);
		stringBuffer.append(dto.getName());
		stringBuffer.append(DELIM);
		stringBuffer.append(dto.getCategory());
		stringBuffer.append(DELIM);
		stringBuffer.append(dto.getType());
		stringBuffer.append(DELIM);
		// A null data source becomes a single space, so the row keeps all twelve columns.
		if (dto.getDataSource() != null) {
			stringBuffer.append(dto.getDataSource());
		} else {
			stringBuffer.append(" ");
		}
		stringBuffer.append(DELIM);
		stringBuffer.append(dto.getFirst().toString());
		stringBuffer.append(DELIM);
		stringBuffer.append(dateFormat.format(dto.getFirst()));
		stringBuffer.append(DELIM);
		stringBuffer.append(dto.getLast().toString());
		stringBuffer.append(DELIM);
		stringBuffer.append(dateFormat.format(dto.getLast()));
		stringBuffer.append(DELIM);
		stringBuffer.append(dto.getLevel().toString());
		stringBuffer.append(DELIM);
		// Commas are removed from the message so it cannot add columns; a null message becomes a
		// single space.
		if (dto.getMessage() != null) {
			stringBuffer.append(dto.getMessage().replace(",", ""));
		} else {
			stringBuffer.append(" ");
		}
		newLine(stringBuffer);
	}
	
	/**
	 * Download CSV
	 * 
	 * @param type type of download 
	 * @param outputDisplayName  name of file
	 * @param response The HttpServletResponse
	 */
	public void alertDownload(String type, String outputDisplayName, HttpServletResponse response, boolean includeHeader) {
		alertDownload(FileMediaType.getMediaType(type), outputDisplayName, response, includeHeader);
	}
	
	/**
	 * Download CSV
	 * 
	 * @param type type of download 
	 * @param outputDisplayName  name of file
	 * @param response The HttpServletResponse
	 */
	public void alertDownload(FileMediaType type, String outputDisplayName, HttpServletResponse response, boolean includeHeader) {
		// Fixed page size. numberOfLoops is total / 300 + 1, so 650 alerts give 3 pages starting
		// at 0, 300 and 600. With 0 alerts there is one page, holding at most the header.
		int pageSize = 300;
		byte[]buff = null;
		int bufferLength = 0;
		int startIndex = 0;
		boolean addHeader = false;
		ServletOutputStream outputStream = null;
		long total = querySize(this.alertSearchCriteria);
		int numberOfLoops = (int) (total / pageSize) + 1;
		try {
			// The headers are set right after the stream is obtained, before any body bytes are
			// written. An IOException here becomes an XSBException that names the file.
			outputStream = response.getOutputStream();
			response.setHeader("Content-Type", FileMediaType.getContentTypeString(type) + ";charset=UTF-8");
			if (FileMediaType.isDownloadMediaType(type)) {
				response.setHeader("Content-Disposition", "attachment; filename=" + outputDisplayName);
			}

		} catch (IOException ioe) {
			throw new XSBException("Download " + outputDisplayName, ioe);
		}
		
		for(int loop=0; loop < numberOfLoops; loop++) {
			// The header row goes only into the first page, and only when includeHeader is set.
			if (includeHeader && loop == 0) {
				addHeader=true;
			} else {
				addHeader=false;
			}
			buff = getAlertData(type, addHeader, startIndex, pageSize);
			// An empty page writes nothing. That happens, for example, on the extra page when the
			// total is an exact multiple of 300.
			if (buff.length > 0) {
				try {
					outputStream.write(buff);		
				} catch (IOException ioe) {
					throw new XSBException("Download " + outputDisplayName, ioe);
				}
			}
			// bufferLength adds up the bytes of every page for the content length set at the end.
			bufferLength+=buff.length;
			startIndex+=pageSize;
		}
		// Flush failures are logged rather than thrown, so the status is still set to 200.
		try{
			outputStream.flush();
			response.flushBuffer();
		} catch(IOException e) {
			logger.error(e.toString());
		}
		response.setContentLength(bufferLength);
		response.setStatus(HttpStatus.OK.value());		
	}	


	/**
	 * Sends the content type and attachment headers with no body and a content length of 0.
	 */
	public void getEmptyAlertLog(String type, String outputDisplayName, HttpServletResponse response, boolean includeHeader) {
		ServletOutputStream outputStream = null;
		FileMediaType mediaType = FileMediaType.getMediaType(type);
		int bufferLength = 0;
			try {
				outputStream = response.getOutputStream();
				response.setHeader("Content-Type", FileMediaType.getContentTypeString(mediaType) + ";charset=UTF-8");
				if (FileMediaType.isDownloadMediaType(mediaType)) {
					response.setHeader("Content-Disposition", "attachment; filename=" + outputDisplayName);
				}
			} catch (IOException ioe) {
				throw new XSBException("Download " + outputDisplayName, ioe);
			}
			try{
				outputStream.flush();
				response.flushBuffer();
			} catch(IOException e) {
				logger.error(e.toString());
			}
			response.setContentLength(bufferLength);
			response.setStatus(HttpStatus.OK.value());
	}
}
