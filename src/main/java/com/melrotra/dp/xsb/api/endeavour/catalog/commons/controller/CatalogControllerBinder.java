package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Reads the catalog parts' embed and exclude parameters, "(children,stats)", into their sets. Each
 * catalog part's controller imports it into its own context.
 */
@ControllerAdvice
public class CatalogControllerBinder {

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor<Embed>(Embed.class));
        binder.registerCustomEditor(Exclude.class, new CommonPropertyEditor<Exclude>(Exclude.class));
    }
}
