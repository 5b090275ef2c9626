package com.melrotra.dp.xsb.scheduleprovider.quartz;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Suppresses a repeat firing of the same trigger id within two minutes. Entries are never removed.
 */
@Component
public class CustomTriggerListener {

	private static Logger logger = LoggerFactory.getLogger(CustomTriggerListener.class);

	private HashMap<String, Long> triggerMap = new HashMap<String, Long>();
	private static long	DIFF_FOR_VETO = 1000 * 120L;	//2 minutes  

	/**
	 * The time is recorded only when the call is not vetoed. A trigger repeating every minute
	 * therefore runs at most once every two minutes.
	 */
	public synchronized boolean vetoTrigger(String triggerId) {

		boolean bVeto = false;
		long currentTime = System.currentTimeMillis();

		// check if there was this trigger in the past
		if (triggerMap.containsKey(triggerId)) {

			// check if the diff between now and time from map is less than 2 minutes
			bVeto = (currentTime - triggerMap.get(triggerId).longValue() < DIFF_FOR_VETO);
		}

		// if not vetoed, insert trigger id and its own time to the map
		if (!bVeto) {
			triggerMap.put(triggerId,  currentTime);
		}

		return bVeto;
	}
}
