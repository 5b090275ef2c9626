/*
 * Spring configuration that builds the reports beans. The six reports.* placeholders are copied
 * into one Properties bean. A single BIRT engine factory bean is injected by parameter into the
 * helper, the report creator and four renderers, and each of these also receives the same
 * EnumMessageSource. Renderers are set up through one shared private method, so all four are
 * configured the same way.
 */
package com.melrotra.dp.xsb.service.reports.birt.impl;

import com.melrotra.dp.xsb.api.endeavour.report.commons.async.AsyncExecutor;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.common.birt.impl.LoggingResourceLocator;
import com.melrotra.dp.xsb.reports.common.birt.impl.XSBReportEngineFactoryBirtImpl;
import com.melrotra.dp.xsb.reports.create.birt.impl.CreateReportBirtImpl;
import com.melrotra.dp.xsb.reports.helper.birt.impl.ReportHelperBirtImpl;
import com.melrotra.dp.xsb.reports.render.RenderReport;
import com.melrotra.dp.xsb.reports.render.birt.excel.impl.RenderReportBirtExcelImpl;
import com.melrotra.dp.xsb.reports.render.birt.html.impl.RenderReportBirtHTMLImpl;
import com.melrotra.dp.xsb.reports.render.birt.pdf.impl.RenderReportBirtPDFImpl;
import com.melrotra.dp.xsb.reports.render.birt.word.impl.RenderReportBirtWordImpl;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The reports service's parts, as the original wiring handed them over: one BIRT engine factory
 * for the helper, the report creator and the four renderers.
 */
@Configuration
public class ReportsBirtConfig {

    /** The helper takes the report DAO under the name "reportDAO". */
    @Bean
    public static BeanFactoryPostProcessor reportDAOAlias() {
        // The method is static, so Spring can run this post-processor before the configuration
        // instance and other beans exist, and the alias is in place before anything asks for
        // "reportDAO". The alias resolves only if a bean named "reportDAOImpl" is defined.
        return factory -> factory.registerAlias("reportDAOImpl", "reportDAO");
    }

    /** The reports settings that the report API reads as "#{reportsProps.key}". */
    @Bean
    public Properties reportsProps(@Value("${reports.adhocDesignHome}") String adhocDesignHome,
            @Value("${reports.adhocDocsDirectory}") String adhocDocsDirectory,
            @Value("${reports.htmlHome}") String htmlHome,
            @Value("${reports.catalogUrl}") String catalogUrl,
            @Value("${reports.reportInstanceRetentionDay}") String reportInstanceRetentionDay,
            @Value("${reports.schedule}") String schedule) {
        // Each value is stored as text exactly as resolved, so the retention days are not parsed
        // here. Properties rejects a null value with NullPointerException.
        Properties props = new Properties();
        props.setProperty("adhocDesignHome", adhocDesignHome);
        props.setProperty("adhocDocsDirectory", adhocDocsDirectory);
        props.setProperty("htmlHome", htmlHome);
        props.setProperty("catalogUrl", catalogUrl);
        props.setProperty("reportInstanceRetentionDay", reportInstanceRetentionDay);
        props.setProperty("schedule", schedule);
        return props;
    }

    /** Runs the report API's report runs, and cleans up old report instances daily. */
    @Bean
    public AsyncExecutor asyncExecutor() {
        // Only the name is set; every other setting keeps AsyncExecutor's own default.
        AsyncExecutor executor = new AsyncExecutor();
        executor.setName("reportInstance");
        return executor;
    }

    @Bean
    public LoggingResourceLocator loggingResourceLocator() {
        return new LoggingResourceLocator();
    }

    @Bean
    public XSBReportEngineFactoryBirtImpl reportEngineFactory(EnumMessageSource messages) {
        // The factory receives only the message source here. Because it is a singleton bean, every
        // component below that takes it gets this same instance.
        XSBReportEngineFactoryBirtImpl factory = new XSBReportEngineFactoryBirtImpl();
        factory.setMessages(messages);
        return factory;
    }

    @Bean
    public ReportHelperBirtImpl reportHelper(XSBReportEngineFactoryBirtImpl reportEngineFactory, EnumMessageSource messages) {
        // The helper takes the engine factory through its constructor, while the report creator
        // and the renderers receive it through a setter.
        ReportHelperBirtImpl helper = new ReportHelperBirtImpl(reportEngineFactory);
        helper.setMessages(messages);
        return helper;
    }

    @Bean
    public CreateReportBirtImpl createReport(XSBReportEngineFactoryBirtImpl reportEngineFactory, EnumMessageSource messages) {
        CreateReportBirtImpl createReport = new CreateReportBirtImpl();
        createReport.setMessages(messages);
        createReport.setReportEngineFactory(reportEngineFactory);
        return createReport;
    }

    /**
     * The given renderer is configured in place and returned, so each renderer bean method stays a
     * single call.
     */
    private static RenderReport renderer(RenderReport renderer, XSBReportEngineFactoryBirtImpl reportEngineFactory,
            EnumMessageSource messages) {
        renderer.setMessages(messages);
        renderer.setReportEngineFactory(reportEngineFactory);
        return renderer;
    }

    /**
     * Four beans share the type RenderReport, so an injection point that expects a single
     * RenderReport must choose one by bean name, which is the method name.
     */
    @Bean
    public RenderReport renderReportHTML(XSBReportEngineFactoryBirtImpl reportEngineFactory, EnumMessageSource messages) {
        return renderer(new RenderReportBirtHTMLImpl(), reportEngineFactory, messages);
    }

    @Bean
    public RenderReport renderReportPDF(XSBReportEngineFactoryBirtImpl reportEngineFactory, EnumMessageSource messages) {
        return renderer(new RenderReportBirtPDFImpl(), reportEngineFactory, messages);
    }

    @Bean
    public RenderReport renderReportExcel(XSBReportEngineFactoryBirtImpl reportEngineFactory, EnumMessageSource messages) {
        return renderer(new RenderReportBirtExcelImpl(), reportEngineFactory, messages);
    }

    @Bean
    public RenderReport renderReportWord(XSBReportEngineFactoryBirtImpl reportEngineFactory, EnumMessageSource messages) {
        return renderer(new RenderReportBirtWordImpl(), reportEngineFactory, messages);
    }
}
