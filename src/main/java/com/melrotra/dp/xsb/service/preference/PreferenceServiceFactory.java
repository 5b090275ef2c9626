/*
 * Specializes the generic XSB service factory to PreferenceService without adding members.
 */
package com.melrotra.dp.xsb.service.preference;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface PreferenceServiceFactory extends XSBServiceFactory<PreferenceService> {

}
