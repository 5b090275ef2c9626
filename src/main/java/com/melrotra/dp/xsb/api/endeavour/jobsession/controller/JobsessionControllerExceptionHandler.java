/*
 * Maps each jobsession domain exception to an HTTP status and turns it into an error response. The
 * constructor fills a class-to-status table once per handler instance. Spring MVC sends each
 * listed exception type to the single handler method, which builds a localized message with the
 * inherited builder and pairs it with the status found for the thrown exception's class.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionCustomActionException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionExecutorDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionInvalidQueryStartRangeException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionNotRerunnableException;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.JobsessionTaskDoesNotExistException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class JobsessionControllerExceptionHandler
		extends ControllerExceptionHandler {
	/**
	 * Keyed by concrete exception class. An exception type added to the handler annotation also
	 * needs an entry here, because the lookup does not walk superclasses.
	 */
	private Map<Class<?>, HttpStatus> statusCodes = new HashMap<>();

	public JobsessionControllerExceptionHandler() {
		statusCodes.put(JobsessionDoesNotExistException.class,
				HttpStatus.NOT_FOUND);
		statusCodes.put(JobsessionNotRerunnableException.class,
				HttpStatus.BAD_REQUEST);
		statusCodes.put(JobsessionExecutorDoesNotExistException.class,
				HttpStatus.NOT_FOUND);
		statusCodes.put(JobsessionTaskDoesNotExistException.class,
				HttpStatus.NOT_FOUND);
		statusCodes.put(JobsessionInvalidQueryStartRangeException.class,
				HttpStatus.BAD_REQUEST);
		statusCodes.put(JobsessionCustomActionException.class,
				HttpStatus.BAD_REQUEST);

	}

	/**
	 * The exceptions in the map are routed here, and the status is taken from the map by exact
	 * class.
	 */
	@ExceptionHandler(value = { JobsessionDoesNotExistException.class,
			JobsessionNotRerunnableException.class,
			JobsessionExecutorDoesNotExistException.class,
			JobsessionTaskDoesNotExistException.class,
			JobsessionInvalidQueryStartRangeException.class,
			JobsessionCustomActionException.class })
	public HttpEntity<ControllerErrorMessage> handleExceptions(XSBException ex,
			Locale locale) {

		// Spring MVC supplies the locale from the request. The exception's own params go to the
		// inherited buildErrMsg together with it.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		// HashMap.get is called with the runtime class, so a subclass of a listed exception finds
		// no entry here.
		return new ResponseEntity<ControllerErrorMessage>(errMsg,
				statusCodes.get(ex.getClass()));
	}

}
