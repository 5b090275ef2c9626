/*
 * Renders a stored BIRT report document into an embeddable HTML string held in memory, with report
 * images inlined as base64 data URIs. Each renderReport call gets a fresh engine from the factory
 * (with or without a resource locator), points new HTML options at a new byte buffer and at a
 * ReportImageHandler, runs a render task, then closes the task and destroys the engine before
 * decoding the buffer into a RenderOutput. The private steps pass state through the fields, so the
 * engine and buffer must be set before the render task runs.
 */
package com.melrotra.dp.xsb.reports.render.birt.html.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.nio.charset.StandardCharsets;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.HTMLServerImageHandler;
import org.eclipse.birt.report.engine.api.IImage;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.springframework.security.crypto.codec.Base64;

public class ReportHTMLRenderer {

    private XSBReportEngineFactory engineFactory;
    private IReportEngine engine = null;
    private IRenderTask task = null;
    /**
     * One map instance for the renderer's lifetime: the same map goes to every ReportImageHandler
     * and every RenderOutput it produces.
     */
    private Map<String, byte[]> images = new HashMap<String, byte[]>();
    private ByteArrayOutputStream htmlOutputStream = null;
    private Locale locale;

    public ReportHTMLRenderer(Locale locale, XSBReportEngineFactory reportEngineFactory) {
        super();
        this.engineFactory = reportEngineFactory;
        this.locale = locale;
    }

    /**
     * reportDoc is the name handed to openReportDocument; the engine is created before the try so
     * cleanup only runs once an engine exists.
     */
    public RenderOutput renderReport(String reportDoc, String imageURLBase)
            throws EngineException {

        createReportEngine();
        try {
            HTMLRenderOption renderOptions = new HTMLRenderOption();
            setOutputStream(renderOptions);
            setRenderOptions(renderOptions, imageURLBase);

            runRenderTask(reportDoc, renderOptions);
        } finally {
            // Runs even when rendering throws, so the task and engine are released; the HTML
            // buffer stays readable afterwards because it is a plain in-memory stream.
            cleanup();
        }
        RenderOutput renderOutput = new RenderOutput();
        // This decodes the HTML bytes as UTF-8.
        renderOutput.setOutput(new String(htmlOutputStream.toByteArray(), StandardCharsets.UTF_8));
        renderOutput.setImages(images);

        return renderOutput;
    }

    /**
     * Same flow as the two-argument version, except the engine is built with the given resource
     * locator.
     */
    public RenderOutput renderReport(String reportDoc, String imageURLBase, IResourceLocator resourceLocator)
            throws EngineException {

        createReportEngine(resourceLocator);
        try {
            HTMLRenderOption renderOptions = new HTMLRenderOption();
            setOutputStream(renderOptions);
            setRenderOptions(renderOptions, imageURLBase);

            runRenderTask(reportDoc, renderOptions);
        } finally {
            cleanup();
        }
        RenderOutput renderOutput = new RenderOutput();
        renderOutput.setOutput(new String(htmlOutputStream.toByteArray(), StandardCharsets.UTF_8));
        renderOutput.setImages(images);

        return renderOutput;
    }

    /**
     * Closes the task before destroying the engine it came from; the null checks cover a failure
     * before the task was created.
     */
    private void cleanup() {
        if (task != null) {
            task.close();
        }
        if(engine != null) {
            engine.destroy();
        }
    }

    private void createReportEngine() {
        engine = engineFactory.createReportEngine();
    }
    private void createReportEngine(IResourceLocator resourceLocator) {
        engine = engineFactory.createReportEngine(resourceLocator);
    }

    private void setRenderOptions(HTMLRenderOption renderOptions,
                                  String imageURLBase) {
        renderOptions.setOutputMasterPageMargins(true);

        // BIRT still needs an image directory, so the system temp directory is used even though
        // images end up inline.
        renderOptions.setImageDirectory(System.getProperty("java.io.tmpdir"));
        renderOptions.setSupportedImageFormats("PNG");

        // Embeddable output omits the outer html, head and body elements so the result can be
        // placed inside another page.
        renderOptions.setEmbeddable(true);
        renderOptions.setOutputFormat("HTML");

        // Replaces BIRT's default image handling so each image reference becomes a data URI.
        HTMLServerImageHandler imageHandler = new ReportImageHandler(
                imageURLBase, images);
        renderOptions.setImageHandler(imageHandler);
    }

    private void setOutputStream(HTMLRenderOption renderOptions) {
        // A new buffer per call keeps one render's HTML from being appended to the previous one's.
        htmlOutputStream = new ByteArrayOutputStream();
        renderOptions.setOutputStream(htmlOutputStream);
    }

    private void runRenderTask(String reportDoc, HTMLRenderOption renderOptions)
            throws EngineException {
        IReportDocument binaryDoc = null;
        binaryDoc = engine.openReportDocument(reportDoc);
        task = engine.createRenderTask(binaryDoc);
        task.setRenderOption(renderOptions);
        // The locale drives locale-dependent formatting during rendering.
        task.setLocale(locale);
        task.render();
        binaryDoc.close();
    }

    /**
     * Image handler that turns each image into an inline data URI instead of a URL to a stored
     * file.
     */
    static class ReportImageHandler extends HTMLServerImageHandler {

        private Map<String, byte[]> images;
        private String imageURLBase;
        private static final String FILEPATTERNTOMATCH = "file:";

        ReportImageHandler(String imageURLBase, Map<String, byte[]> images) {
            super();
            this.images = images;
            this.imageURLBase = imageURLBase;
        }

        protected String handleImage(IImage image, Object context, String prefix,
                                     boolean needMap) {

            String encodedImageData = "";

            try {
                byte imageData[] = null;
                ByteArrayOutputStream bos = null;
                // For file images the ID is either a "file:" path, e.g. "file:/tmp/a.png" becomes
                // "/tmp/a.png", or a name resolved under repository/reports in the working
                // directory, e.g. "logo.png".
                if (prefix.equalsIgnoreCase("file")) {// it's a file, so this
                    // should be an image
                    String fileName = image.getID();
                    if (fileName.startsWith(FILEPATTERNTOMATCH)) {
                        fileName = fileName.substring(FILEPATTERNTOMATCH
                                .length());
                    } else {
                        fileName = new File(".").getCanonicalFile()
                                + "/repository/reports/" + image.getID();
                    }
                    bos = new ByteArrayOutputStream();
                    // The inherited getImage copies the named file's bytes into the buffer.
                    getImage(bos, null, fileName);

                    imageData = bos.toByteArray();
                } else { // otherwise take the image data directly
                    imageData = image.getImageData();
                }

                // images are embedded inline as base64 data URIs
                encodedImageData = new String(Base64.encode(imageData), "UTF-8");

            } catch (Exception e) {
                // Any read or encoding failure is rethrown unchecked, tagged with the image ID.
                throw new XSBException(image.getID()
                        + ": Error in encoding image data ", e);
            }

            // The extension carries a leading dot, so ".png" yields "data:image/png;base64,"
            // followed by the encoded bytes.
            return "data:image/"
                    + image.getExtension().substring(1)
                    + ";base64,"
                    + encodedImageData;

        }
    }
}
