/*
 * Declares TestView, an empty subclass of BaseView.
 */
package com.melrotra.dp.xsb.commons.annotations;

public class TestView extends BaseView {}
