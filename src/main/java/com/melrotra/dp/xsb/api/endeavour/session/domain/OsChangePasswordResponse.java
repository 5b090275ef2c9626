/*
 * Wraps one CommandOutput; the accessor names make its bean property the all-lowercase
 * commandoutput.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

public class OsChangePasswordResponse {

  private CommandOutput commandoutput;

  public CommandOutput getCommandoutput() {
    return commandoutput;
  }

  public void setCommandoutput(CommandOutput commandoutput) {
    this.commandoutput = commandoutput;
  }

}
