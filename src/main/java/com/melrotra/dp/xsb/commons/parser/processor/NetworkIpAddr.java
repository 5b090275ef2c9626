/*
 * Collects network interfaces from line-oriented text read through a BufferedReader. The outer
 * processor has no properties of its own and never ends early, so Processor.process hands every
 * line to callChildProcessors. That method starts a NetworkIpInterface whenever a line matches the
 * numbered header form. The inner processor records the header, reads the following lines against
 * its own patterns, and stops at the next header, which it returns so the next interface starts
 * there.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.exception.XSBParserException;
import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NetworkIpAddr extends Processor {

  
  /**
   * Filled in input order, one entry per header line found.
   */
  private List<NetworkIpInterface> interfaces = new ArrayList<NetworkIpInterface>();
  /**
   * Empty, so the base loop never claims a line here and passes every line to callChildProcessors.
   */
  public List<PropertyProcessor> getPropertyProcessors() {
    return new ArrayList<PropertyProcessor>();
  }

  @Override
  protected String callChildProcessors(String line, BufferedReader bufferedReader) {
    NetworkIpInterface networkInterface = new NetworkIpInterface();

    try {
      String retVal;
      // isAtBegin also parses the header line, so the name is set before process reads the lines
      // after it; "2: eth0: <...>" gives interfaceName "eth0" from group 2.
      if (networkInterface.isAtBegin(line)) {
        retVal = networkInterface.process(bufferedReader);
        interfaces.add(networkInterface);
      }
      else {
        retVal = bufferedReader.readLine();
      }
      return retVal;
    }
    catch (IOException e) {
      throw new XSBParserException(e.getMessage(), e);
    }

  }
  
  /**
   * Always false, so reading runs until the reader returns null.
   */
  public boolean isAtEnd(String line) {
    return false;
  }

  
  public boolean isAtBegin(String line) {
    return false;
  }
  
  
  public List<NetworkIpInterface> getInterfaces() {
    return interfaces;
  }

  public class NetworkIpInterface extends Processor {

    private final Pattern PATTERN_BEGIN = Pattern.compile("^(\\d+): (\\S+): (.*)$");
    private final Pattern PATTERN_INET = Pattern.compile("^inet (\\S+)/(\\d+) brd (\\S+)(.*)$"); 
    private final Pattern PATTERN_INET6 = Pattern.compile("^inet6 (\\S+)/(\\d+)(.*)$");
    private final Pattern PATTERN_HARDWARE = Pattern.compile("^link/ether (\\S+) brd (\\S+)$");
    private String interfaceName;
    private String hardwareAddress;
    private String inet6;
    private String inet;

    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
      List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
      retVal.add(new StringPropertySetter("interfaceName", PATTERN_BEGIN, 2));
      retVal.add(new StringPropertySetter("hardwareAddress", PATTERN_HARDWARE, 1));
      retVal.add(new StringPropertySetter("inet", PATTERN_INET, 1));
      retVal.add(new StringPropertySetter("inet6", PATTERN_INET6, 1));
      
      return retVal;
      
    }

    @Override
    public boolean isAtEnd(String line) {
      // A new header line ends this interface and goes back to NetworkIpAddr unconsumed, where it
      // starts the next interface.
      if (PATTERN_BEGIN.matcher(line).matches()) {
        return true;
      }
      return false;
            
    }

    
    public boolean isAtBegin(String line) {
      if (PATTERN_BEGIN.matcher(line).matches()) {
        process(line);
        return true;
      }
      return false;
    }

    public String getInterfaceName() {
      return interfaceName;
    }

    public String getInet6() {
      return inet6;
    }

    public String getInet() {
      return inet;
    }

    public String getHardwareAddress() {
      return hardwareAddress;
    }    
    
  }


  
}
