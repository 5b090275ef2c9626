/*
 * Applies to the data binding of every controller. It installs the injected Validator on each
 * binder and registers a CommonPropertyEditor for four request types (Embed, Filters, Sorters and
 * JsonFilters), so request text can bind to parameters of those types.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.controller;

import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.JsonFilters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice
public class ControllerValidator {

	@Autowired
	Validator validator;

	/**
	 * Setting up custom validators/property editors for the controllers.
	 *
	 * @param binder web data binder
	 */
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// setValidator replaces whatever validator the binder already had, so validated arguments
		// are checked by this injected bean.
		binder.setValidator(validator);

		// Each editor is given the class it handles, and registering by type makes it apply to
		// every field or parameter of that type.
		binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
		binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
		binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
		binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
	}

}
