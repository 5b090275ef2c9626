/*
 * Hooks into data binding for the controllers this advice covers: each WebDataBinder gets the
 * injected Validator and text-to-object editors for Embed, Filters and Sorters, so handler
 * arguments of those types can come from raw request text.
 */
package com.melrotra.dp.xsb.api.smtp.controller;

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
public class SmtpControllerBinder {
    /**
     * Field-injected by Spring, so it stays null until the advice bean is wired.
     */
    @Autowired Validator validator;

    /**
     * Runs for each binder Spring creates, before binding starts.
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // set the Spring validator

        binder.setValidator(validator);

        // Register property editors so these query parameters can be
        // converted from raw text to their objects.
        
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
        // A separate editor instance is built for each registration, each one told the single
        // class it produces.
        binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
    }
}
