/*
 * Turns policy exceptions raised while a request is handled into HTTP error responses that carry a
 * ControllerErrorMessage. Records that cannot be found map to 404 Not Found, and the other mapped
 * failures map to 400 Bad Request. Each handler builds its message with the inherited buildErrMsg,
 * passing the request locale and the exception's params. The advice is ordered at
 * Integer.MIN_VALUE, the highest precedence, so Spring tries these handlers before advice beans
 * with a larger order value.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpecException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyDatabaseBackupInformationDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyInformationUpdateException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyInvalidDatabaseNameException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyInvalidServiceIdException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyInvalidTypeException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyInvalidVirtualMachineNameException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyMissingNameOrServiceIdException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyNameAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyRecordHasJobAssociatedException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyVirtualMachineBackupInformationDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.SystemPolicyCannotBeDeletedException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * The controller exception handler for Policys.
 */

@ControllerAdvice
@Order(Integer.MIN_VALUE)
public class PolicyControllerExceptionHandler extends ControllerExceptionHandler {
	
	/**
	 * Runs once after injection, before the bean serves any request, so the system string "API"
	 * and bundle string "POLICY" are set on the base class before any handler calls buildErrMsg.
	 */
	@PostConstruct
	public void init() {
		super.setSystemString("API");
		super.setBundleString("POLICY");
	}
    
	/**
	 * PolicyController throws this from getPolicy and updatePolicy when the stored record is
	 * logically deleted. It sets the policy id as the only param, so the message built here can
	 * name the missing id.
	 */
	@ExceptionHandler(PolicyRecordDoesNotExistException.class)
    public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception,locale,exception.getParams());
        return new ResponseEntity<>(errMsg, HttpStatus.NOT_FOUND);
    }	
	
	/**
	 * Spring passes the thrown exception as the XSBException parameter, which gives the handler
	 * access to getParams.
	 */
	@ExceptionHandler(PolicyVirtualMachineBackupInformationDoesNotExistException.class)
    public HttpEntity<ControllerErrorMessage> handleVMBackupInfoNotFound(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception,locale,exception.getParams());
        return new ResponseEntity<>(errMsg, HttpStatus.NOT_FOUND);
    }
	
	/**
	 * Same mapping as the virtual machine case: a 404 Not Found with params taken from the
	 * exception.
	 */
	@ExceptionHandler(PolicyDatabaseBackupInformationDoesNotExistException.class)
    public HttpEntity<ControllerErrorMessage> handleDBBackupInfoNotFound(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception,locale,exception.getParams());
        return new ResponseEntity<>(errMsg, HttpStatus.NOT_FOUND);
    }
	
	/**
	 * A failed information update is treated as a client error, so the response is a 400 Bad
	 * Request.
	 */
	@ExceptionHandler(PolicyInformationUpdateException.class)
    public HttpEntity<ControllerErrorMessage> handleUpdateBackupInformation(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception, locale,exception.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST );
	}
	
	@ExceptionHandler(PolicyInvalidVirtualMachineNameException.class)
    public HttpEntity<ControllerErrorMessage> handleInvalidVMOption(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception, locale,exception.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST );
	}
	
	@ExceptionHandler(PolicyInvalidDatabaseNameException.class)
    public HttpEntity<ControllerErrorMessage> handleInvalidDBOption(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception, locale,exception.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST );
	}
	
	@ExceptionHandler(PolicyRecordHasJobAssociatedException.class)
    public HttpEntity<ControllerErrorMessage> handleJobsAssociated(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception, locale,exception.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST );
	}
	

	/**
	 * One handler serves all four types listed here, and each gets the same 400 Bad Request
	 * response.
	 */
	@ExceptionHandler( 
			{
				PolicyMissingNameOrServiceIdException.class,
				PolicyInvalidTypeException.class,
				PolicyInvalidServiceIdException.class,
				SystemPolicyCannotBeDeletedException.class
			  
			})
	public HttpEntity<ControllerErrorMessage> handleMissingNameOrType(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception, locale,exception.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST );
	}
	
	/**
	 * createPolicy in PolicyController wraps duplicate-record and record-already-exists failures
	 * in this type. The response is therefore a 400 Bad Request, not a 409 Conflict.
	 */
	@ExceptionHandler(PolicyNameAlreadyExistException.class)
	public HttpEntity<ControllerErrorMessage> handleDuplicateTypeAndName(XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception, locale,exception.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST );
	}
	
	/**
	 * The cast holds because Spring only routes PolicySpecException and its subclasses here. This
	 * is the only handler that passes the exception's own message source to buildErrMsg instead of
	 * relying on the bundle set in init.
	 */
	@ExceptionHandler(PolicySpecException.class)
	public HttpEntity<ControllerErrorMessage> handlePolicyPluginException(XSBException exception, Locale locale) {
		ResourceBundleMessageSource messageSource = ((PolicySpecException)exception).getMessageResource();
		ControllerErrorMessage errMsg = buildErrMsg(exception, locale,messageSource,exception.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST );
	}
}
