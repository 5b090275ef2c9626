/*
 * Holds a command's error code and its standard and error output as three plain strings with no
 * checks; it is carried as the single field of OsChangePasswordResponse.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

public class CommandOutput {

  /**
   * Kept as a string, so no numeric parsing happens here.
   */
  private String errorCode;
  private String commandOutput;
  private String commandErrorOutput;

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public String getCommandOutput() {
    return commandOutput;
  }

  public void setCommandOutput(String commandOutput) {
    this.commandOutput = commandOutput;
  }

  public String getCommandErrorOutput() {
    return commandErrorOutput;
  }

  public void setCommandErrorOutput(String commandErrorOutput) {
    this.commandErrorOutput = commandErrorOutput;
  }

}
