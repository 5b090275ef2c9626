/*
 * Declares an empty class with no fields or methods.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.server.validation;

public class ServerCredential {

}
