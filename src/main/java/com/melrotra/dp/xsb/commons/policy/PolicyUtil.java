package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.NotificationRequestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility methods to help policy management  
 * 
 */
public class PolicyUtil {
	
	private static final String NOTIFICATION = "notification"; //$NON-NLS-N$
	private static final String NOTIFICATION_HREF = "href";//$NON-NLS-N$
	private static final String NOTIFICATION_RECIPIENTS = "recipients";//$NON-NLS-N$
	private static final String EMAIL_ADDRS_SEPARATOR = ",";//$NON-NLS-N$
	
	/**
	 * Check for email notification configuration existence of given properties and set to mail request if
	 * configuration is available
	 * properties is expected to have following structure:
	 * 		"notification":[{
	 *      	"href":"/smtp/255.255.255",
	 *      	"recipients":[...]
	 *     }]
	 * 
	 * */
	public static boolean isNotificationConfigured(Map<String, Object> properties, NotificationRequestBase mail) {
		if(properties == null) {
			return false;
		}
		
		List<Object> notifications = (List<Object>) properties.get(NOTIFICATION);
		return isNotificationConfigured(notifications, mail);
	}
	
	/**
	 * Check for email notification configuration existence of given notification properties array and SMTP hostname list exist and
	 * set to mail request object if configuration is available
	 * 
	 * notifications[0] is expected to have following structure:
	 * 	     {"href":"/smtp/255.255.255",
	 *      	"recipients":[...]
	 *       }
	 */
	@SuppressWarnings("unchecked")
    public static boolean isNotificationConfigured(List<Object> notifications, NotificationRequestBase mail) {
		if(notifications != null && !notifications.isEmpty()) {
			Map<String, Object> n = (Map<String, Object>) notifications.get(0);
				if(n == null) {return false;}
				String href = (String) n.get(NOTIFICATION_HREF);
				// href should in form of ".../<host>"
				mail.setSmtp(href);
				ArrayList<String> recipients = (ArrayList<String>)n.get(NOTIFICATION_RECIPIENTS);
				if(recipients == null || recipients.isEmpty()) {return false;}
				
				StringBuilder recipientsString = new StringBuilder();
				for(String recipient : recipients) {
					if(recipientsString.length() > 0) {
						recipientsString.append(EMAIL_ADDRS_SEPARATOR);
					}
					recipientsString.append(recipient);
				}
				mail.setTo(recipientsString.toString());
				return true;
		}
		
		return false;
	}
}
