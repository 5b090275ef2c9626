/*
 * Renders a report document to HTML through a fresh ReportHTMLRenderer built from the locale and
 * the injected engine factory. The path overload hands its string straight to the renderer, while
 * the two stream overloads first copy the stream into a temporary file and pass its resolved path.
 * Both setters should be called before any render, since the factory is passed to each renderer
 * and the message source is read in the error paths. Stream overloads turn IOExceptions into
 * XSBException and other failures into XSBReportRenderException, and in every outcome they delete
 * the temp file and close the stream.
 */
package com.melrotra.dp.xsb.reports.render.birt.html.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.reports.render.RenderReport;
import com.melrotra.dp.xsb.reports.render.XSBReportRenderException;
import com.melrotra.dp.xsb.reports.render.birt.html.impl.messages.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Random;

import org.eclipse.birt.report.model.api.IResourceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for the interface to render report with BIRT.
 *
 */
public class RenderReportBirtHTMLImpl implements RenderReport {
	
	/** Messages holder */
	private EnumMessageSource messages = null;

	/** Factory to get the report engine */
	private XSBReportEngineFactory reportEngineFactory; 

	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(RenderReportBirtHTMLImpl.class);

	/** Name pattern and extension of the temporary file holding the copied report document */
	private static final String TEMPFILE = "BirtRenderTempHTML_%s";
	/**
	 * With a random long of 123 the prefix is "BirtRenderTempHTML_123"; Files.createTempFile still
	 * appends its own unique part before this extension.
	 */
	private static final String TEMPFILE_EXT = ".tmp";

	/**
	 * Set the report engine factory.
	 * 
	 * @param factory - Report engine factory
	 */
	public void setReportEngineFactory(XSBReportEngineFactory factory) {
		this.reportEngineFactory = factory;
	}

	/**
	 * Set the messages holder that can be used to format exception messages.
	 * 
	 * @param messages - Messages holder
	 */
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	@Override
	public RenderOutput render(Locale locale, String reportDocument, String imageURLBase) {
		try {
			// A new renderer is built per call, so no rendering state is shared between calls.
			ReportHTMLRenderer birtHTMLRenderer = new ReportHTMLRenderer(locale, reportEngineFactory);
			return birtHTMLRenderer.renderReport(reportDocument, imageURLBase);
		} catch (Exception e) {
			// Any failure, including one from building the renderer, is reported under one
			// localized message with the cause kept.
			String message = messages.getMessage(locale, Messages.MSG_REPORTSRENDERHTML_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		}
	}

	@Override
	public RenderOutput render(Locale locale, InputStream reportDocument, String imageURLBase) {
		RenderOutput renderOutput = null;
		Path tempFile = null;
		try {
			tempFile = Files.createTempFile(String.format(TEMPFILE, new Random(System.currentTimeMillis()).nextLong()), TEMPFILE_EXT);
			// REPLACE_EXISTING is required because createTempFile already created the empty file,
			// and a plain copy would fail with FileAlreadyExistsException.
			Files.copy(reportDocument, tempFile, StandardCopyOption.REPLACE_EXISTING);
			ReportHTMLRenderer birtHTMLRenderer = new ReportHTMLRenderer(locale, reportEngineFactory);
			// toRealPath resolves links and needs the file to exist, which the copy above ensures.
			renderOutput = birtHTMLRenderer.renderReport(tempFile.toRealPath().toString(), imageURLBase);
		} catch (IOException e) {
			throw new XSBException(e.getMessage(), e);
		} catch (Exception e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSRENDERHTML_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		} finally {
			// tempFile stays null when creation failed, and then there is nothing to delete.
			if (null != tempFile) {
				try {
					Files.delete(tempFile);
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
			// The caller's stream is closed here whether rendering worked or not, so it cannot be
			// reused afterwards.
			if (null != reportDocument) {
				try {
					reportDocument.close();
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
		}
		return renderOutput;
	}

	@Override
	public RenderOutput render(Locale locale, InputStream reportDocument, String imageURLBase, IResourceLocator resourceLocator) {
		RenderOutput renderOutput = null;
		Path tempFile = null;
		try {
			// Same temp-file flow as the overload above, except the resource locator is passed on
			// to the renderer.
			tempFile = Files.createTempFile(String.format(TEMPFILE, new Random(System.currentTimeMillis()).nextLong()), TEMPFILE_EXT);
			Files.copy(reportDocument, tempFile, StandardCopyOption.REPLACE_EXISTING);
			ReportHTMLRenderer birtHTMLRenderer = new ReportHTMLRenderer(locale, reportEngineFactory);
			renderOutput = birtHTMLRenderer.renderReport(tempFile.toRealPath().toString(), imageURLBase, resourceLocator);
		} catch (IOException e) {
			throw new XSBException(e.getMessage(), e);
		} catch (Exception e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSRENDERHTML_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		} finally {
			if (null != tempFile) {
				try {
					Files.delete(tempFile);
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
			if (null != reportDocument) {
				try {
					reportDocument.close();
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
		}
		return renderOutput;
	}
}
