/*
 * Rejects a request with a translated 400 error before any later filter or handler runs when its
 * x-forwarded-host header fails the address check. A request with no such header or an empty one
 * passes untouched. The check is delegated to an AddressServiceImpl built from the PreferenceDAO
 * in the constructor, and header names are logged at debug level on every request.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.commons.XSBInvalidHostHeaderException;
import com.melrotra.dp.xsb.commons.XSBUnknownAddressHostHeaderException;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.PreferenceDAO;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.GenericFilterBean;

@Component
public class RequestHeaderFilter extends GenericFilterBean {

	private static final int BAD_REQUEST = 400;
	/**
	 * Being true, logHeaders runs for every request checked.
	 */
	private static final boolean LOGGING = true;
	private static final Logger logger = LoggerFactory
			.getLogger(RequestHeaderFilter.class);
	private static final String HOST_HEADER = "x-forwarded-host";
	private Translator translator;
	/**
	 * Built once per filter instance in the constructor and used for every request.
	 */
	private AddressService addressService;

	public RequestHeaderFilter(Translator translator, PreferenceDAO preferenceDAO) {
		this.translator = translator;
		addressService = new AddressServiceImpl(preferenceDAO);
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// Both exception types produce the same 400 response, and the chain is not called for
		// either.
		try {
			verifyHostHeader(request);
		} catch (XSBInvalidHostHeaderException e) {
			ErrorResponse.setErrorResponse(translator, response, e, 
					ErrorResponse.extractLocale(request), BAD_REQUEST);
			return;
		} catch (XSBUnknownAddressHostHeaderException e) {
			ErrorResponse.setErrorResponse(translator, response, e, 
					ErrorResponse.extractLocale(request), BAD_REQUEST);
			return;
		}

		chain.doFilter(request, response);
	}

	private void verifyHostHeader(HttpServletRequest httpRequest) {
		String hostHeader = httpRequest.getHeader(HOST_HEADER);

		if (LOGGING) {
			logHeaders(httpRequest);
		}
		// An absent or empty header is accepted without consulting the address service.
		if (hostHeader != null && !hostHeader.isEmpty()) {
			logger.debug("hostHeader: " + hostHeader);
			if (!addressService.checkAddress(hostHeader)) {
				throw new XSBInvalidHostHeaderException();
			}
		}
	}

	private void logHeaders(HttpServletRequest httpRequest) {
		logger.debug("remoteAddress: " + httpRequest.getRemoteAddr());
		Enumeration<String> headerNames = httpRequest.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String key = headerNames.nextElement();
			// only header names are logged, values may carry credentials or session tokens
			logger.debug("header name: " + key);
		}
	}

	@Override
	public void afterPropertiesSet() {
		logger.debug("Header request filter initiated");
	}
}
