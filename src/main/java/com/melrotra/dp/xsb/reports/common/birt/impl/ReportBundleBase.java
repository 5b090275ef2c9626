/*
 * Describes one BIRT report through injected metadata and builds a design handle from a report
 * design resource. After the setters run, init checks the required properties, starts the BIRT
 * platform with the injected resource locator, creates an engine and opens the design through it.
 * The resulting handle is kept as the report's data. destroy closes that handle, so it needs init
 * to have succeeded first.
 */
package com.melrotra.dp.xsb.reports.common.birt.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.reports.dto.BirtReport;
import com.melrotra.dp.xsb.reports.dto.ReportDataExportRequest;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;

import java.io.IOException;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.core.runtime.Assert;
import org.springframework.core.io.Resource;

/**
 * This class is useful when creating a ReportBundle backed by an
 * IReportRunnable
 */
public class ReportBundleBase implements BirtReport {
	/**
	 * -1 marks an id that has not been set, and ReportCommonUtility.isValid rejects negative ids.
	 */
	private Long id = -1L;
	private String description;
	private String displayName;
	private String category;
	private String categoryDisplayName;
	private String name;
	private IReportEngine engine = null;
	private Object data;
	private IResourceLocator resourceLocator;
	private String helpURL = null;
	private Resource reportDesignResource;

	/**
	 * Must run after all setters. The engine has to exist before the design handle, because the
	 * handle is opened through it.
	 */
	public void init() throws BirtException {
		// verify post-inject
		Assert.isNotNull(description);
		Assert.isNotNull(displayName);
		Assert.isNotNull(category);
		Assert.isNotNull(categoryDisplayName);
		Assert.isNotNull(name);
		Assert.isNotNull(resourceLocator);
		Assert.isNotNull(reportDesignResource);
		this.engine = createReportEngine();
		// Stored as Object, and destroy casts it back to ReportDesignHandle.
		this.data = createReportDesignHandle();

	}

	// Destroy data when this bundle is no longer used
	public void destroy() {
		((ReportDesignHandle) this.data).close();
	}

	@Override
	public Long getId() {
		return this.id;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public Object getData() {
		return this.data;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Resource getReportDesignResource() {
		return reportDesignResource;
	}

	public void setReportDesignResource(Resource reportDesignResource) {
		this.reportDesignResource = reportDesignResource;
	}

	public ReportDesignHandle createReportDesignHandle() throws SemanticException, EngineException {
		ReportDesignHandle report;

		// Load target Report
		try {
			// An IOException from reading the stream is wrapped in XSBException, while semantic
			// and engine errors propagate unchanged.
			IReportRunnable design = engine.openReportDesign(reportDesignResource.getInputStream());
			report = (ReportDesignHandle) design.getDesignHandle();
		} catch (IOException e) {
			throw new XSBException("IOException during createReportDesignHandle.", e);
		} finally {
			// Runs whether or not opening succeeded, so the engine is torn down once the handle
			// has been extracted.
			engine.destroy();
		}
		return report;
	}

	public IReportEngine getEngine() {
		return engine;
	}

	public void setEngine(IReportEngine engine) {
		this.engine = engine;
	}

	@Override
	public String getType() {
		return "BIRT";
	}

	public IReportEngine createReportEngine() throws BirtException {
		EngineConfig config = new EngineConfig();
		// Set on the config before the config goes to Platform.startup and the factory, so the
		// created engine resolves resources through this locator.
		config.setResourceLocator(resourceLocator);
		Platform.startup(config);

		// Create report engine
		config.setDefaultEmitter("html", "org.eclipse.birt.report.engine.emitter.html"); //$NON-NLS-1$
		// Registers the HTML emitter under the "html" format for the engine built from this
		// config.
		IReportEngineFactory factory = (IReportEngineFactory) Platform
				.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
		return factory.createReportEngine(config);

	}

	@Override
	public String getCategoryDisplayName() {
		return categoryDisplayName;
	}

	@Override
	public IResourceLocator getResourceLocator() {
		return resourceLocator;
	}

	public void setResourceLocator(IResourceLocator resourceLocator) {
		this.resourceLocator = resourceLocator;
	}

	public void setCategoryDisplayName(String categoryDisplayName) {
		this.categoryDisplayName = categoryDisplayName;
	}

	public String getHelpURL() {
		return helpURL;
	}

	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}
	

	public List<ReportDataExportRequest> getExportFilters(ReportDetail reportDetail, String reportDocumentPath) {
		return null;
	}

	public boolean isExportable() {
		return false;		
	}

}
