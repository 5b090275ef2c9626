package com.melrotra.dp.xsb.api.smtp.util;

import com.melrotra.dp.xsb.api.smtp.controller.SmtpController;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 
 * utils for common smtp functions.
 *
 */
public class SmtpUtils {
    
    /**
     * Keeps the path of the given url but takes scheme, host and port from the current request.
     * 
     * @param href
     *             url
     * @return the rebased url, or the given href if it is not a valid url.
     */
    public static String replaceIncomingUrl(String href) {
        
        URL url;
        String replacedHref = null;
        
        // Null in gives null out, which SmtpResource.setUser relies on for a missing user.
        if (href == null) {
            return null;
        }
        
        try {
            url = new URL(href);
            WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(SmtpController.class);
            UriComponentsBuilder ucb = controllerLinkBuilder.toUriComponentsBuilder();
            ucb.replacePath(url.getPath());
            
            return ucb.build().toString();
            
        } catch (MalformedURLException e) {
            
            // A malformed href is returned unchanged rather than failing.
            replacedHref = href;
        }
        
        return replacedHref;
    }
    
}
