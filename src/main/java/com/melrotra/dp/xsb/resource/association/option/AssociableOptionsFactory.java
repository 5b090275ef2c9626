package com.melrotra.dp.xsb.resource.association.option;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes association options from their values by name.
 */
public class AssociableOptionsFactory {

	public static AssociableOptions from(Map<String, Object> values) {
		return new AssociableOptions(new HashMap<>(values));
	}
}
