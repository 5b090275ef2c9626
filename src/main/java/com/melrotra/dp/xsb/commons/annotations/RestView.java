/*
 * Declares RestView with inner Summary and Detail classes, each extending BaseView.
 */
package com.melrotra.dp.xsb.commons.annotations;

public class RestView extends BaseView {

    public class Summary extends BaseView {}

    public class Detail extends BaseView {}

}
