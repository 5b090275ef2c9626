package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereGenericException;

/**
 * This class converts generic vijava Exception to more specific xsb exception.
 *
 */
public class VsphereProviderExceptionHandler {

  /**
   * Only static methods are used, so no instances are created.
   */
  private VsphereProviderExceptionHandler() {
    // do nothing
  }

  /**
   * Types are tried in declaration order. The first whose exception class matches and whose
   * expected message is null or contained in the message wins. ERROR_NOT_LISTED is also the
   * fallback, so every exception currently maps to it.
   */
  private enum VijavaApiFailureType {

    ERROR_NOT_LISTED(XSBException.class, null) {

      @Override
      public XSBException toXsbException(Throwable cause) {
        // Wraps the original exception as the cause, with an empty message.
        return new VsphereGenericException("", cause);
      }

    };

    private final String expectedMsg;

    private final Class<? extends Exception> expectedException;

    public abstract XSBException toXsbException(Throwable cause);

    VijavaApiFailureType(Class<? extends Exception> apiExceptionType, String errno) {
      this.expectedException = apiExceptionType;
      this.expectedMsg = errno;
    }

    /**
     * errMsg must not be null when a type sets expectedMsg; createSpecificException passes "" for
     * a missing message.
     */
    public static VijavaApiFailureType getFailureType(Exception apiException, String errMsg) {
      for (VijavaApiFailureType knownType : VijavaApiFailureType.values()) {
        if (knownType.expectedException.isInstance(apiException)
            && ((knownType.expectedMsg == null)
                || ((knownType.expectedMsg != null) && errMsg.contains(knownType.expectedMsg)))) {
          return knownType;
        }
      }
      return ERROR_NOT_LISTED;
    }
  }


  /**
   * Converts the given exception to the xsb exception of the matching failure type.
   * 
   * @param e Exception caught at provider layer
   * @return more specific exception to be thrown further
   */
  public static XSBException createSpecificException(Exception e) {
    // A missing message is matched as an empty one.
    String message = (e.getMessage() == null) ? "" : e.getMessage();

    return VijavaApiFailureType.getFailureType(e, message).toXsbException(e);
  }

}
