/*
 * Jackson binding for a certificate JSON object that reads only links.edit.href. Unknown
 * properties are ignored at each nesting level, so extra fields do not fail parsing.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Certificate {

  @JsonProperty
  private Links links;

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Links {

    @JsonProperty
    private Link edit;

    public Link getEdit() {
      return edit;
    }

    public void setEdit(Link edit) {
      this.edit = edit;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Link {

    /**
     * There is no setter; Jackson fills href directly through the annotated field.
     */
    @JsonProperty
    private String href;

    public String getHref() {
      return href;
    }
  }

  public Links getLinks() {
    return links;
  }

  public void setLinks(Links links) {
    this.links = links;
  }

}
