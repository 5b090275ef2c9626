/*
 * Extends a Spring HATEOAS link with a warning message and warning type; the constructor sets
 * both, and setters can change them later.
 */
package com.melrotra.dp.xsb.api.commons.util;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkRelation;

public class ActionLink extends Link {

  private static final long serialVersionUID = 4333809291598112100L;
  String warnMessage;
  String warnType;

  public ActionLink(String rel, String href, String warnMessage, String warnType) {
    // Wraps the plain rel string as a LinkRelation before handing it to the parent with the href.
    super(href, LinkRelation.of(rel));
    this.warnMessage = warnMessage;
    this.warnType = warnType;
  }

  
  public void setWarnMessage(String warnMessage) {
    this.warnMessage = warnMessage;
  }
  
  public void setWarnType(String warnType) {
    this.warnType = warnType;
  }


  
  public String getWarnMessage() {
    return warnMessage;
  }

  
  public String getWarnType() {
    return warnType;
  }
  
  
 
}
