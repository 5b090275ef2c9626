package com.melrotra.dp.xsb.reports.create;

import com.melrotra.dp.xsb.reports.dto.ReportDetail;

import java.util.Locale;

/**
 * Implementations build one report for a locale from a report detail and design file, returning a
 * String result.
 */
public interface CreateReport {
	/**
	 * Generate the report
	 * @param locale  - Locale
	 * @param reportDetail - ReportDetail
	 * @param designFile - design file
	 * @return result of the report creation
	 */
	public String create(Locale locale, ReportDetail reportDetail, String designFile);

}
