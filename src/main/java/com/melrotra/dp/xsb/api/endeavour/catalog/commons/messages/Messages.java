/*
 * Declares an empty public class with no fields or methods.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.messages;

/**
 * Has only the implicit public no-argument constructor that Java supplies.
 */
public class Messages {
}
