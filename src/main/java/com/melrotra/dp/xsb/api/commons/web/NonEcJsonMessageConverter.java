/*
 * Jackson JSON converter that refuses to read any class the given EcJsonMessageConverter treats as
 * an EC JSON object, leaving those to that converter; other reads and all writes behave as in
 * MappingJackson2HttpMessageConverter. Instances are created only through from.
 */
package com.melrotra.dp.xsb.api.commons.web;

import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * EC以外の場合を処理するMessageConverter
 * 
 *
 */
class NonEcJsonMessageConverter extends MappingJackson2HttpMessageConverter {
	private final EcJsonMessageConverter ecJsonMessageConverter;

	/**
	 * Constructor
	 * @param ecJsonMessageConverter EC JSON Message Converter
	 */
	private NonEcJsonMessageConverter(EcJsonMessageConverter ecJsonMessageConverter) {
		this.ecJsonMessageConverter = ecJsonMessageConverter;
	}

	/**
	 * @param ecJsonMessageConverter EC JSON Message Converter
	 * @return NonEcJsonMessageConverter
	 */
	public static NonEcJsonMessageConverter from(EcJsonMessageConverter ecJsonMessageConverter) {
		return new NonEcJsonMessageConverter(ecJsonMessageConverter);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		// Checked before the media type, so such classes are refused for every content type.
		if (ecJsonMessageConverter.isEcJsonObject(clazz)) {
			return false;
		} else {
			return super.canRead(clazz, mediaType);
		}
	}
}
