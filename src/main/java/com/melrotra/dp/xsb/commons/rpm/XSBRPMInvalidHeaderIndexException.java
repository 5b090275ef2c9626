/*
 * Another XSBRPMException subtype, catchable by itself or as its parent; the no-argument, message
 * and message-with-cause constructors all forward directly to the superclass.
 */
package com.melrotra.dp.xsb.commons.rpm;

public class XSBRPMInvalidHeaderIndexException extends XSBRPMException {
   private static final long serialVersionUID = -4683479321851427917L;

   public XSBRPMInvalidHeaderIndexException() {
      super();
   }

   public XSBRPMInvalidHeaderIndexException(final String reason,
         final Throwable e) {
      super(reason, e);
   }

   public XSBRPMInvalidHeaderIndexException(final String reason) {
      super(reason);
   }

}
