/*
 * Sets up data binding for every controller this advice covers: each WebDataBinder Spring creates
 * gets the injected Validator and a CommonPropertyEditor for each of Embed, Filters and Sorters,
 * so request values bound to those types go through that editor.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.controller;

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
 * This Validator is only good in the context of a Controller.
 * It will register the customer property Editor
 * 
 *
 */
@ControllerAdvice
public class PolicyControllerValidator {
	@Autowired
	Validator validator;

    @InitBinder
    public void initBinder(WebDataBinder binder) {    
            // setValidator replaces any validator already on the binder, so arguments validated
            // during this binding are checked by the injected bean.
            binder.setValidator(validator);
            binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
            binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
            binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
    }
	
}
