/*
 * Subclass of BaseAggregateResourceSupport with no members; every behaviour comes from the
 * superclass.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAggregateResourceSupport;

public class AlertsAggregateResource extends BaseAggregateResourceSupport{
  
}
