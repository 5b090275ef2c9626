/*
 * Renders a BIRT report document to PDF by creating a new ReportPDFRenderer for each call, taking
 * the document as a file path or as a stream. Stream input is first copied to a temp file, because
 * the renderer opens documents by path; the temp file is then deleted and the caller's stream
 * closed. The two-argument stream variant retries up to six times. setMessages and
 * setReportEngineFactory must be called before any render.
 */
package com.melrotra.dp.xsb.reports.render.birt.pdf.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.reports.render.RenderReport;
import com.melrotra.dp.xsb.reports.render.XSBReportRenderException;
import com.melrotra.dp.xsb.reports.render.birt.pdf.impl.messages.Messages;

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

public class RenderReportBirtPDFImpl implements RenderReport {

	private EnumMessageSource messages = null;
	private XSBReportEngineFactory reportEngineFactory;	
	private static final Logger logger = LoggerFactory
			.getLogger(RenderReportBirtPDFImpl.class);

	/**
	 * Prefix template for temp file names; %s takes a random long, and Files.createTempFile adds
	 * its own unique part after the prefix.
	 */
	private static final String TEMPFILE = "BirtRenderTempPDF_%s";
	private static final String TEMPFILE_EXT = ".tmp";
			
	@Override
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;

	}
	@Override
	public void setReportEngineFactory(XSBReportEngineFactory factory) {
		this.reportEngineFactory = factory;
	}

	@Override
	public RenderOutput render(Locale locale, String reportDocument,
			String imageURLBase) {
		RenderOutput renderOutput = null;
		try {
			ReportPDFRenderer birtPDFRenderer = new ReportPDFRenderer(locale, reportEngineFactory);
			renderOutput = birtPDFRenderer.renderReport(reportDocument,
					imageURLBase);
		} catch (Exception e) {
			// Any failure is rethrown with the localized render-error message and the original
			// cause attached.
			String message = messages.getMessage(locale,
					Messages.MSG_REPORTSRENDERPDF_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		}
		return renderOutput;
	}
	@Override
	public RenderOutput render(Locale locale, InputStream reportDocument,
			String imageURLBase) {
		RenderOutput renderOutput = null;
		Path tempFile = null;
		// tempFile and copied persist across attempts, so a retry skips creating and copying once
		// those steps have succeeded; the stream can be read only once.
		boolean copied = false;
		// The loop continues only while every attempt so far has failed: a failure at time 0 gives
		// errorTimes 1 and time 1, so the loop goes on; a success then leaves errorTimes 1 and
		// time 2, so it ends.
		int errorTimes = 0;
		// Retries up to 6 times; stops after the first attempt that does not fail
		for (int time = 0; time < 6 && errorTimes == time; time++) {
			try {
				if (null == tempFile)
					tempFile = Files.createTempFile(String.format(TEMPFILE, new Random(System.currentTimeMillis()).nextLong()), TEMPFILE_EXT);
				if (!copied) {
					// REPLACE_EXISTING is needed because createTempFile has already created the
					// empty file; without it the copy throws FileAlreadyExistsException.
					Files.copy(reportDocument, tempFile, StandardCopyOption.REPLACE_EXISTING);
					copied = true;
				}
				ReportPDFRenderer birtExcelRenderer = new ReportPDFRenderer(locale, reportEngineFactory);
				renderOutput = birtExcelRenderer.renderReport(tempFile.toRealPath().toString(), imageURLBase);
				
			} catch (Exception e) {
				String message = messages.getMessage(locale, Messages.MSG_REPORTSRENDERPDF_ERROR_RENDER_REPORT);
				// Failures before the sixth are logged, and only the sixth is thrown.
				if (++errorTimes == 6)
					throw new XSBReportRenderException(message, e);
				logger.warn(message, e);
			} finally {
				// After a failure below the sixth, errorTimes equals time + 1, so the temp file is
				// kept for the retry. It is deleted on success or on the sixth failure, since the
				// finally block still runs after that throw.
				if (null != tempFile && (errorTimes == time || errorTimes == 6)) {
					try {
						Files.delete(tempFile);
					} catch (IOException e) {
						logger.warn(e.getMessage());
					}
				}
				// The caller's stream is closed once rendering succeeds or the last attempt
				// fails, so callers must not reuse it.
				if (null != reportDocument && (errorTimes == time || errorTimes == 6)) {
					try {
						reportDocument.close();
					} catch (IOException e) {
						logger.warn(e.getMessage());
					}
				}
			}	
		}		
		return renderOutput;
	}
	
	public RenderOutput render(Locale locale, InputStream reportDocument,
									String imageURLBase, IResourceLocator resourceLocator) {
		RenderOutput renderOutput = null;
		Path tempFile = null;
		try {
			tempFile = Files.createTempFile(String.format(TEMPFILE, new Random(System.currentTimeMillis()).nextLong()), TEMPFILE_EXT);			
			Files.copy(reportDocument, tempFile, StandardCopyOption.REPLACE_EXISTING);
			ReportPDFRenderer birtExcelRenderer = new ReportPDFRenderer(locale, reportEngineFactory);
			renderOutput = birtExcelRenderer.renderReport(tempFile.toRealPath().toString(), imageURLBase, resourceLocator);			
		} catch (IOException e) {
			throw new XSBException(e.getMessage(), e);
		} catch (Exception e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSRENDERPDF_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		} finally {
			// This runs on success and failure alike, and there is no retry here.
			if (null != tempFile ) {	
				try {
					Files.delete(tempFile);
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
			if (null != reportDocument ) {	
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
