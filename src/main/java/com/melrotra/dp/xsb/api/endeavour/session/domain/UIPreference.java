/*
 * Empty domain class with no fields or methods, so instances carry no data.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

public class UIPreference {

	
}
