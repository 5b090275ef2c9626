/*
 * Specialises XSBException for the rpm package; its three constructors pass no message, a message,
 * or a message and cause straight to the superclass.
 */
package com.melrotra.dp.xsb.commons.rpm;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBRPMException extends XSBException {

   private static final long serialVersionUID = 1173206996745741606L;

   public XSBRPMException() {
      super();
   }

   public XSBRPMException(final String reason) {
      super(reason);
   }

   public XSBRPMException(final String reason, final Throwable e) {
      super(reason, e);
   }

}
