package com.melrotra.dp.xsb.api.endeavour.preference.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidFormatException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidMinMaxDefaultValueException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidMinMaxValueException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidMinMaxValueTypeException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidNameException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidNameTypeDefaultValueException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidTypeException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceInvalidValueTypeException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceRecordAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceRecordDoesNotExistException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class PreferenceControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Handle the {@link PreferenceRecordDoesNotExistException} exception and generates a NOT_FOUND response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the NOT_FOUND response status
	 */
	@ExceptionHandler(PreferenceRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg =buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}

	/**
	 * Handle the {@link PreferenceRecordAlreadyExistException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceRecordAlreadyExistException.class)
	public HttpEntity<ControllerErrorMessage> handleAlreadyExist(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * Handle the {@link PreferenceInvalidNameException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceInvalidNameException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidName(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * Handle the {@link PreferenceInvalidTypeException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceInvalidTypeException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidType (XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * Handle the {@link PreferenceInvalidValueTypeException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceInvalidValueTypeException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidValueType (XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * Handle the {@link PreferenceInvalidNameTypeDefaultValueException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceInvalidNameTypeDefaultValueException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidNameTypeDefaultValue (XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * Handle the {@link PreferenceInvalidMinMaxValueException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceInvalidMinMaxValueException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidMinMaxValue (XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * Handle the {@link PreferenceInvalidMinMaxValueTypeException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceInvalidMinMaxValueTypeException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidMinMaxValueType (XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
	/**
	 * Handle the {@link PreferenceInvalidMinMaxDefaultValueException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceInvalidMinMaxDefaultValueException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidMinMaxDefaultValue (XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
	/**
	 * Handle the {@link PreferenceInvalidFormatException} exception and generates a BAD_REQUEST response status.
	 * @param ex the exception
	 * @param locale the user locale
	 * @return the response entity with the BAD_REQUEST response status
	 */
	@ExceptionHandler(PreferenceInvalidFormatException.class)
	public HttpEntity<ControllerErrorMessage> handleInvalidFormat (XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
}
