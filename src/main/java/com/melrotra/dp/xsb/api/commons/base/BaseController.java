package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers shared by the API controllers: paging parameters and the raw request body.
 */
public abstract class BaseController {

	/**
	 * Returns page size, 100 if not given
	 */
	protected int getDataCount(Map<String, Object> params) {
		int retVal = 100;
		if (params.containsKey("pageSize")) {
			retVal = Integer.parseInt((String) params.get("pageSize"));
		}
		return retVal;
	}

	/**
	 * Returns skip count, 0 if not given
	 */
	protected int getSkipCount(Map<String, Object> params) {
		int retVal = 0;
		if (params.containsKey("pageStartIndex")) {
			retVal = Integer.parseInt((String) params.get("pageStartIndex"));
		}
		return retVal;
	}

	/**
	 * Reads the request body as text. A failed read is rethrown as XSBException.
	 */
	protected String processHttpServletRequest(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = request.getReader();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			throw new XSBException(e.getLocalizedMessage(), e);
		}
		return sb.toString();
	}
}
