/*
 * Streams bytes produced by a subclass to a servlet response as a file. The string overload
 * resolves the type name through FileMediaType.getMediaType and delegates to the enum overload.
 * That overload asks the subclass's two-argument getData for the bytes and sets a UTF-8
 * Content-Type. It adds an attachment disposition for download types, writes and flushes the body,
 * and then sets length and status. I/O failures are rethrown as XSBException naming the encoded
 * file.
 */
package com.melrotra.dp.xsb.api.commons.file;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public abstract class FileDownloader {

	private static final Logger logger = LoggerFactory.getLogger(FileDownloader.class);

	protected abstract byte[] getData(FileMediaType type);

	protected abstract byte[] getData(FileMediaType type, boolean isExcalationDownload);

	public void download(String type, String outputDisplayName, HttpServletResponse response,
			boolean isExcalationDownload) {
		// An unrecognised name becomes UNKNOWN_TYPE, which gets the fallback content type and no
		// attachment header.
		FileDownloader.this.download(FileMediaType.getMediaType(type), outputDisplayName, response,
				isExcalationDownload);
	}

	public void download(FileMediaType type, String outputDisplayName, HttpServletResponse response,
			boolean isExcalationDownload) {

		byte[] buff = getData(type, isExcalationDownload);
		String filename = formatFilename(outputDisplayName);

		response.setHeader(HttpHeaders.CONTENT_TYPE, FileMediaType.getContentTypeString(type) + ";charset=UTF-8");
		if (FileMediaType.isDownloadMediaType(type)) {
			// The name comes URL-encoded from formatFilename, so "a b.pdf" is sent as "a+b.pdf".
			response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + filename);
		}
		try {
			ServletOutputStream outputStream = response.getOutputStream();
			// An empty array writes nothing but the stream is still flushed, giving an empty body.
			if (buff.length > 0) {
				outputStream.write(buff);
			}
			outputStream.flush();
			response.flushBuffer();
		} catch (IOException ioe) {
			throw new XSBException("download " + filename, ioe);
		}
		response.setContentLength(buff.length);
		response.setStatus(HttpStatus.OK.value());

	}

	private static String formatFilename(String name) {
		String formatted;
		try {
			formatted = URLEncoder.encode(name, StandardCharsets.UTF_8.toString());
		} catch (UnsupportedEncodingException e) {
			// should never happen
			logger.error("Failed to encode filename '" + name + "\"...defaulting to original filename", e);
			formatted = name;
		}
		return formatted;
	}
}
