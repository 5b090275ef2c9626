/*
 * Adds nothing of its own; all behavior comes from BaseAggregateResourceSupport.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAggregateResourceSupport;

public class PreferencesAggregateResource extends BaseAggregateResourceSupport {


}
