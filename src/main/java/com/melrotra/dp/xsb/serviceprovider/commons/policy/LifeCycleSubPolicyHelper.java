/*
 * Reads typed values out of one lifecycle subpolicy held as a raw nested map. Most values sit
 * under spec, whose source, destination and option maps are re-read on every call with no caching.
 * Where a map is expected but something else is present, the accessors throw
 * InvalidPolicyDefinitionException with a message localized for the log locale. Missing spec,
 * source and option maps come back as empty maps so callers can chain lookups, whereas a missing
 * destination comes back as null. Schedule and run-after-parent checks both inspect the trigger
 * found in the options.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifeCycleSubPolicyHelper {

	/**
	 * Held by reference and only read by this helper, never modified.
	 */
	private final Map<?, ?> subPolicy;
	/**
	 * Used only to build the localized message for InvalidPolicyDefinitionException.
	 */
	EnumMessageSource messageSource;
	private static final Logger logger = LoggerFactory.getLogger(LifeCycleSubPolicyHelper.class);
	
	public LifeCycleSubPolicyHelper(Map<?, ?> subPolicy, EnumMessageSource messageSource) {
		this.subPolicy = subPolicy;
		this.messageSource = messageSource;
	}
	
	public String getName() {
		return (String) subPolicy.get("name");
	}
	
	/**
	 * The parent name comes from spec.source.name, not the top-level name; it is null when source
	 * is absent.
	 */
	public String getParentPolicyName() {
		Map<?, ?> src = getSource();
		return (String) src.get("name");
	}
	
	public String getType() {
		return (String) subPolicy.get("type");
	}
	
	public String getSubpolicyName() {
		return (String) subPolicy.get("subpolicy_name");
	}
	
	public String getCopySource() {
		return (String) subPolicy.get("source");
	}
	
	public String getSubType() {
		return (String) subPolicy.get("subtype");
	}
	
	public String getSubPolicyId() {
		// toString lets a numeric id work, for example 42 becomes "42"; a missing id throws
		// NullPointerException.
		return subPolicy.get("id").toString();
	}
	
	public Map<?,?> getSpec() {
		Object spec = subPolicy.get("spec");
		
		// A missing spec becomes a fresh empty map that is not stored back into subPolicy.
		if (spec == null) {
			spec = new HashMap<>();
		}
		
		if (!(spec instanceof Map)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}
		return (Map<?, ?>) spec;
	}

	public Map<?,?> getSource() {
		Map<?, ?> spec = (Map<?, ?>) getSpec();
		
		Object src = spec.get("source");
		
		if (src == null) {
			src = new HashMap<>();
		}
		
		if (!(src instanceof Map)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}
		return (Map<?, ?>) src;
	}	

	public Map<String, Object> getDestination() {
		Map<?, ?> spec = (Map<?, ?>) getSpec();
		
		Object src = spec.get("destination");
		if (src!=null && !(src instanceof Map)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}
		// Unchecked cast: the keys of the destination map are not checked to be strings.
		return (Map<String, Object>) src;
	}
	
	/**
	 * Lookup order is spec.option, then spec.destination.option, then an empty map. For example, a
	 * spec of {destination:{option:{trigger:{...}}}} returns the inner option map.
	 */
	public Map<?,?> getOptions() {
		Map<?, ?> spec = (Map<?, ?>) getSpec();
		
		Object objOptions = spec.get("option");
		
		if (objOptions == null) {
			//may be the replication backup subpolicy
			logger.info("Getting the replication backup policy options :::");
			Object destination = spec.get("destination");
			if (destination == null) {
				objOptions = new HashMap<>();
			} else {
				// A destination that is not a map is skipped and ends as an empty options map
				// rather than an exception.
				if (destination instanceof Map) {
					Map<?, ?> des = (Map<?, ?>) destination;
					objOptions = des.get("option");
				}
				
				if (objOptions == null) {
					objOptions = new HashMap<>();
				}
			}
		}

		// Only an option value that is present but not a map, such as a string, reaches this
		// throw.
		if (!(objOptions instanceof Map)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}
		return (Map<?, ?>) objOptions;
	}
	
	public Object getSchedule() {
		
		Object subPolicySched = subPolicy.get("trigger");
		
		// A top-level trigger wins and is returned without any type check.
		if (subPolicySched != null) {
			return subPolicySched;
		}
		
		Map<?, ?> options = getOptions();
		Object objTrigger = options.get("trigger");
		
		//Check if the trigger is of schedule type as actually the "options.trigger" can be of conditional type
		if (objTrigger != null) {
			if (!(objTrigger instanceof Map)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
				throw new InvalidPolicyDefinitionException(message);
			}
			
			Map<?,?> triggerMap = (Map<?,?>)objTrigger;
			Object objTriggerType = triggerMap.get("type");
			
			// Returns null only when type is a string other than "schedule", for example "event";
			// a trigger with no type or a non-string type is returned as is.
			if (objTriggerType != null && (objTriggerType instanceof String)) {
				String triggerType = (String)objTriggerType;
				if (!triggerType.equalsIgnoreCase("schedule")) {
					return null;					
				}
			}
		}
		
		return objTrigger;
	}
	
	/**
	 * Goes through getOptions, so it has the same fallback to the destination options and the same
	 * exceptions.
	 */
	public Object getOption(String name) {
		Map<?, ?> options = getOptions();
		return options.get(name);
	}
	
	public boolean hasSchedule() {
		// Also true for a top-level trigger of any shape, since getSchedule returns that
		// unchecked.
		if (getSchedule() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Only the options trigger is considered here, never the top-level trigger. Malformed type or
	 * properties values yield false; only a trigger that is not a map throws.
	 */
	public boolean isRunAfterParent() {
		Map<?, ?> options = getOptions();
		
		/* Check if the trigger is of event type which is associated with condition run after the parent policy execution
		 * "options.trigger"        :{
		 *                              "type"                 :"event",
		 *                              "properties"           :{
		 *                                                          "type": "runafterparent"
		 *                                                      }
		 *                           }
		 */
		Object objTrigger = options.get("trigger");
		if (objTrigger != null) {
			if (!(objTrigger instanceof Map)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
				throw new InvalidPolicyDefinitionException(message);
			}
			
			Map<?,?> triggerMap = (Map<?,?>)objTrigger;
			Object objTriggerType = triggerMap.get("type");
			
			if (objTriggerType != null && (objTriggerType instanceof String)) {
				String triggerType = (String)objTriggerType;
				if (triggerType.equalsIgnoreCase("event")) {
					Object objTriggerProps = triggerMap.get("properties");
					if (objTriggerProps != null &&  (objTriggerProps instanceof Map)) {
						Map<?,?> triggerProps = (Map<?,?>)objTriggerProps;
						Object objPropType = triggerProps.get("type");
						
						if (objPropType != null && (objPropType instanceof String)) {
							String propType = (String)objPropType;
							if (propType.equalsIgnoreCase("runafterparent")) {
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	public String getLabel() {
		// The cast throws ClassCastException if subpolicylabel is present but not a string.
		return (String)getOption("subpolicylabel");
	}
}
