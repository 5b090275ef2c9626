package com.melrotra.dp.xsb.api.ldap.util;

import com.melrotra.dp.xsb.api.ldap.controller.LdapController;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class LdapUtils {

    /**
     * Rewrites the given URL so that it points to the current service,
     * keeping only the path of the original URL.
     * Returns the input unchanged if it is not a valid URL.
     * @param href the URL to rewrite
     */
    public static String replaceIncomingUrl(String href) {
        if(href == null) {
            return null;
        }
        try {
            URL url = new URL(href);
            // Scheme, host and port come from the link to the controller.
            WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(LdapController.class);
            UriComponentsBuilder ucb = controllerLinkBuilder.toUriComponentsBuilder();
            ucb.replacePath(url.getPath());
            return ucb.build().toString();
        } catch (MalformedURLException e) {
            // do nothing
        }
        return href;
    }
}
