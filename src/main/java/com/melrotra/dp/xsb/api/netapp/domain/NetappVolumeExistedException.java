package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception to be thrown when requested volume is existed.
 */
public class NetappVolumeExistedException extends XSBException {

  private static final long serialVersionUID = -8646868719365345307L;

  /**
   * The given value becomes the exception's only message param.
   */
  public NetappVolumeExistedException(String param) {
    String[] params = new String[1];
    params[0] = param;
    setParams(params);
  }

}
