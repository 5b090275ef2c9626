package com.melrotra.dp.xsb.reports.render.birt.word.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.reports.render.RenderReport;
import com.melrotra.dp.xsb.reports.render.XSBReportRenderException;
import com.melrotra.dp.xsb.reports.render.birt.word.impl.messages.Messages;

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
 * Renders BIRT report documents to Word output through ReportWordRenderer. The stream overloads
 * first copy the input to a temporary file, because the renderer is given a file path.
 */
public class RenderReportBirtWordImpl implements RenderReport {

	// Localized messages
	private EnumMessageSource messages = null;
	/* dependent services */
	private XSBReportEngineFactory reportEngineFactory;

	private static final Logger logger = LoggerFactory
			.getLogger(RenderReportBirtWordImpl.class);

	private static final String TEMPFILE = "BirtRenderTempDOC_%s";
	private static final String TEMPFILE_EXT = ".tmp";

	/* framework injection */

	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	public void setReportEngineFactory(XSBReportEngineFactory reportEngineFactory) {
		this.reportEngineFactory = reportEngineFactory;
	}

	@Override
	public RenderOutput render(Locale locale, String reportDocument,
			String imageURLBase) {

		RenderOutput renderOutput = null;

		try {
			ReportWordRenderer birtWordRenderer = new ReportWordRenderer(locale,this.reportEngineFactory);
			renderOutput = birtWordRenderer.renderReport(reportDocument, imageURLBase);

		} catch (Exception e) {
			String message = this.messages.getMessage(locale,
					Messages.MSG_REPORTSRENDERWORD_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		}

		return renderOutput;
	}

	@Override
	public RenderOutput render(Locale locale, InputStream reportDocument,
			String imageURLBase) {
		RenderOutput renderOutput = null;

		// Create temporary file for input stream
		java.nio.file.Path tempFile = null;

		// I/O failures surface as XSBException with the raw message. All other failures get the
		// localized render message.
		try {

			// Write contents of the reportDocument input stream to temp file
			// Random number generator for unique file naming
			Random random = new Random(System.currentTimeMillis());
			// nextLong may be negative, so the prefix can read BirtRenderTempDOC_- followed by
			// digits. createTempFile still adds its own unique part.
			tempFile = Files.createTempFile(
					String.format(TEMPFILE, random.nextLong()), TEMPFILE_EXT);

			// REPLACE_EXISTING is required because createTempFile has already created the empty
			// file. A plain copy would fail since the target exists.
			Files.copy(reportDocument, tempFile,
					StandardCopyOption.REPLACE_EXISTING);

			// Render report based on temporary file
			ReportWordRenderer birtExcelRenderer = new ReportWordRenderer(locale, this.reportEngineFactory);
			// toRealPath gives the renderer an absolute path with links resolved, and it throws if
			// the file is missing.
			renderOutput = birtExcelRenderer.renderReport(tempFile.toRealPath().toString(), imageURLBase);

		} catch (IOException e) {
			// Errors while processing file
			throw new XSBException(e.getMessage(), e);
		} catch (Exception e) {
			String message = this.messages.getMessage(locale,
					Messages.MSG_REPORTSRENDERWORD_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		} finally {
			// Done processing the input stream
			try {
				// Runs whether rendering succeeds or fails, so the temporary file is removed
				// either way. A failed delete is only logged, so it cannot replace the result or
				// the original exception.
				if (null != tempFile) { // delete temporary file
					Files.delete(tempFile);
				}
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}

			try {
				// Once passed in, the stream belongs to this method: whenever it is not null, it
				// is closed here, even if rendering fails.
				if (null != reportDocument) { // close input stream
					reportDocument.close();
				}
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}
		}

		return renderOutput;
	}

	/**
	 * Same as the stream overload above, but it also passes the resource locator to the renderer.
	 */
	@Override
	public RenderOutput render(Locale locale,
			InputStream reportDocument, String imageURLBase,
			IResourceLocator resourceLocator) {
		RenderOutput renderOutput = null;

		// Create temporary file for input stream
		java.nio.file.Path tempFile = null;

		try {

			// Write contents of the reportDocument input stream to temp file
			// Random number generator for unique file naming
			Random random = new Random(System.currentTimeMillis());
			tempFile = Files.createTempFile(
					String.format(TEMPFILE, random.nextLong()), TEMPFILE_EXT);

			Files.copy(reportDocument, tempFile,
					StandardCopyOption.REPLACE_EXISTING);

			// Render report based on temporary file
			ReportWordRenderer birtExcelRenderer = new ReportWordRenderer(locale, this.reportEngineFactory);
			renderOutput = birtExcelRenderer.renderReport(tempFile.toRealPath().toString(), imageURLBase, resourceLocator);

		} catch (IOException e) {
			// Errors while processing file
			throw new XSBException(e.getMessage(), e);
		} catch (Exception e) {
			String message = this.messages.getMessage(locale,
					Messages.MSG_REPORTSRENDERWORD_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		} finally {
			// Done processing the input stream
			try {
				if (null != tempFile) { // delete temporary file
					Files.delete(tempFile);
				}
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}

			try {
				if (null != reportDocument) { // close input stream
					reportDocument.close();
				}
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}
		}

		return renderOutput;
	}

}
