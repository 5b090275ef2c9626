package com.melrotra.dp.xsb.reports.dto;

import java.util.Map;

/**
 * The result of rendering a report: HTML text with its images, or the name of the written file.
 */
public class RenderOutput {

	private String output;
	private Map<String, byte[]> images;
	private String renderOutputFileName;

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public void setImages(Map<String, byte[]> images) {
		this.images = images;
	}

	public String getRenderOutputFileName() {
		return renderOutputFileName;
	}

	public void setRenderOutputFileName(String renderOutputFileName) {
		this.renderOutputFileName = renderOutputFileName;
	}
}
