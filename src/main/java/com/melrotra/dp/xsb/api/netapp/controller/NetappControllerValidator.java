/*
 * Sets up request data binding for every controller. It installs the application's Validator, so
 * validated arguments are checked with it. It also adds property editors so that embed, filter and
 * sort request parameters convert into their Embed, Filters and Sorters types.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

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
public class NetappControllerValidator {
  /**
   * Filled by Spring with the Validator bean from the context. Binding setup depends on it being
   * present.
   */
  @Autowired
  private Validator validator;

  @InitBinder
  public void initBinder(final WebDataBinder binder) {
    // Replaces the binder's default validator for each binding this advice applies to.
    binder.setValidator(this.validator);

    // Register the CommonPropertyEditor for the embed, filter and sort parameters
    binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
    binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
    binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
  }
}
