/*
 * Because the advice has no scope, every controller's WebDataBinder gets the injected Spring
 * Validator, so validation of bound request arguments runs through it.
 */
package com.melrotra.dp.xsb.api.resourcemgmt.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice
public class ResourceControllerValidator {
	
	@Autowired
	Validator validator;
	
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		binder.setValidator(validator);
	}

}
