/*
 * Request body for mapping a LUN to an igroup, with an optional force flag that defaults to false.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class NetappVolumeLunMapParams {

  /**
   * The lookahead requires at least one non-whitespace character, so "  " is rejected and " a"
   * passes; a null value is rejected by NotNull.
   */
  @Size(min = 1)
  @Pattern(regexp = "^(?=\\s*\\S).*$")
  @NotNull
  private String igroupName;

  private boolean force;

  public String getIgroupName() {
    return igroupName;
  }

  public void setIgroupName(String igroupName) {
    this.igroupName = igroupName;
  }

  public boolean isForce() {
    return force;
  }

  public void setForce(boolean force) {
    this.force = force;
  }

}
