/*
 * Adds nothing to AlertDetailResourceAssembler, so all assembly behaviour is inherited unchanged.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.resource;

public class AlertResourceAssembler extends AlertDetailResourceAssembler {

}
