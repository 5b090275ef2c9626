package com.melrotra.dp.xsb.api.vsphere.controller;

import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/** This class runs at the start of the VSphere request processing. It does all binding and validating of the request, before
 * control is passed to the VSphere controller method.
  */
@ControllerAdvice
public class VsphereControllerValidator {
    /** (Implied) JSR 303/349 validator.*/
    @Autowired
    Validator validator;
    
    /** Method initializes this Web Data Binder.
     * @param binder WDB (auto-wired).
     */
    @InitBinder
    public void initBinder(final WebDataBinder binder) {
        // This advice has no package or type restriction, so this binder setup applies to requests
        // of every controller. The injected validator replaces the binder's default for @Valid and
        // @Validated arguments.
        binder.setValidator(validator);
        
        // Register the custom editor for the classes embed, filter and sort.
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
        // Each editor converts the raw request parameter into its own type before the controller
        // method is called.
        binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
    }
    
}
