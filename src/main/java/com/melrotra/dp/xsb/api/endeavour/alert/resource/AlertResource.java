package com.melrotra.dp.xsb.api.endeavour.alert.resource;

/**
 * AlertResource is the RESTful resource returned by the Alert REST API.
 * It encapsulate all the elements that should be returned to the client.
 * In this case, the alert, a couple of links for self reference and the links to 
 * navigate to the up resource and related resources collection.
 *
 */
public class AlertResource extends AlertDetailResource {
	
}
