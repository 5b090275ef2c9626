package com.melrotra.dp.xsb.commons.utility;

import com.melrotra.dp.xsb.commons.XSBException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keys take the form SYS.BUNDLE.ID: 3 non-space characters, 6 non-space characters and 3 digits.
 * With system "JOB" and bundle "ABCDEF", "042 Disk full" gives log "[JOB.ABCDEF.042] Disk full".
 */
public class MessagesUtil {

	/**
	 * string length of system (eg JOB)
	 */
	public static final int SYSTEM_STRING_LENGTH = 3;
	/**
	 * string length of bundle
	 */
	public static final int BUNDLE_STRING_LENGTH = 6;
	/**
	 * string length of message id
	 */
	public static final int MESSAGE_ID_LENGTH = 3;

	private MessagesUtil() {
		
	}
	

	/**
	 * format of the key
	 */	
	public static String KEY_FORMAT = "%s.%s.%s";
	/**
	 * format of the message
	 */
	public static String MESSAGE_FORMAT = "[%s] %s";
	
	/**
	 * matches the message with description only
	 */
	public static Pattern ID_PATTERN = Pattern.compile("^(\\d{"+Integer.toString(MESSAGE_ID_LENGTH)+"})\\s(.*)");
	/**
	 * matches the message with key and description
	 */
    public static Pattern MESSAGE_PATTERN = Pattern.compile("^\\[(\\S{"+Integer.toString(SYSTEM_STRING_LENGTH)+"})\\.(\\S{"+Integer.toString(BUNDLE_STRING_LENGTH)+"})\\.(\\d{" +Integer.toString(MESSAGE_ID_LENGTH)+"})\\]\\s(.*)");
 
    
    /**
     * returns the matcher matched with ID_PATTERN from the message
     * @param message to be matched against ID_PATTERN
     * @return matcher that matched with ID_PATTERN or null
     */
    public static Matcher getMessageWithIdMatcher(String message) {
		// A null message throws NullPointerException.
		Matcher retVal = ID_PATTERN.matcher(message);
		if(retVal.matches()) {
			return retVal;
		} else {
			return null;
		}
    }
    
    /**
     * returns the key from the matcher
     * @param matcher message
     * @param system system of the message
     * @param bundle bundle of the message
     * @return the key from a matched portion of the message
     */
    public static String getMessageKey(Matcher matcher, String system, String bundle) {
  		// The matcher must come from ID_PATTERN, whose group 1 is the three-digit ID. System and
  		// bundle lengths are not checked here.
  		return String.format(KEY_FORMAT, system, bundle, matcher.group(1));
    }

    /**
     * returns the description from the matcher
     * @param matcher message
     * @return the description from a matched portion of the message
     */
    public static String getDescription(Matcher matcher) {
  		return matcher.group(2);
    }

    /**
     * returns the log from the matcher
     * @param matcher message
     * @param system system of the message
     * @param bundle bundle of the message
     * @return the log built from a matched portion of the message
     */
    public static String getLog(Matcher matcher, String system, String bundle) {
  		return String.format(MESSAGE_FORMAT,
  							getMessageKey(matcher, system, bundle),
  							getDescription(matcher));
    }

    /**
     * returns the error message
     * @param matcher message
     * @param system system of the message
     * @param bundle bundle of the message
     * @return errormessage created from the message
     */
    public static ErrorMessage createErrorMessage(Matcher matcher, String system, String bundle) {
    	ErrorMessage retVal = new ErrorMessage();
    	retVal.setDescription(getDescription(matcher));
    	retVal.setKey(getMessageKey(matcher, system, bundle));
    	retVal.setLog(getLog(matcher, system, bundle));
    	return retVal;
    }

    /**
     * A keyed "[SYS.BUNDLE.ID] text" message is parsed first. Text without an ID gets a
     * description only, and a bare "ID text" gains a key and log only when both system and bundle
     * are given.
     */
    public static ErrorMessage createErrorMessage(Exception exception, String system, String bundle) {
    	String localizedMessage = exception.getLocalizedMessage();
    	ErrorMessage retVal = getErrorMessage(localizedMessage);
    	if(retVal == null) {
    		retVal = new ErrorMessage();
        	retVal.setDescription(localizedMessage);
    		return retVal;
    	}    	    	    	    	
    	
        if(system == null || bundle == null) {
        	return retVal;
        }
        
        // Only a bare-ID message matches here. For an already keyed message ID_PATTERN fails, so
        // the parsed key is kept.
        Matcher idMatcher = getMessageWithIdMatcher(localizedMessage);
        if(idMatcher != null) {
        	retVal = createErrorMessage(idMatcher, system, bundle);
        } 
        
        return retVal;
    }

    /**
     * Rewrites "042 text" to "[SYS.BUNDLE.042] text" in place. Other messages, or a null system or
     * bundle, leave it unchanged.
     */
    public static void processXSBException(XSBException exception, String system, String bundle) {
        if(system == null || bundle == null) {
            return;
        }

        Matcher matcher = getMessageWithIdMatcher(exception.getLocalizedMessage());
        if(matcher != null) {
            exception.setLocalizedMessage(getLog(matcher, system, bundle));
        }
    }
    
	public static ErrorMessage getErrorMessage(String message) {
		if( message == null ) {
			return null;
		}
		Matcher logMatcher = MessagesUtil.MESSAGE_PATTERN.matcher(message);
		Matcher idMatcher = MessagesUtil.ID_PATTERN.matcher(message);
		
	    // The keyed form is tried first. "[JOB.ABCDEF.042] Failed" gives key "JOB.ABCDEF.042" and
	    // description "Failed".
	    if(logMatcher.matches()) {
	    	ErrorMessage emesg = new ErrorMessage();
	    	String key = String.format(KEY_FORMAT, logMatcher.group(1),logMatcher.group(2),logMatcher.group(3));
	    	emesg.setDescription(logMatcher.group(4));
	    	emesg.setKey(key);
	    	emesg.setLog(String.format(MESSAGE_FORMAT,key, logMatcher.group(4)));
	    	return emesg;
	    } else if(idMatcher.matches()) {
	    	ErrorMessage emesg = new ErrorMessage();
	    	emesg.setDescription(getDescription(idMatcher));
	    	return emesg;
	    } 
		return null;
	}
	
	/**
	 * Any field may be null, depending on which message form was parsed.
	 */
	public static class ErrorMessage {
		private String description = null;
		private String key = null;
		private String log = null;
		
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getLog() {
			return log;
		}
		public void setLog(String log) {
			this.log = log;
		} 
	}
}
