/*
 * Configures the data binders of the controllers it advises: binding gets the injected Validator,
 * and the CommonPropertyEditor is registered for Embed, Filters and Sorters. Request values
 * declared with those types are turned into the objects through the editor instead of plain type
 * conversion.
 */
package com.melrotra.dp.xsb.api.endeavour.report.controller;

import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice
public class ReportControllerValidator {

    @Autowired
    private Validator validator;

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.setValidator(validator);
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
        binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
    }
}
