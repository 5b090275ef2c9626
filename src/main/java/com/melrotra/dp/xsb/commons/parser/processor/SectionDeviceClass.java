/*
 * Handles a "#SECTION DEVICE_CLASS <name>" block, collecting "#PARAM COPYSERVICES_*",
 * "TARGET_SETS" and "TARGET_NAMING" values from its lines. The device class name comes from the
 * begin line. The returned name is rebuilt from that device class name instead of being read from
 * the field.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SectionDeviceClass extends Section {
    private String copyServicesHardwareType;
    private String copyServicesPrimaryServerName;
    private String copyServicesServerName;
    private String copyServicesUsername;
    private String copyServicesRemote;
    private String targetSets;
    private String targetNaming;
    private String deviceClassName;

    private static final String COPYSERVICES_HARDWARE_TYPE_REGEX = "^#PARAM COPYSERVICES_HARDWARE_TYPE=(\\S+)$";
    private static final String COPYSERVICES_PRIMARY_SERVERNAME_REGEX = "^#PARAM COPYSERVICES_PRIMARY_SERVERNAME=(\\S+)$";
    private static final String COPYSERVICES_SERVERNAME_REGEX = "^#PARAM COPYSERVICES_SERVERNAME=(\\S+)$";
    private static final String COPYSERVICES_USERNAME_REGEX = "^#PARAM COPYSERVICES_USERNAME=(\\S+)$";
    private static final String COPYSERVICES_REMOTE_REGEX= "^#PARAM COPYSERVICES_REMOTE=(\\S+)$";
    private static final String TARGET_SETS_REGEX = "^#PARAM TARGET_SETS=(.*)$";
    private static final String TARGET_NAMING_REGEX = "^#PARAM TARGET_NAMING=(\\S+)$";
    /**
     * The whole line must match, and \S+ allows exactly one word after "DEVICE_CLASS", so
     * "#SECTION DEVICE_CLASS A B" is not accepted by this class.
     */
    private static final String DEVICE_CLASS_REGEX = "^#SECTION DEVICE_CLASS (\\S+)$";

    private static final Pattern PATTERN_BEGIN = Pattern.compile(DEVICE_CLASS_REGEX);

    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();

        retVal.add(new StringPropertySetter("copyServicesHardwareType", Pattern.compile(COPYSERVICES_HARDWARE_TYPE_REGEX), 1));
        retVal.add(new StringPropertySetter("copyServicesPrimaryServerName", Pattern.compile(COPYSERVICES_PRIMARY_SERVERNAME_REGEX), 1));
        retVal.add(new StringPropertySetter("copyServicesServerName", Pattern.compile(COPYSERVICES_SERVERNAME_REGEX), 1));
        retVal.add(new StringPropertySetter("copyServicesUsername", Pattern.compile(COPYSERVICES_USERNAME_REGEX), 1));
        retVal.add(new StringPropertySetter("copyServicesRemote", Pattern.compile(COPYSERVICES_REMOTE_REGEX), 1));
        retVal.add(new StringPropertySetter("targetSets", Pattern.compile(TARGET_SETS_REGEX), 1));
        retVal.add(new StringPropertySetter("targetNaming", Pattern.compile(TARGET_NAMING_REGEX), 1));
        // This setter reads the begin line: "#SECTION DEVICE_CLASS STANDARD" gives deviceClassName
        // "STANDARD". The inherited setter appended next gives name "DEVICE_CLASS STANDARD" from
        // the same line.
        retVal.add(new StringPropertySetter("deviceClassName", Pattern.compile(DEVICE_CLASS_REGEX), 1));

        retVal.addAll(super.getPropertyProcessors());
        return retVal;
    }

    @Override
    public boolean isAtBegin(String line) {
        Matcher matcher = PATTERN_BEGIN.matcher(line);
        // Because && short-circuits, super.isAtBegin and its processing of the line run only after
        // the DEVICE_CLASS pattern has matched. Both patterns must hold for the line to be
        // claimed.
        if (matcher.matches() && super.isAtBegin(line)) {
            process(line);
            return true;
        } else {
            return false;
        }
    }

    public String getCopyServicesHardwareType() {
        return copyServicesHardwareType;
    }

    public String getCopyServicesPrimaryServerName() {
        return copyServicesPrimaryServerName;
    }

    public String getCopyServicesUsername() {
        return copyServicesUsername;
    }

    public String getCopyServicesRemote() {
        return copyServicesRemote;
    }

    public String getTargetSets() {
        return targetSets;
    }

    public String getTargetNaming() {
        return targetNaming;
    }

    public String getDeviceClassName() {
        return deviceClassName;
    }

    public String getCopyServicesServerName() {
        return copyServicesServerName;
    }

    @Override
    public String getName() {
        // For deviceClassName "STANDARD" this returns "DEVICE_CLASS STANDARD". If no begin line
        // set it, string concatenation gives "DEVICE_CLASS null".
        return "DEVICE_CLASS " + getDeviceClassName();
    }
}
