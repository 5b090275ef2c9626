/*
 * Spring controller advice that turns report-module exceptions into HTTP error responses. Each
 * handler passes the request locale and the exception's params to the inherited buildErrMsg and
 * wraps the resulting message in a ResponseEntity. The status depends on the exception group: 404
 * for missing report data and invalid parameter values, 500 for generic, unsupported-type and
 * document-file IO failures, and 400 for bad input. No state is shared, and Spring chooses the
 * handler by the thrown exception's type.
 */
package com.melrotra.dp.xsb.api.endeavour.report.exception;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBAsyncTaskNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBDuplicateReportNameException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidActionException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidOperatorInFilterException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportGenericException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInvalidDeleteParentException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInvalidParameterValueException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInvalidSelectedParameterValueException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInvalidUpdateParentException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportParameterNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportParameterValueNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportUnSupportParameterTypeException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.reports.common.exception.XSBReportDocFileIOException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ReportControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * Spring passes each listed exception in as XSBException, so each listed type must be
     * assignable to XSBException for the argument to resolve.
     * XSBReportInvalidParameterValueException is in this group, so it answers with 404 rather than
     * 400.
     */
    @ExceptionHandler({
	    XSBReportNotExistException.class,
	    XSBReportParameterNotExistException.class,
	    XSBReportParameterValueNotExistException.class,
	    XSBReportInvalidParameterValueException.class
    })
    public HttpEntity<ControllerErrorMessage> handleNotExistException(XSBException ex, Locale locale) {
	// Spring resolves the Locale argument from the current request, so the same exception can
	// render its message in different languages.
	ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
	return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }

    /**
     * Failures that fit no client-side category answer with 500, using the same message-building
     * path as the other handlers.
     */
    @ExceptionHandler({
	    XSBReportGenericException.class,
	    XSBReportUnSupportParameterTypeException.class,
	    XSBReportDocFileIOException.class
    })
    public HttpEntity<ControllerErrorMessage> handleNotClassifiedException(XSBException ex, Locale locale) {
	ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
	return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * XSBAsyncTaskNotExistException is in this group, so it answers with 400 rather than the 404
     * used for missing reports.
     */
    @ExceptionHandler({
	    XSBInvalidOperatorInFilterException.class,
	    XSBInvalidActionException.class,
	    XSBReportInvalidUpdateParentException.class,
	    XSBAsyncTaskNotExistException.class,
	    XSBReportInvalidDeleteParentException.class,
	    XSBDuplicateReportNameException.class
    })
    public HttpEntity<ControllerErrorMessage> handleInputException(XSBException ex, Locale locale) {
	ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
	return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }

	/**
	 * The body matches handleInputException, so this type also yields 400. Spring prefers the
	 * handler whose declared type is closest to the thrown exception, so this mapping wins even if
	 * this class extends a type listed elsewhere.
	 */
	@ExceptionHandler(XSBReportInvalidSelectedParameterValueException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidSectionParameterValueError(XSBException ex, Locale locale) {				
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
    
}
