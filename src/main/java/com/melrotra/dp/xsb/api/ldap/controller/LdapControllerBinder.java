/*
 * Registers a CommonPropertyEditor for Sorters, so request values bound to Sorters parameters are
 * converted through it in the controllers this advice covers.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Sorters;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice
public class LdapControllerBinder {
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
	}
}
