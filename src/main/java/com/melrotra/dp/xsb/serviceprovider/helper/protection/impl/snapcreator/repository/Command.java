/*
 * Holds one command string with a target, a continue-on-failure flag and a formatted form, all
 * mapped by JAXB; the phase lists in AppCommand hold these.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "command", propOrder = {
  "command",
  "target",
  "continueOnFailure",
  "formattedCommand"
})
public class Command {

  protected String command;
  protected String target;
  protected Boolean continueOnFailure;
  // Stored separately from command, and nothing here derives one from the other, so both must be
  // set when both are needed.
  protected String formattedCommand;

  public String getCommand() {
    return this.command;
  }

  public void setCommand(String value) {
    this.command = value;
  }

  public String getTarget() {
    return this.target;
  }

  public void setTarget(String value) {
    this.target = value;
  }

  // Null when the element is absent; unboxing it without a check throws NullPointerException.
  public Boolean isContinueOnFailure() {
    return this.continueOnFailure;
  }

  public void setContinueOnFailure(Boolean value) {
    this.continueOnFailure = value;
  }

  public String getFormattedCommand() {
    return this.formattedCommand;
  }

  public void setFormattedCommand(String value) {
    this.formattedCommand = value;
  }
}
