/*
 * Signals that a search could not finish; ParallelSearcher throws it with no message after logging
 * the real cause.
 */
package com.melrotra.dp.xsb.commons.search;

import com.melrotra.dp.xsb.commons.XSBException;

public class SearchFailedException extends XSBException {

   private static final long serialVersionUID = 4047814693794849191L;

   public SearchFailedException() {
      super();
   }

   public SearchFailedException(final String message) {
      super(message);
   }

}
