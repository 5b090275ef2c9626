/*
 * Lists the report output formats, each with the lowercase token used to look it up. It maps a
 * format to an HTTP content type and marks which formats are downloaded as file attachments.
 * Lookup by token returns UNKNOWN_TYPE instead of failing.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons;

import java.util.HashSet;
import java.util.Set;

public enum ReportMediaType {

    HTML_TYPE("html"),
    PDF_TYPE("pdf"),
    EXCEL_TYPE("excel"),
    WORD_TYPE("word"),
    IMG_TYPE("img"),
    SAMPLE_TYPE("sample"),
    UNKNOWN_TYPE("unknown");

	private final String name;
	/**
	 * The anonymous subclass's initializer block fills the set once, when the class loads.
	 */
	public static final Set<ReportMediaType> SUPPORTED_DOWNLOAD_MEDIA_TYPE = new HashSet<ReportMediaType>(){ {
		add(ReportMediaType.EXCEL_TYPE);
		add(ReportMediaType.WORD_TYPE);
		add(ReportMediaType.PDF_TYPE);
	}};

	private ReportMediaType(String s) {
		name = s;
	}

	/**
	 * The comparison is exact and case-sensitive, and null never matches.
	 */
	public boolean equalsName(String otherName) {
		return (otherName == null) ? false : name.equals(otherName);
	}

	public String toString() {
		return this.name;
	}

	/**
	 * IMG and SAMPLE share image/png. HTML, UNKNOWN and any other constant fall through to
	 * text/html.
	 */
	public final static String getContentTypeString(ReportMediaType type) {
		switch (type) {
		case EXCEL_TYPE:
			return "application/vnd.ms-excel";
		case WORD_TYPE:
			return "application/msword";
		case PDF_TYPE:
			return "application/pdf";
		case IMG_TYPE:
		case SAMPLE_TYPE:
			return "image/png";
		case HTML_TYPE:
		default:
			return "text/html";
		}
	}

	/**
	 * The search stops at the first matching token: "PDF" or null gives UNKNOWN_TYPE, while "pdf"
	 * gives PDF_TYPE.
	 */
	public final static ReportMediaType getMediaType(String mediaType) {
		for (ReportMediaType reportMediaType : values()) {
			if (reportMediaType.equalsName(mediaType)) {
				return reportMediaType;
			}
		}
        return UNKNOWN_TYPE;
	}
	
	/**
	 * The array follows HashSet iteration order, which need not match declaration order.
	 */
	public final static ReportMediaType[] getDownloadMediaType() {
		ReportMediaType[] reportMediaType = new ReportMediaType[SUPPORTED_DOWNLOAD_MEDIA_TYPE.size()];
		SUPPORTED_DOWNLOAD_MEDIA_TYPE.toArray(reportMediaType);
		return reportMediaType;
	}
	
	/**
	 * This switch names the same three constants as SUPPORTED_DOWNLOAD_MEDIA_TYPE, and the two
	 * must be changed together to stay in agreement.
	 */
	public final static boolean isDownloadMediaType(ReportMediaType type) {
		switch (type) {
		case EXCEL_TYPE:
		case WORD_TYPE:
		case PDF_TYPE:
			return true;
		case HTML_TYPE:
		default:
			return false;
		}
	}
}
