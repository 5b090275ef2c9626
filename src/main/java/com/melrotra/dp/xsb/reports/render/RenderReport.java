/*
 * Declares rendering of a report design for a locale and product code into a RenderOutput, with
 * the design given as a string or as an input stream.
 */
package com.melrotra.dp.xsb.reports.render;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;

import java.io.InputStream;
import java.util.Locale;

import org.eclipse.birt.report.model.api.IResourceLocator;

public interface RenderReport {	
	public RenderOutput render(Locale locale, String designFile, String productCode);
	public RenderOutput render(Locale locale, InputStream reportFile, String productCode);
	/**
	 * Overload that also takes a BIRT resource locator for resolving resources the design refers
	 * to.
	 */
	public RenderOutput render(Locale locale, InputStream reportFile, String productCode, IResourceLocator resourceLocator);
	/**
	 * The render methods take no message source or engine factory, so these setters supply both to
	 * an implementation.
	 */
	public void setMessages(EnumMessageSource messages);
	public void setReportEngineFactory(XSBReportEngineFactory factory);
}
