/*
 * Parses interface listings in the older ifconfig layout into a list of NetworkIpInterface
 * objects. The outer processor has no property setters and never begins or ends by its own checks;
 * all the work happens in callChildProcessors, which offers each line to a fresh
 * NetworkIpInterface. An Ethernet header line fills interfaceName and hardwareAddress. The
 * interface then reads the lines that follow for inet and inet6 addresses, until the next Ethernet
 * header or a line starting with 'lo', and the finished object is appended to interfaces.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.exception.XSBParserException;
import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.PropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Object processor that contains network interface information.
 * 
 */
public class NetworkIfConfig extends Processor {
    
    /**
     * Group 1 is the interface name and group 3 the hardware address; the two spaces before
     * 'HWaddr' and the 'Ethernet' encapsulation must appear exactly, so other link types never
     * open an interface.
     */
    private static final Pattern PATTERN_BEGIN = Pattern.compile("^(\\S+)(\\s+)Link encap:Ethernet  HWaddr (\\S+)$");
    /**
     * Matches any line starting with 'lo'. Such a line ends the current interface but never opens
     * a new one, so the lines of that block are skipped.
     */
    private static final Pattern PATTERN_BEGIN_LO = Pattern.compile("^lo(.*)$");
    private static final Pattern PATTERN_INET = Pattern.compile("^inet addr:(\\S+)  Bcast:(\\S+)  Mask:(\\S+)$");
    /**
     * Only group 1, the address without its prefix length, is stored, e.g. 'inet6 addr: fe80::1/64
     * Scope:Link' gives 'fe80::1'. Both inet patterns are anchored at '^', so they match only
     * lines with no leading whitespace as passed in.
     */
    private static final Pattern PATTERN_INET6 = Pattern.compile("^inet6 addr: (\\S+)/(\\d+) Scope:(\\S+)$");

    private List<NetworkIpInterface> interfaces = new ArrayList<NetworkIpInterface>();

    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();

        return retVal;
    }
    
    @Override
    protected String callChildProcessors(String line, BufferedReader bufferedReader) {
        // A new interface object is built for every line but kept only when the line is an
        // Ethernet header. isAtBegin has already processed that header, and the line that process
        // returns is handed back as the next one to handle. Any other line is dropped and the next
        // line is read. An IOException is rethrown wrapped in XSBParserException.
        NetworkIpInterface networkInterface = new NetworkIpInterface();
        try {
            String retVal;
            if(networkInterface.isAtBegin( line )) {
                retVal = networkInterface.process(bufferedReader);
                interfaces.add(networkInterface);
            } else {
                retVal = bufferedReader.readLine();
            }
            return retVal;
        } catch (IOException e) {
            throw new XSBParserException( e.getMessage(), e );
        }
        
    }

    @Override
    public boolean isAtEnd(String line) {
        return false;
    }

    @Override
    public boolean isAtBegin(String line) {
        return false;
    }
    
    public class NetworkIpInterface extends Processor{
        private String interfaceName;
        private String hardwareAddress;
        private String inet6;
        private String inet;
        
        @Override
        public List<PropertyProcessor> getPropertyProcessors() {
            List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
            
            retVal.add( new StringPropertySetter("inet", PATTERN_INET, 1));
            retVal.add( new StringPropertySetter("inet6", PATTERN_INET6, 1));
            retVal.add( new NameAndHardwarePropertySetter() );
            return retVal;
            
        }

        @Override
        public boolean isAtEnd(String line) {
            // The next Ethernet header closes this interface, so each header starts its own entry.
            if(PATTERN_BEGIN.matcher(line).matches()
                    || PATTERN_BEGIN_LO.matcher(line).matches()){
                return true;
            }
            return false;
        }
        
        @Override
        public boolean isAtBegin(String line) {
            if(PATTERN_BEGIN.matcher( line ).matches()) {
                process(line);
                return true;
            }
            return false;
        }
        
        public String getInterfaceName() {
            return interfaceName;
        }
        public String getHardwareAddress() {
            return hardwareAddress;
        }
        
        public String getInet6() {
            return inet6;
        }
        public String getInet() {
            return inet;
        }
    }
    
    public class NameAndHardwarePropertySetter implements PropertyProcessor{
        
        private IPPropertySetter ipSetter;
        private HardwarePropertySetter hardwareSetter;
        
        public NameAndHardwarePropertySetter() {
            ipSetter = new IPPropertySetter();
            hardwareSetter = new HardwarePropertySetter();
        }

        @Override
        public boolean process(Object instance, String value) {
            // Both setters reuse the same header pattern: ipSetter writes group 1 to interfaceName
            // and hardwareSetter writes group 3 to hardwareAddress.
            if( PATTERN_BEGIN.matcher(value).matches() ) {
                ipSetter.process(instance, value);
                hardwareSetter.process(instance, value);
                return true;
            }
            return false;
        }
    }
    
    public class IPPropertySetter extends PropertySetter implements PropertyProcessor {

        @Override
        public boolean process(Object instance, String value) {
            Matcher matcher = PATTERN_BEGIN.matcher(value);
            if( matcher.matches() ) {
                this.set(instance, matcher.group(1));
                return true;
            }
            return false;
        }

        @Override
        protected Object processStringValue(String propertyValue) {
            return propertyValue;
        }

        @Override
        protected String getPropertyName() {
            return "interfaceName";
        }

    }

    public class HardwarePropertySetter extends PropertySetter implements PropertyProcessor {

        @Override
        public boolean process(Object instance, String value) {
            Matcher matcher = PATTERN_BEGIN.matcher(value);
            if( matcher.matches() ) {
                this.set(instance, matcher.group(3));
                return true;
            }
            return false;
        }

        @Override
        protected Object processStringValue(String propertyValue) {
            return propertyValue;
        }

        @Override
        protected String getPropertyName() {
            return "hardwareAddress";
        }

    }

    public List<NetworkIpInterface> getInterfaces() {
        return interfaces;
    }


}
