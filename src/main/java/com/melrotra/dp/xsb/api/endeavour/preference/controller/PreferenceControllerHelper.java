/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.controller;

public class PreferenceControllerHelper {
}
