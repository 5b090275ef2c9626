/*
 * Limits how many requests pass through a Spring MVC handler chain at once, using a synchronized
 * counter of free slots. preHandle takes a slot through incoming(). When no slot is left, it
 * writes a JSON error body with HTTP 503 and stops the chain. afterCompletion gives the slot back
 * through outgoing(). Spring calls afterCompletion only for interceptors whose preHandle returned
 * true, so refused requests never add a slot. Error text comes from the injected MessageSource,
 * which must be set before the first refusal.
 */
package com.melrotra.dp.xsb.api.commons.interceptor;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.exception.XSBTooManyRequestsException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class TooManyRequestsInterceptor implements HandlerInterceptor {

	private static final Logger logger = LoggerFactory.getLogger(TooManyRequestsInterceptor.class);
	
	/**
	 * Starts at 10 and is changed in place by each request, so after startup it holds the
	 * remaining capacity, not a fixed limit.
	 */
	private int maxOutstandingRequests = 10;
	private String interceptorName = "n/a";
	
	private MessageSource messageSource;
	
	/**
	 * Shared by all instances; an ObjectMapper can serialize from many threads once it is
	 * configured.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	public void init() {
		logger.info(String.format("InterceptorName=%s, MaxOutstandingRequests=%s", interceptorName, maxOutstandingRequests));
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		outgoing();		
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
			throws Exception {
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		if(incoming()) {
			return true;
		}
		
		logger.error(String.format("Rejecting incoming request (name=%s).", interceptorName));
		
		XSBException exception = createException(request);
		setError(exception, response, HttpStatus.SERVICE_UNAVAILABLE.value());
		
		return false;
	}

	protected XSBException createException(HttpServletRequest request) {
		XSBTooManyRequestsException retVal=new XSBTooManyRequestsException();

		Object[] params = { Integer.toString(getMaxOutstandingRequests()) };
		
		// This lookup has no default, so if the XSBException class name is missing from the
		// MessageSource, getMessage throws NoSuchMessageException and no response body is written.
		String defaultMessage = messageSource.getMessage(XSBException.class.getName(), params, request.getLocale());

		// The XSBTooManyRequestsException key wins when present; both lookups pass the current
		// counter value as their only argument.
		String message = messageSource.getMessage(retVal.getClass().getName(), params, defaultMessage, request.getLocale());

		retVal.setLocalizedMessage(message);

		return retVal;
	}
	
	protected void setError(XSBException exception, HttpServletResponse response, int statusValue)
			throws JsonGenerationException, JsonMappingException, IOException {
		response.setContentType(MediaType.APPLICATION_JSON_VALUE);
		response.setStatus(statusValue);

		ErrorResponse errorResponse = new ErrorResponse();
		errorResponse.setDescription(exception.getLocalizedMessage());
		// The id holds the exception's simple class name, for example XSBTooManyRequestsException.
		errorResponse.setId(exception.getClass().getSimpleName());
		errorResponse.setStatus(statusValue);

		String responseBody = mapper.writeValueAsString(errorResponse);

		PrintWriter out = response.getWriter();

		out.print(responseBody);
		out.flush();
	}

	// maxOutstandingRequests serves as the count of free request slots
	protected boolean incoming() {
		synchronized(this) {
			// With 1 slot left, one request drops the counter to 0, and the next sees 0 and is
			// refused until outgoing() runs. A negative value also refuses every request.
			if(maxOutstandingRequests<=0) {
				return false;
			}
			
			--maxOutstandingRequests;
			
			return true;
		}
	}

	protected void outgoing() {
		synchronized(this) {
			++maxOutstandingRequests;
		}
	}
	
	public int getMaxOutstandingRequests() {
		return maxOutstandingRequests;
	}

	/**
	 * Replaces the free-slot count directly; requests already in flight still call outgoing()
	 * later and add onto the new value.
	 */
	public void setMaxOutstandingRequests(int maxOutstandingRequests) {
		this.maxOutstandingRequests = maxOutstandingRequests;
	}
	
	public MessageSource getMessageSource() {
		return messageSource;
	}
	
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
	
	public String getInterceptorName() {
		return interceptorName;
	}
	
	public void setInterceptorName(String interceptorName) {
		this.interceptorName = interceptorName;
	}
}
