/*
 * Static helpers for UTF-8 URL form encoding and decoding, and for JSON serialization through a
 * supplied Jackson ObjectMapper.
 */
package com.melrotra.dp.xsb.api.hyperv.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class HypervUtil {
	
	/**
	 * For URL escapes a string.
	 */
	public static final String encodeURL(String input) {
		// Starts as the input so a rejected encoding returns the value unchanged; form encoding
		// turns "a b/c" into "a+b%2Fc".
		String output = input;
		try {
			output = URLEncoder.encode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			//no-op;
		}
		return output;
	}

	/**
	 * Undoes the URL escaping that happened in encodeURL
	 */
	public static final String decodeURL(String input) {
		String output = input;
		try {
			// Malformed escapes such as a lone "%" make URLDecoder throw IllegalArgumentException,
			// which is not caught here.
			output = URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			//no-op;
		}
		return output;
	}

	public static final String jsonToString(ObjectMapper json, Object value) {
		try {
			return json.writeValueAsString(value);
		} catch (Exception e) {
			throw new XSBException("", e);
		}
	}
}
