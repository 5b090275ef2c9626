/*
 * Lets controllers receive Embed, Filters and Sorters objects directly from request parameters by
 * registering a text-to-object editor for each type and setting a shared validator on every data
 * binder.
 */
package com.melrotra.dp.xsb.api.endeavour.task.controller;

import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Sets the validator and registers property editors for the embed, filter and sort request parameters
 */
@ControllerAdvice
public class TaskControllerBinder {
	/**
	 * Spring injects the application's Validator bean; it is then set on each binder before any
	 * validation runs.
	 */
	@Autowired
	Validator validator;

	/**
	 * Spring runs this before binding the parameters of each request, so the editors and the
	 * validator are in place when values are converted and checked.
	 */
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		binder.setValidator(validator);
		// Each registration gets its own editor, built with the class it produces.
		binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
		binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
		binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
	}

}
