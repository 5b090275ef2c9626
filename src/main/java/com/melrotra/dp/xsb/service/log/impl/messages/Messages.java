/*
 * Declares a class that has no fields and no methods.
 */
package com.melrotra.dp.xsb.service.log.impl.messages;

public class Messages {}
