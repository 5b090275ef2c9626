package com.melrotra.dp.xsb.reports.common;

import java.util.Locale;

import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.IResourceLocator;

/**
 * Implementations build BIRT report engines and write connection details into the named data
 * source of a report runnable.
 */
public interface XSBReportEngineFactory {
	/*
	 * This method creates a birt report engine
	 */
	public IReportEngine createReportEngine();

	/*
	 * This method creates a birt report engine using the given resource locator
	 */
	public IReportEngine createReportEngine(final IResourceLocator resourceLocator);

	/*
	 * This method sets data source details in a report runnable
	 */
	public void setReportDataSourceCredentials(IReportRunnable runnable, String dataSourceName);

	/*
	 * This method sets data source details in a report runnable for the given locale
	 */
	public void setReportDataSourceCredentials(IReportRunnable runnable, String dataSourceName, Locale locale);

}
