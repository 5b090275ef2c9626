/*
 * Maps exceptions thrown by controllers to HTTP responses whose body is a ControllerErrorMessage
 * built by the inherited buildErrMsg or buildErrHttyEntity helpers. Each handler picks a status
 * and the message arguments, passing them along with the exception and the request locale. Lookups
 * of missing records or Hyper-V objects give 404, while communication, login, duplicate,
 * WS-Management, VM and snapshot failures give 400. Arguments mostly come from the exception's
 * params, which throwers such as HypervConnect and HypervRegistar fill before rethrowing. Being
 * @ControllerAdvice, the handlers apply across controllers, and Spring picks the handler declared
 * for the closest matching exception type.
 */
package com.melrotra.dp.xsb.api.hyperv.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervDoesNotExistException;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervDuplicateHostException;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervLoginException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervApplySnapshotException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervComputerSystemProductNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervConnectException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervCreateSnapshotException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDefaultSiteDoesNotExistException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDeleteSnapshotException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDeleteSnapshotTreeException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDomException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervFindVmFromIdException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervGenericException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervGetHostInfoException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervIoException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervNoRouteToHostException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervOpenSessionException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervProtocolException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervShutdownVmException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervSiteDoesNotExistException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervSnapshotNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervStartVmException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervStopVmException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervUnauthenticatedException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervUnknownVersionException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervV1NotSupportedException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervWsmanException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervWsmanRuntimeException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class HypervControllerExceptionHandler extends ControllerExceptionHandler {
	
    @ExceptionHandler(XSBRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
		// The parameter is typed Exception, so params are not read; the exception's own message
		// becomes the only message argument instead.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}
	
	@ExceptionHandler({HypervDoesNotExistException.class,
		HypervFindVmFromIdException.class,
		HypervSnapshotNotFoundException.class,
		HypervSiteDoesNotExistException.class,
		HypervDefaultSiteDoesNotExistException.class})
	public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(XSBException ex, Locale locale) {
		// Unlike the other handlers, this one leaves building the whole entity to the inherited
		// buildErrHttyEntity, passing 404 and the params the thrower attached.
		return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
	}

	/**
	 * Connection-level failures map to 400 rather than a server error. HypervConnect.login
	 * attaches host address then port, e.g. {host, "5985"}, to open-session, communication and
	 * time-out exceptions, while HypervLoginException from HypervRegistar carries only the host
	 * address.
	 */
	@ExceptionHandler({XSBCommunicationException.class,
		XSBCommunicationTimeOutException.class,
		HypervLoginException.class,
		HypervOpenSessionException.class,
		HypervNoRouteToHostException.class,
		HypervConnectException.class,
		HypervProtocolException.class,
		HypervIoException.class,
		HypervUnauthenticatedException.class,
		HypervComputerSystemProductNotFoundException.class,
		HypervV1NotSupportedException.class})
	public HttpEntity<ControllerErrorMessage> handleCommunication(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
    /**
     * HypervRegistar raises HypervDuplicateHostException with the registration's name as the
     * single param when another stored record reports the same unique id.
     */
    @ExceptionHandler({HypervDuplicateHostException.class, 
    	XSBDuplicateRecordException.class})
	public HttpEntity<ControllerErrorMessage> handleDuplicatedRegistration(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

    @ExceptionHandler({HypervGenericException.class,
    	HypervGetHostInfoException.class,
    	HypervUnknownVersionException.class,
    	HypervWsmanException.class,
    	HypervWsmanRuntimeException.class,
    	HypervDomException.class
	})
	public HttpEntity<ControllerErrorMessage> handleWsmanException(Exception ex, Locale locale) {
		// An empty argument array is passed, so placeholders in these messages stay unfilled
		// whatever params the exception holds.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[0]);
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
	@ExceptionHandler({HypervStartVmException.class,
		HypervStopVmException.class,
		HypervShutdownVmException.class
	})
	public HttpEntity<ControllerErrorMessage> handleVmException(XSBException ex, Locale locale) {
		// VM start, stop and shutdown failures keep their params and map to 400.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
	@ExceptionHandler({HypervCreateSnapshotException.class,
		HypervDeleteSnapshotException.class,
		HypervDeleteSnapshotTreeException.class,
		HypervApplySnapshotException.class})
	public HttpEntity<ControllerErrorMessage> handleSnapshotException(XSBException ex, Locale locale) {
		// Snapshot create, delete, delete-tree and apply failures keep their params and map to
		// 400.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
	
}
