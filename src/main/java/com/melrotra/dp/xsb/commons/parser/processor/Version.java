package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;
import com.melrotra.dp.xsb.commons.parser.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains information about VMCLI and IBM Spectrum Protect version, parsed from the backend output
 */
public class Version extends Processor {

	private String vmCliVersion;
	private String fcmVersion;

	/**
	 * A version section opens on any FMM16013I line and closes on a bare "#END" line.
	 */
	private static final Pattern PATTERN_BEGIN = Pattern.compile("^FMM16013I (.*)$");
	private static final Pattern PATTERN_END = Pattern.compile("^#END$");
	private static final Pattern PATTERN_VMCLI_VERSION = Pattern.compile("^#PARAM VmcliVersion: (.*)$");
	private static final Pattern PATTERN_FCM_VERSION = Pattern.compile("^#PARAM FlashCopyManagerVersion: (.*)$");

	private static final Pattern FCMVERSION_PATTERN = Pattern.compile("^([^.\\s]+)\\.([^.\\s]+)\\.([^.\\s]+)\\.(\\S+) Build: (\\S+)$");
	private static final Logger logger = LoggerFactory.getLogger(Version.class);

	@Override
	public List<PropertyProcessor> getPropertyProcessors() {
		List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
		retVal.add(new StringPropertySetter("vmCliVersion", PATTERN_VMCLI_VERSION, 1));
		retVal.add(new StringPropertySetter("fcmVersion", PATTERN_FCM_VERSION, 1));
		return retVal;
	}

	@Override
	public boolean isAtEnd(String line) {
		return PATTERN_END.matcher(line).matches();
	}

	@Override
	public boolean isAtBegin(String line) {
		return PATTERN_BEGIN.matcher(line).matches();
	}

	public String getVmCliVersion() {
		return vmCliVersion;
	}

	public String getFcmVersion() {
		return fcmVersion;
	}
	/**
	 * checks if the version passed into the method is equal to or higher than the minimum version passed.
	 * if the actual version information is not present in the passed variable, then value of true is returned.
	 * @param version - object containing version from getVersion output
	 * @param minRelease - minimum IBM Spectrum Protect release to allow action
	 * @param minMajor - minimum IBM Spectrum Protect major release to allow action
	 * @param minMinor - minimum IBM Spectrum Protect minor release to allow action
	 * @return - true - if provided version higher than minimum release specified
	 *         - false - if provided version lower than minimum release specified
	 */
	public static boolean isValidVersion(Version version, int minRelease, int minMajor, int minMinor) {
		if (version == null) {
			// Assume version is OK when it cannot be determined.
			logger.error("Unable to validate IBM Spectrum Protect version (version not detected).  Allowing registration.");
			return true;
		}
		return isValidVersion (version.getFcmVersion(), minRelease, minMajor, minMinor);
	}

	/**
	 * Every path that cannot read a version logs an error and returns true: blank input, a string
	 * not in the four-part "Build:" form, or a non-numeric part.
	 */
	public static boolean isValidVersion(String fcmVersion, int minRelease, int minMajor, int minMinor) {
		// Assume version is OK when it cannot be determined or parsed.
		int release;
		int major;
		int minor;
		if (!Utility.isValidString(fcmVersion)) {
			logger.error("Unable to validate IBM Spectrum Protect version (version not detected).  Allowing registration.");
			return true;
		}
		try {
			Matcher matcher = FCMVERSION_PATTERN.matcher(fcmVersion);
			if (matcher.matches()) {
				release = Integer. parseInt(matcher.group(1));
				major = Integer. parseInt(matcher.group(2));
				minor = Integer. parseInt(matcher.group(3));
			} else {
				logger.error("Unable to validate IBM Spectrum Protect version (version pattern failure).  Allowing registration.");
				return true;
			}
		} catch (Exception e) {
			logger.error("Unable to validate IBM Spectrum Protect version (version pattern exception).  Allowing registration");
			return true;
		}
		// Compares release, then major, then minor; an equal version passes. With a minimum of
		// 8.1.2, versions 8.1.2 and 9.0.0 pass, while 8.1.1, 8.0.9 and 7.9.9 fail.
		if (release == minRelease) {
			if (major < minMajor) {
				return false;
			} else if (major == minMajor) {
				if (minor < minMinor) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else if (release < minRelease) {
			return false;
		} else {
			return true;
		}
	}

}
