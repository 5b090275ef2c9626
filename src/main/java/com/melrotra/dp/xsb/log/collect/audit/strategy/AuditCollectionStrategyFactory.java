/*
 * Builds audit log exports that page through AuditLogSearcher results and write them as UTF-8 CSV.
 * csv writes straight to the caller's stream, and zip puts the same CSV into one entry named after
 * fileBaseName. Both turn an IOException into an XSBException. writeCsv changes the caller's
 * criteria by setting its page size and start index.
 */
package com.melrotra.dp.xsb.log.collect.audit.strategy;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.search.SearchResults;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.log.audit.AuditLogSearcher;
import com.melrotra.dp.xsb.service.log.audit.TranslatedAuditLogEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The audit log exports: every matching entry, translated to the language given, as CSV, either
 * plain or as the one file of a zip archive.
 */
@Component
public class AuditCollectionStrategyFactory {

	private static final String DELIM = ",";
	private static final String NEWLINE = "\r\n";
	private static final int PAGE_SIZE = 1000;

	@Autowired
	private AuditLogSearcher auditLogSearcher;

	public AuditCollectionStrategy csv(String langType) {
		return (out, criteria, fileBaseName) -> {
			try {
				writeCsv(out, criteria, langType);
			} catch (IOException e) {
				throw new XSBException("Audit log file download exception", e);
			}
		};
	}

	public AuditCollectionStrategy zip(String langType) {
		return (out, criteria, fileBaseName) -> {
			try {
				ZipOutputStream zip = new ZipOutputStream(out);
				zip.putNextEntry(new ZipEntry(fileBaseName + ".csv"));
				writeCsv(zip, criteria, langType);
				zip.closeEntry();
				zip.finish();
			} catch (IOException e) {
				throw new XSBException("Audit log file download exception", e);
			}
		};
	}

	private void writeCsv(OutputStream stream, LogQueryCriteria criteria, String langType) throws IOException {
		DateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");
		Writer out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
		out.write("AccessTime,ServerTime,RequesterIP,User,Group,Operation,Description" + NEWLINE);
		criteria.setRequestCount(PAGE_SIZE);
		int written = 0;
		while (true) {
			// Each page starts after the entries written so far. With 2500 matches the start
			// indexes are 0, 1000 and 2000, and the loop ends once written reaches 2500.
			criteria.setStartIndex(written);
			SearchResults<TranslatedAuditLogEntry> results = auditLogSearcher.search(criteria, langType);
			List<TranslatedAuditLogEntry> entries = results.getPageEntries();
			for (TranslatedAuditLogEntry entry : entries) {
				// The first column is the time in epoch milliseconds. Groups are always quoted
				// with inner quotes doubled, and a null group list gives an empty field.
				out.write(entry.getLogTime().getTime() + DELIM + dateFormat.format(entry.getLogTime()) + DELIM
						+ csvField(entry.getRequesterIp()) + DELIM + csvField(entry.getUser()) + DELIM
						+ (entry.getGroups() == null ? "" : "\"" + String.valueOf(entry.getGroups()).replace("\"", "\"\"") + "\"") + DELIM
						+ csvField(entry.getOperation()) + DELIM + csvField(entry.getDescription()) + NEWLINE);
			}
			written += entries.size();
			// An empty page also ends the loop, so a match count above the entries actually
			// returned cannot make it loop forever.
			if (entries.isEmpty() || written >= results.getNumberOfMatches()) {
				break;
			}
		}
		// In zip this flush must come before closeEntry, or buffered text would miss the entry.
		// The writer is not closed, so the stream stays open.
		out.flush();
	}

	/**
	 * Quotes a value only when it holds a comma, quote, CR or LF, doubling any quote, so a"b
	 * becomes "a""b". A null value is written as the text null.
	 */
	private static String csvField(Object value) {
		String s = String.valueOf(value);
		if (s.contains(DELIM) || s.contains("\"") || s.contains("\r") || s.contains("\n")) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}
}
