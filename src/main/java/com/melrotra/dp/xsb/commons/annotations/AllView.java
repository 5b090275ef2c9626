package com.melrotra.dp.xsb.commons.annotations;

/**
 * A view() of AllView on an EC annotation matches every serializer view, not only AllView itself.
 */
public class AllView extends BaseView {
  // No body required
}
