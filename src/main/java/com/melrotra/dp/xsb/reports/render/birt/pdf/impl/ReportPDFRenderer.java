/*
 * Renders one BIRT report document to a PDF file and returns a RenderOutput holding only the
 * generated file name. Each renderReport call names the output file, gets a fresh engine from the
 * factory (optionally with a resource locator), fills PDF options with that name, runs the render
 * task, then closes the task and destroys the engine. engine, task and pdfFileName are instance
 * state that each call sets and the private helpers read, so calls on one instance must not
 * overlap.
 */
package com.melrotra.dp.xsb.reports.render.birt.pdf.impl;

import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.common.birt.impl.XSBReportUtils;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;

import java.util.Locale;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a BIRT report document to a PDF file.
 * 
 */
public class ReportPDFRenderer {
	private static final Logger logger = LoggerFactory.getLogger(ReportPDFRenderer.class);
	private XSBReportEngineFactory engineFactory;
	private IReportEngine engine = null;
	private IRenderTask task = null;
	/**
	 * Semicolon-separated image formats passed to setSupportedImageFormats.
	 */
	private static final String SUPPORTED_IMG_TYPE = "PNG;GIF;JPG;BMP;SVG";

	private String pdfFileName = null; 

	private Locale locale;
	
	/**
	 * 
	 * @param locale
	 * @param factory
	 */
 	public ReportPDFRenderer(Locale locale, XSBReportEngineFactory factory) {
		this.engineFactory = factory;		
		this.locale = locale;
 	}
	
	/**
	 * @param reportDoc
	 * @param imageURLBase
	 * @return RenderOutput
	 * @throws EngineException
	 */
	public RenderOutput renderReport(String reportDoc, String imageURLBase)
			throws EngineException {
		
		 logger.info(String.format
				 ("ReportPDFRenderer: renderReport: reportDoc(%s) imageURLBase(%s)",
						 reportDoc, imageURLBase));
		 
		// The name must be set before setRenderOptions, which copies it into the options as the
		// output file.
		pdfFileName = XSBReportUtils.createFileName() + ".pdf";
		
		// The engine is created before the try, so if creation throws, cleanup does not run.
		createReportEngine();	
		
		try {
			PDFRenderOption renderOptions = new PDFRenderOption();
			setRenderOptions(renderOptions);

			runRenderTask(reportDoc, renderOptions);
		} finally {
			// This closes the task a second time and destroys the engine. It runs whether or not
			// rendering threw.
			cleanup();
		}
		
		// Only the file name is returned; the render task has written the PDF to that file.
		RenderOutput renderOutput = new RenderOutput();
		renderOutput.setRenderOutputFileName(pdfFileName);
		return renderOutput;
	}
	
	
	/**
	 * @param reportDoc
	 * @param imageURLBase
	 * @param resouceLocator
	 * @return RenderOutput
	 * @throws EngineException
	 */
	public RenderOutput renderReport(String reportDoc, String imageURLBase ,IResourceLocator resouceLocator)
			throws EngineException {		
		// Same flow as the two-argument version, but without logging, and the engine is created
		// with the given resource locator.
		pdfFileName = XSBReportUtils.createFileName() + ".pdf";
		
		createReportEngine(resouceLocator);
		
		try {
			PDFRenderOption renderOptions = new PDFRenderOption();
			setRenderOptions(renderOptions);

			runRenderTask(reportDoc, renderOptions);
		} finally {
			cleanup();
		}
		
		RenderOutput renderOutput = new RenderOutput();
		renderOutput.setRenderOutputFileName(pdfFileName);
		return renderOutput;
	}

	private void cleanup() {
		// The null checks cover failures that happen before the task or engine is assigned.
		if (task != null) {
			task.close();
		}
		if (engine != null) {
			engine.destroy();
		}
		
	}

	
	private void createReportEngine() {
		engine =  this.engineFactory.createReportEngine();

	 }
	
	private void createReportEngine(IResourceLocator resouceLocator) {
		engine  = this.engineFactory.createReportEngine(resouceLocator);
    }

	
 
	private void setRenderOptions(PDFRenderOption renderOptions) {
		renderOptions.setOutputFormat("pdf");
		renderOptions.setOutputFileName( pdfFileName );
 
		renderOptions.setSupportedImageFormats(SUPPORTED_IMG_TYPE);
		 
	}

	private void runRenderTask(String reportDoc, PDFRenderOption renderOptions) throws EngineException
	{
		logger.info(String.format
				 ("ReportPDFRenderer: runRenderTask: reportDoc(%s)",
						 reportDoc));
		
		// reportDoc is opened as a path, which is why stream callers write the stream to a temp
		// file first.
		IReportDocument iReportDocument = engine.openReportDocument(reportDoc);
		
		task = engine.createRenderTask(iReportDocument);
		
		// The locale passed to the constructor controls localized text in the rendered output.
		task.setLocale(locale);

		task.setRenderOption(renderOptions); 
		
		task.render();

		task.close();
		
		iReportDocument.close();

	}
	
	
}
