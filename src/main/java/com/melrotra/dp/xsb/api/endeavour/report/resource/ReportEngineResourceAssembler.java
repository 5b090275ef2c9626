/*
 * Builds the report engine description for a given locale. The engine name and version are looked
 * up as localized messages, and the supported formats are the string form of each entry in
 * ReportMediaType.SUPPORTED_DOWNLOAD_MEDIA_TYPE, kept in that collection's iteration order. Fixed
 * links are then attached. Each call returns a new resource, and no state is kept between calls.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource;

import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportMediaType;
import com.melrotra.dp.xsb.api.endeavour.report.messages.Messages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The Class ReportEngineResourceAssembler.
 */
@Component
public class ReportEngineResourceAssembler {

	/** The enum message resource. */
	@Autowired
	@Qualifier("schemaTextResource")
	private EnumResourceBundleMessageSource enumMessageResource;

	/**
	 * To resource.
	 *
	 * @param locale the locale
	 * @return the report engine resource
	 */
	public ReportEngineResource toResource(Locale locale) {
		ReportEngineResource resource = new ReportEngineResource();
		resource.setName(enumMessageResource.getMessage(locale, Messages.ECLIPSE_BIRT));
		resource.setVersion(enumMessageResource.getMessage(locale, Messages.ECLIPSE_BIRT_VERSION));
		List<String> supportedFormats = new ArrayList<String>();
		for (ReportMediaType supportDownloadType : ReportMediaType.SUPPORTED_DOWNLOAD_MEDIA_TYPE) {
			supportedFormats.add(supportDownloadType.toString());
		}
		resource.setSupportedFormats(supportedFormats);

		// Links
		ReportEngineResourceLinks links = new ReportEngineResourceLinks();
		// buildLinks takes no arguments here, so the links are the same for every locale and
		// request.
		links.buildLinks();
		resource.setLinks(links);

		return resource;
	}

}
