/*
 * Turns a request map into a download request that holds a report format. It rejects any format
 * that ReportMediaType maps to UNKNOWN_TYPE by throwing XSBInvalidDownloadTypeException.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.domain;

import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportMediaType;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidDownloadTypeException;

import java.util.Map;

public class ReportInstanceDownloadDO{
	private static final String FORMAT_FIELD = "format";
	private String format;
	
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * Reads the "format" entry and validates it before returning. A missing or null entry throws
	 * with an empty string as the parameter. A non-String value fails the cast with
	 * ClassCastException.
	 */
	public static final ReportInstanceDownloadDO deSerialize(final Map<String, Object> inputMap){

		ReportInstanceDownloadDO format = new ReportInstanceDownloadDO();

		Object formatInMap = inputMap.get(FORMAT_FIELD);
		if (formatInMap == null){
			throw new XSBInvalidDownloadTypeException("");
		}else {
			format.setFormat((String)formatInMap);
		}

		validate(format);

		return format;
	}

	public static final void validate(final ReportInstanceDownloadDO format) {

		// Runs after the field is set, so the exception carries the rejected format string.
		if (ReportMediaType.getMediaType(format.getFormat()) == ReportMediaType.UNKNOWN_TYPE) {
			throw new XSBInvalidDownloadTypeException(format.getFormat());
		}
	}
	
}
