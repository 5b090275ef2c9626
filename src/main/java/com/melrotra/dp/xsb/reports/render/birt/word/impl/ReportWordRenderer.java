/*
 * Renders a stored BIRT report document into a Word (.doc) file and returns the name of the
 * generated file. Each render call builds a new engine from the factory, optionally with a
 * resource locator. It sets the output format, file name and image formats, then runs a render
 * task in the configured locale. A finally block then closes the task and destroys the engine. The
 * engine, task and file name are instance fields shared by the helpers, so overlapping calls on
 * one instance overwrite each other's state.
 */
package com.melrotra.dp.xsb.reports.render.birt.word.impl;

import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.common.birt.impl.XSBReportUtils;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;

import java.util.Locale;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.birt.report.model.api.IResourceLocator;

/**
 * Render engine for word document
 * 
 *
 */
public class ReportWordRenderer {

	private XSBReportEngineFactory engineFactory;
	private IReportEngine engine = null;
	private IRenderTask task = null;
	/**
	 * Semicolon-separated list handed to RenderOption.setSupportedImageFormats.
	 */
	private static final String SUPPORTED_IMG_TYPE = "PNG;GIF;JPG;BMP;SVG";
	private static final String OUTPUT_FORMAT_WORD = "doc";
	private String wordFileName = null;
	private Locale locale = Locale.US;

	public ReportWordRenderer(Locale locale, XSBReportEngineFactory factory) {
		this.engineFactory = factory;
		this.locale = locale;
	}

	/**
	 * The file name is generated first so setRenderOptions can direct output to it. Any
	 * EngineException from opening or rendering propagates after cleanup, and the returned
	 * RenderOutput carries only the file name.
	 */
	public RenderOutput renderReport(String reportDoc, String imageURLBase) throws EngineException {
		this.wordFileName = XSBReportUtils.createFileName() + ".doc";
		createReportEngine();
		try {
			RenderOption renderOptions = new RenderOption();
			setRenderOptions(renderOptions);
			runRenderTask(reportDoc, renderOptions);
		} finally {
			// Runs whether or not the render succeeds; destroys the engine, so it is never reused.
			cleanup();
		}
		RenderOutput renderOutput = new RenderOutput();
		renderOutput.setRenderOutputFileName(this.wordFileName);
		return renderOutput;
	}
	
	/**
	 * Same flow as the two-argument overload, except the engine is built with the given resource
	 * locator.
	 */
	public RenderOutput renderReport(String reportDoc, String imageURLBase,IResourceLocator resourceLocator) throws EngineException {
		this.wordFileName = XSBReportUtils.createFileName() + ".doc";
		createReportEngine(resourceLocator);
		try {
			RenderOption renderOptions = new RenderOption();
			setRenderOptions(renderOptions);
			runRenderTask(reportDoc, renderOptions);
		} finally {
			cleanup();
		}
		RenderOutput renderOutput = new RenderOutput();
		renderOutput.setRenderOutputFileName(this.wordFileName);
		return renderOutput;
	}

	/**
	 * Closes the task before destroying the engine that created it. The null checks cover a
	 * failure that happens before either field was assigned.
	 */
	private void cleanup() {
		if (task != null) {
			task.close();
		}
		if (engine != null) {
			engine.destroy();
		}
	}

	private void createReportEngine() {
		this.engine = engineFactory.createReportEngine();
	}

	private void createReportEngine(IResourceLocator resourceLocator) {
		this.engine = engineFactory.createReportEngine(resourceLocator);
	}

	private void setRenderOptions(RenderOption renderOptions) {
		renderOptions.setOutputFormat(OUTPUT_FORMAT_WORD);
		renderOptions.setOutputFileName(this.wordFileName);
		renderOptions.setSupportedImageFormats(SUPPORTED_IMG_TYPE);
	}

	private void runRenderTask(String reportDoc, RenderOption renderOptions) throws EngineException {
		IReportDocument iReportDocument = engine.openReportDocument(reportDoc);
		// The task is kept in the field so cleanup can still close it if render throws.
		task = engine.createRenderTask(iReportDocument);
		task.setRenderOption(renderOptions);
		task.setLocale(this.locale);
		task.render();
		task.close();
		iReportDocument.close();
	}

}
