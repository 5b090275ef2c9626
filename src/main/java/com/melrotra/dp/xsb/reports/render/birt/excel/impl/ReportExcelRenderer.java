/*
 * Renders a saved BIRT report document into an Excel file and returns the generated file name
 * inside a RenderOutput. Each render call builds a fresh engine from the factory, optionally with
 * a resource locator. It then sets Excel options with the fixed emitter and output name, renders
 * under the stored locale, and tears the engine down in a finally block. Engine, task and file
 * name live in instance fields shared by the helpers, so one instance serves one render at a time.
 */
package com.melrotra.dp.xsb.reports.render.birt.excel.impl;

import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.common.birt.impl.XSBReportUtils;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;

import java.util.Locale;

import org.eclipse.birt.report.engine.api.EXCELRenderOption;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.model.api.IResourceLocator;

public class ReportExcelRenderer {
	/**
	 * Picks the Excel emitter by ID; setRenderOptions passes it to the render task.
	 */
	private static final String EMITTER_ID = "org.eclipse.birt.report.engine.emitter.prototype.excel";

	private XSBReportEngineFactory engineFactory;

	private IReportEngine engine = null;
	private IRenderTask task = null;

	private Locale locale = Locale.US;

	private String excelFileName = null;

	public ReportExcelRenderer(Locale locale, XSBReportEngineFactory factory) {
		this.engineFactory = factory;
		this.locale = locale;
	}

	public RenderOutput renderReport(String reportDoc, String imageURLBase) throws EngineException {
		// A new name on each call; it is both the emitter's output path and the value returned.
		excelFileName = XSBReportUtils.createFileName() + ".xls";

		createReportEngine();
		try {
			EXCELRenderOption renderOptions = new EXCELRenderOption();
			setRenderOptions(renderOptions);

			runRenderTask(reportDoc, renderOptions);
		} finally {
			// Runs even when rendering throws, so the engine is still destroyed on failure.
			cleanup();
		}

		RenderOutput renderOutput = new RenderOutput();

		renderOutput.setRenderOutputFileName(excelFileName);

		return renderOutput;
	}

	/**
	 * Same flow as the two-argument overload, except the engine is built with the given resource
	 * locator.
	 */
	public RenderOutput renderReport(String reportDoc, String imageURLBase, IResourceLocator resourceLocator) throws EngineException {
		excelFileName = XSBReportUtils.createFileName() + ".xls";

		createReportEngine(resourceLocator);
		try {
			EXCELRenderOption renderOptions = new EXCELRenderOption();
			setRenderOptions(renderOptions);

			runRenderTask(reportDoc, renderOptions);
		} finally {
			cleanup();
		}

		RenderOutput renderOutput = new RenderOutput();

		renderOutput.setRenderOutputFileName(excelFileName);

		return renderOutput;
	}
	
	

	/**
	 * The null checks cover an engine or task that was never created, for example when opening the
	 * document fails.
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

	private void setRenderOptions(EXCELRenderOption renderOptions) {
		renderOptions.setEmitterID(EMITTER_ID);
		renderOptions.setOutputFileName(excelFileName);
	}

	/**
	 * Uses the engine already in the field, so a createReportEngine overload must run first; the
	 * task is kept in a field so cleanup can reach it.
	 */
	private void runRenderTask(String reportDoc, EXCELRenderOption renderOptions) throws EngineException {
		IReportDocument iReportDocument = engine.openReportDocument(reportDoc);
		task = engine.createRenderTask(iReportDocument);
		task.setRenderOption(renderOptions);
		task.setLocale(locale);
		task.render();

		iReportDocument.close();
		task.close();
	}
}
