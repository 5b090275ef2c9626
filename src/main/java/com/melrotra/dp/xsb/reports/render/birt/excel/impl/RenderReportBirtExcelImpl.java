/*
 * Renders a BIRT report document to Excel by handing each call to a new ReportExcelRenderer built
 * from the caller's locale and the injected engine factory. The path overload passes the document
 * location straight through. The two stream overloads first copy the stream into a temporary file
 * and render from that file's real path. They then delete the file and close the stream, whether
 * rendering succeeds or fails. Failures become XSBReportRenderException with localized text,
 * except I/O failures in the stream overloads, which become XSBException.
 */
package com.melrotra.dp.xsb.reports.render.birt.excel.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.reports.render.RenderReport;
import com.melrotra.dp.xsb.reports.render.XSBReportRenderException;
import com.melrotra.dp.xsb.reports.render.birt.excel.impl.messages.Messages;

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
 * {@link RenderReport} implementation that renders BIRT report documents as Excel output.
 */
public class RenderReportBirtExcelImpl implements RenderReport {
	
	/**
	 * Read only when rendering fails, to look up the localized error message.
	 */
	private EnumMessageSource messages = null;
	
	private XSBReportEngineFactory reportEngineFactory;
	
	/**
	 * The %s takes a random long, so a value of -42 gives the prefix "BirtRenderTempXLS_-42".
	 * Files.createTempFile still appends its own suffix.
	 */
	private static final String TEMPFILE = "BirtRenderTempXLS_%s" ;
	private static final String TEMPFILE_EXT = ".tmp" ;

	private static final Logger logger = LoggerFactory.getLogger(RenderReportBirtExcelImpl.class);

	
	/**
	 * IOC dependency injection 
	 */
	public void setMessages(EnumMessageSource messages) {
        this.messages = messages;
    }
	
	public void setReportEngineFactory(XSBReportEngineFactory factory ) {
	     reportEngineFactory = factory ;
	}
	
	@Override
	public RenderOutput render(Locale locale, String reportDocument, String imageURLBase) {
		RenderOutput renderOutput = null ;
		
		 try {
			 // A new renderer is built on every call, so no renderer state carries over between
			 // calls.
			 ReportExcelRenderer birtExcelRenderer = new ReportExcelRenderer(locale, reportEngineFactory);
			 renderOutput = birtExcelRenderer.renderReport(reportDocument, imageURLBase);	              
         } catch(Exception e) {
                 String message = messages.getMessage(locale, Messages.MSG_REPORTSRENDEREXCEL_ERROR_RENDER_REPORT);				               		
                 throw new XSBReportRenderException(message, e);
         }
		 return renderOutput ;
	}

	@Override
    public RenderOutput render(Locale locale, InputStream reportDocument, String imageURLBase) {
		RenderOutput renderOutput = null ;
		Path tempFile =	null;
		try {
			//copies the content to the disk
			 tempFile = Files.createTempFile(String.format(TEMPFILE, Long.valueOf(
					new Random(System.currentTimeMillis()).nextLong())),
					TEMPFILE_EXT);
			// REPLACE_EXISTING is required because createTempFile has already created the empty
			// file. Without it, the copy throws FileAlreadyExistsException.
			Files.copy(reportDocument, tempFile, StandardCopyOption.REPLACE_EXISTING);
			ReportExcelRenderer birtExcelRenderer = new ReportExcelRenderer(locale,reportEngineFactory);
			// toRealPath needs the file to exist and passes an absolute, link-resolved path to the
			// renderer.
			renderOutput = birtExcelRenderer.renderReport(tempFile.toRealPath().toString(),	imageURLBase);
		} catch (IOException e) {
			throw new XSBException(e.getMessage(), e);
		} catch (Exception e) {
			String message = messages.getMessage(locale,Messages.MSG_REPORTSRENDEREXCEL_ERROR_RENDER_REPORT);
			throw new XSBReportRenderException(message, e);
		} finally {
			if (null != tempFile) {
				try {					
					// A failed delete is only logged, so it never hides the result or an exception
					// already in flight.
					Files.delete(tempFile);
				} catch (IOException e) {
				     logger.warn(e.getMessage());
				}
			}
			if (null != reportDocument) {
				try {
					// The method closes the caller's stream, so callers must not reuse it after
					// this call.
					reportDocument.close();
				} catch (IOException e) {
				      logger.warn(e.getMessage());
				}
			}
		}
		return renderOutput;
	}
	
	
	
		/**
		 * Same flow as the stream overload above, except that the resource locator is forwarded to
		 * the renderer.
		 */
		@Override
	    public RenderOutput render(Locale locale, InputStream reportDocument, String imageURLBase,IResourceLocator resourceLocator) {
		  RenderOutput renderOutput = null ;
		  Path tempFile = null ;
			try {
				//copies the content to the disk
				 tempFile = Files.createTempFile(String.format(TEMPFILE, Long.valueOf(
						new Random(System.currentTimeMillis()).nextLong())),
						TEMPFILE_EXT);
				Files.copy(reportDocument, tempFile, StandardCopyOption.REPLACE_EXISTING);
				ReportExcelRenderer birtExcelRenderer = new ReportExcelRenderer(locale,reportEngineFactory);
				renderOutput = birtExcelRenderer.renderReport(tempFile.toRealPath().toString(),	imageURLBase,resourceLocator);
			} catch (IOException e) {
				throw new XSBException(e.getMessage(), e);
			} catch (Exception e) {
				String message = messages.getMessage(locale,Messages.MSG_REPORTSRENDEREXCEL_ERROR_RENDER_REPORT);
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
