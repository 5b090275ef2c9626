/*
 * Derives the shared firetime base href by taking the FiretimeController link and dropping its
 * last path segment; the class is static-only, with a private constructor.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

import com.melrotra.dp.xsb.api.endeavour.firetime.controller.FiretimeController;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class FiretimeUtility {
    
    private FiretimeUtility(){}

    /**
     * Gets the root base href
     * 
     * @return rootHref {@link String}
     */
    public static String getBaseHref() {
        String href = WebMvcLinkBuilder.linkTo(FiretimeController.class).toString();
        return href.substring(0, href.lastIndexOf('/'));
    }
}
