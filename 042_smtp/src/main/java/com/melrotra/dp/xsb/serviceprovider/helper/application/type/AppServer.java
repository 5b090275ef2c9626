package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

/**
 * An application server (a registered guest node) as the application helpers hand it around.
 */
public class AppServer {
}
