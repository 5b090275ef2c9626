/*
 * Delivers report output to HTTP clients, either as a ResponseEntity holding the bytes or by
 * writing straight to a servlet response. downloadHtml and the path-based void download turn their
 * input into a byte array and pass it to downloadCommon, which sets the headers and writes the
 * body. readFile reads a whole file into an array sized from File.length(), rejecting missing and
 * empty files. downloadFile streams a file from inside a given directory after checking canonical
 * paths. Failures are logged through the localized message source, then rethrown as
 * XSBDownloadFileIOException or XSBDownloadFileNotExistException.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.action;

import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportMediaType;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBDownloadFileIOException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBDownloadFileNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.messages.LogMessages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class FileDownloader {

	private static final Logger logger = LoggerFactory.getLogger(FileDownloader.class);

	@Autowired
	private ReportsServiceFactory reportsServiceFactory;

	public void setReportsServiceFactory(ReportsServiceFactory reportsServiceFactory) {
		this.reportsServiceFactory = reportsServiceFactory;
	}

	/**
	 * The qualifier selects the bean named logMessageResource, which supplies the localized log
	 * text on every failure path here.
	 */
	@Autowired
	@Qualifier("logMessageResource")
	private EnumResourceBundleMessageSource commonLogMessageResource;

	/**
	 * The Content-Disposition filename is outputFileName exactly as given, including any directory
	 * part. Exposing that header lets script in a cross-origin browser call read it.
	 */
	public ResponseEntity<byte[]> download(String outputFileName, ReportMediaType type, Locale locale) {
		HttpHeaders header = new HttpHeaders();
		header.add(HttpHeaders.CONTENT_TYPE, ReportMediaType.getContentTypeString(type) + ";charset=UTF-8");
		header.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + outputFileName);
		header.add(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, HttpHeaders.CONTENT_DISPOSITION);

		byte[] buff = null;
		int readLength = 0;
		File file = new File(outputFileName);
		FileInputStream fin = null;
		// A missing file has length 0. The FileInputStream constructor then throws
		// FileNotFoundException, an IOException, which is turned into XSBDownloadFileIOException.
		buff = new byte[(int) file.length()];
		try {
			// The inner finally closes the stream. The outer catch maps open, read and close
			// failures alike.
			try {
				fin = new FileInputStream(file);
				readLength = fin.read(buff);
			} finally {
				if (fin != null) {
					fin.close();
				}
			}
		} catch (IOException ioe) {
			logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBDownloadFileIOException,
					new Object[]{outputFileName, "download"}));
			throw new XSBDownloadFileIOException(outputFileName, ioe);
		}
		// The length is what the single read call returned, not necessarily the buffer size.
		header.setContentLength(readLength);
		return new ResponseEntity<byte[]>(buff, header, HttpStatus.OK);
	}

	public void downloadHtml(String outputDisplayName, RenderOutput renderOutput, HttpServletResponse response, boolean viewType, Locale locale) {
		byte[] buff = null;
		try {
			// The text is encoded as UTF-8 to match the charset declared in the content type
			// header.
			buff = renderOutput.getOutput().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBDownloadFileIOException,
					new Object[]{outputDisplayName, "downloadHtml"}));
			throw new XSBDownloadFileIOException(outputDisplayName, e);
		}
		// HTML_TYPE prints as "html", so "report" becomes "report.html".
		downloadCommon(buff, ReportMediaType.HTML_TYPE, outputDisplayName + "." + ReportMediaType.HTML_TYPE, response, viewType, locale);
	}

	public void download(String outputDisplayName, String outputFileName, ReportMediaType type, HttpServletResponse response, boolean viewType, Locale locale) {
		byte[] buff = readFile(locale, outputFileName);

		// The extension is kept from the last dot of the stored file, so display name "Sales" with
		// "/tmp/r1.pdf" gives "Sales.pdf". A name without a dot makes substring(-1) throw.
		downloadCommon(buff, type, outputDisplayName + outputFileName.substring(outputFileName.lastIndexOf(".")), response, viewType, locale);
	}

	public void downloadCommon(byte[] buff, ReportMediaType type, String outputDisplayName, HttpServletResponse response, boolean viewType, Locale locale) {
		// Headers are set before the output stream is written, because a committed response no
		// longer accepts header changes.
		response.setHeader(HttpHeaders.CONTENT_TYPE, ReportMediaType.getContentTypeString(type) + ";charset=UTF-8");
		// Only excel, word and pdf get an attachment header, and only when viewType is false. HTML
		// and image output, or any type with viewType true, is sent without one.
		if(ReportMediaType.isDownloadMediaType(type) && !viewType) {
			response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + outputDisplayName);
			response.setHeader(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, HttpHeaders.CONTENT_DISPOSITION);
		}
		try {
			ServletOutputStream outputStream = response.getOutputStream();
			// An empty buffer skips the write but is still flushed, so the response is committed.
			if (buff.length > 0) {
				outputStream.write(buff);
			}
			outputStream.flush();
			response.flushBuffer();
		} catch (IOException ioe) {
			logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBDownloadFileIOException,
					new Object[]{outputDisplayName, "downloadCommon"}));
			throw new XSBDownloadFileIOException(outputDisplayName, ioe);
	    } 		
		response.setContentLength(buff.length);
		response.setStatus(HttpStatus.OK.value());
	}

	public byte[] readFile(Locale locale, String fileName) {
		byte[] buff = null;
		int readSize = 0;
		File file = new File(fileName);

		// Checking existence first reports a missing file with its own exception instead of a
		// generic I/O error.
		if (!file.exists()) {
			logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBDownloadFileNotExistException,
					new Object[]{fileName}));
			throw new XSBDownloadFileNotExistException(fileName);
		}

		FileInputStream fin = null;
		buff = new byte[(int) file.length()];
		try {
			try {
				fin = new FileInputStream(file);
				readSize = fin.read(buff);
			} finally {
				if (fin != null) {
					fin.close();
				}
			}
		} catch (IOException ioe) {
			logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBDownloadFileIOException,
					new Object[]{fileName, "readFile"}));
			throw new XSBDownloadFileIOException(fileName, ioe);
		}
		// One read fills the buffer sized from the file length. An empty file reads 0 bytes and is
		// rejected here with a size error.
		if (readSize <= 0) {
			logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBDownloadFileSizeException,
					new Object[]{fileName, readSize, "readFile"}));
			throw new XSBDownloadFileIOException(fileName);
		}

		return buff;
	}

	public void downloadFile(String path, String filename, HttpServletResponse response) {
		response.setHeader(HttpHeaders.CONTENT_TYPE, "application/octet-stream" + ";charset=UTF-8");
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + filename);
		response.setHeader(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, HttpHeaders.CONTENT_DISPOSITION);
		
		ServletOutputStream outputStream = null;
		FileInputStream inputStream = null;
		try {
			// The separator is appended so the base directory and the target path are built from
			// the same prefix.
			String baseDir = path + System.getProperty("file.separator");
			String filepath = baseDir + filename;
			// Canonical paths resolve ".." and symlinks, so a filename such as "../x" ends up
			// outside the base and is rejected.
			if (!isInsideDirectory(new File(baseDir), new File(filepath))) {
				throw new XSBDownloadFileIOException(filename);
			}
			inputStream = new FileInputStream(filepath);
			outputStream = response.getOutputStream();
			IOUtils.copy(inputStream, outputStream);
			
			outputStream.flush();
			response.flushBuffer();
		} catch (IOException ioe) {
			// The exception's own message becomes the file name argument, so a missing file
			// surfaces with the FileNotFoundException text.
			throw new XSBDownloadFileIOException(ioe.getMessage(), ioe);
		} finally {
			// Each stream is closed on its own, and close failures are only logged so they cannot
			// replace an exception already thrown.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.warn("Failed to close ServletOutputStream.");
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.warn("Failed to close FileInputStream.");
				}
			}
		}
		response.setStatus(HttpStatus.OK.value());
	}

	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		// Path.startsWith compares whole name elements, so "/data/rep" is not a prefix of
		// "/data/reports/a".
		return target.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
	}
}
