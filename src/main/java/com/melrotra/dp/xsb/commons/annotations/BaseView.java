package com.melrotra.dp.xsb.commons.annotations;

/**
 * Upper bound for every view() element of the EC annotations and for the view a modifier is built
 * with.
 */
public abstract class BaseView {
  // No body required (this is the parent of all other views)
}
