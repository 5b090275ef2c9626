package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception to be thrown when requested volume is too small.
 */
public class NetappVolumeSizeTooSmallException extends XSBException {

  private static final long serialVersionUID = -8330068847557522328L;

  /**
   * The given value becomes the exception's only message param.
   */
  public NetappVolumeSizeTooSmallException(String param) {
    String[] params = new String[1];
    params[0] = param;
    setParams(params);
  }

}
