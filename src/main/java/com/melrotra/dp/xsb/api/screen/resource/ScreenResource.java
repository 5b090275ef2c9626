package com.melrotra.dp.xsb.api.screen.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One screen the session user may open, as the screen API lists it.
 */
public class ScreenResource extends BaseResourceSupport {
}
