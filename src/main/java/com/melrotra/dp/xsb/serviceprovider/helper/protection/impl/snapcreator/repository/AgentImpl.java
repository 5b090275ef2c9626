/*
 * Abstract base holding host, protocol, port, credentials and endpoint for agent types, which JAXB
 * fills directly through the fields. Because it is abstract, reading XML into an AgentImpl-typed
 * slot needs an xsi:type that names one of the subclasses listed in XmlSeeAlso.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "agentImpl", propOrder = {
  "hostname",
  "protocol",
  "port",
  "user",
  "password",
  "endpoint"
})
@XmlSeeAlso({
  // Listing the subclasses pulls them into any JAXB context built from this class, so either kind
  // can be written and read back polymorphically; a new subclass must be added here too.
  CloneAgent.class,
  Agent.class
})
public abstract class AgentImpl {

  protected String hostname;
  protected Protocol protocol;
  // Integer rather than int, so a missing port stays null instead of becoming 0.
  protected Integer port;
  protected String user;
  protected String password;
  protected String endpoint;

  public String getHostname() {
    return this.hostname;
  }

  public void setHostname(String value) {
    this.hostname = value;
  }

  public Protocol getProtocol() {
    return this.protocol;
  }

  public void setProtocol(Protocol value) {
    this.protocol = value;
  }

  public Integer getPort() {
    return this.port;
  }

  public void setPort(Integer value) {
    this.port = value;
  }

  public String getUser() {
    return this.user;
  }

  public void setUser(String value) {
    this.user = value;
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String value) {
    this.password = value;
  }

  public String getEndpoint() {
    return this.endpoint;
  }

  public void setEndpoint(String value) {
    this.endpoint = value;
  }
}
