package com.melrotra.dp.xsb.api.commons.base;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Helpers for the assemblers of aggregation results.
 */
public abstract class BaseAggregateAssembler {

	/**
	 * Serializes an aggregation part (op, group, sort) to JSON text.
	 */
	public String serializetoJSONString(Object op) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(op);
		} catch (Exception e) {
			throw new XSBException("", e);
		}
	}

	/**
	 * whether a string consists of decimal digits only
	 */
	public boolean isNumber(String str) {
		if (str == null) return false;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 57 || str.charAt(i) < 48) {
				return false;
			}
		}
		return true;
	}
}
