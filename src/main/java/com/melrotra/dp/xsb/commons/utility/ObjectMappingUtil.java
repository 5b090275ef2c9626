/*
 * Converts any object to the requested type through one shared Jackson ObjectMapper, for example a
 * Map into a bean.
 */
package com.melrotra.dp.xsb.commons.utility;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMappingUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static <InputType, OutputType> OutputType convert(InputType input, Class<OutputType> type) {
		return MAPPER.convertValue(input, type);
	}
}
