/*
 * Loads a classpath properties resource into a string map for tests, logging each entry at debug
 * level; a null or empty resource name returns an empty map.
 */
package com.melrotra.dp.xsb.commons.test;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestBase {
	
	private static final Logger logger = LoggerFactory.getLogger(TestBase.class);

	public Map<String, String> loadProperties(String propFile) throws Exception {
		Map<String, String> propMap = new HashMap<String, String>();
		
		if(propFile!=null && propFile.length()>0) {
		    // A missing resource gives a null stream, and Properties.load then throws
		    // NullPointerException.
		    InputStream input = getClass().getClassLoader().getResourceAsStream(propFile);
		    
		    Properties prop = new Properties();
		    prop.load(input);
		    
		    String k, v;
		    for(Map.Entry<Object, Object> e : prop.entrySet()) {
		    	// The casts hold because Properties.load stores only String keys and values.
		    	k = (String)e.getKey();
		    	v = (String)e.getValue();
		    	
		    	propMap.put(k, v);
		    	logger.debug("Added entry({}, {}) to properties Map", k, v);
		    }
		}
		
		return propMap;
	}
}
