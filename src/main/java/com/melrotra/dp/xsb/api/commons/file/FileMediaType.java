/*
 * Enumerates report formats by a lowercase name and maps each to a MIME content type and to
 * whether it is sent as an attachment. getMediaType matches an exact name and falls back to
 * UNKNOWN_TYPE. FileDownloader uses getContentTypeString and isDownloadMediaType together when
 * writing a response. SUPPORTED_DOWNLOAD_MEDIA_TYPE is a separate, smaller set of four types that
 * getDownloadMediaType copies into an array.
 */
package com.melrotra.dp.xsb.api.commons.file;

import java.util.HashSet;
import java.util.Set;

/**
 * Representation of downloadable content types for reports.
 */
public enum FileMediaType {

	HTML_TYPE("html"),
	PDF_TYPE("pdf"),
	WORD_TYPE("word"),
	EXCEL_TYPE("excel"),
	TEXT_TYPE("text"),
	CSV_TYPE("csv"),
	ZIP_TYPE("zip"),
	IMG_TYPE("img"),
	SAMPLE_TYPE("sample"),
	UNKNOWN_TYPE("unknown");

	private final String name;

	FileMediaType(String displayName) {
		this.name = displayName;
	}

	public boolean equalsName(String otherName) {
		// Case-sensitive, so "PDF" matches no constant and getMediaType returns UNKNOWN_TYPE.
		return otherName == null ? false : name.equals(otherName);
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static final String getContentTypeString(FileMediaType type) {
		switch (type) {
		case EXCEL_TYPE:
			return "application/vnd.ms-excel";
		case WORD_TYPE:
			return "application/word";
		case PDF_TYPE:
			return "application/pdf";
		case TEXT_TYPE:
			return "text/plain";
		case CSV_TYPE:
			return "text/csv";
		case ZIP_TYPE:
			return "application/zip";
		case IMG_TYPE:
			return "image/png";
		case SAMPLE_TYPE:
			return "image/png";
		}
		// HTML_TYPE and UNKNOWN_TYPE both reach this fallback.
		return "html/text";
	}

	public static final FileMediaType getMediaType(String mediaType) {
		for (FileMediaType reportMediaType : FileMediaType.values()) {
			if (reportMediaType.equalsName(mediaType)) {
				return reportMediaType;
			}
		}
		return UNKNOWN_TYPE;
	}

	public static final FileMediaType[] getDownloadMediaType() {
		// Each call returns a new array whose order follows HashSet iteration, not declaration
		// order.
		FileMediaType[] reportMediaType = new FileMediaType[SUPPORTED_DOWNLOAD_MEDIA_TYPE.size()];
		SUPPORTED_DOWNLOAD_MEDIA_TYPE.toArray(reportMediaType);
		return reportMediaType;
	}

	public static final Set<FileMediaType> SUPPORTED_DOWNLOAD_MEDIA_TYPE = new HashSet<FileMediaType>() {
		{
			add(EXCEL_TYPE);
			add(WORD_TYPE);
			add(PDF_TYPE);
			add(HTML_TYPE);
		}
	};

	/**
	 * IMG_TYPE, SAMPLE_TYPE and UNKNOWN_TYPE return false and so are sent without an attachment
	 * header.
	 */
	public static final boolean isDownloadMediaType(FileMediaType type) {
		switch (type) {
		case HTML_TYPE:
		case EXCEL_TYPE:
		case WORD_TYPE:
		case PDF_TYPE:
		case TEXT_TYPE:
		case CSV_TYPE:
		case ZIP_TYPE:
			return true;
		}
		return false;
	}

}
