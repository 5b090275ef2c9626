/*
 * Supplies host names, addresses and ports for this service and its peers. The local name comes
 * from the hostname command, peer hosts and one port come from environment variables with loopback
 * fallbacks, and the deployment type comes from a properties file under the working directory. All
 * methods are static and keep no state apart from the logger, so each call reads its source again.
 */
package com.melrotra.dp.xsb.commons.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to get host name value 
 * 
 */
public class HostUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(HostUtils.class);

	
	/**
	 * Return the host name for the machine currently running.
	 * This method return a host name as lower case, only include letters and numbers,
	 * taken from the first label of the first name reported by "hostname -A".
	 * 
	 * @throws IOException 
	 */
	public static String getHostname() throws IOException {
		 // hostname -A prints all the fully qualified names of the host, separated by spaces;
		 // stderr is merged into the same stream so that one reader drains both.
		 ProcessBuilder procesbuilder = new ProcessBuilder("/bin/hostname",  "-A");

        procesbuilder.redirectErrorStream(true);
        Process process = null;
		process = procesbuilder.start();
        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line = "";
        String name = "";
        // Only the first non-empty line is used; if the command prints nothing, name stays empty
        // and the method returns an empty string.
        while ((line = br.readLine()) != null) {
        		if (!line.isEmpty()) {
        			name = line;
        			break;
        		}
        }
        String hostname = name.trim();
        // The name is narrowed in steps: "Node-7.lab.local alt.lab.local" becomes
        // "Node-7.lab.local", then "Node-7", then "Node7", and finally "node7".
        if(hostname.contains(" ")){
        	String[] tmp = hostname.split(" ");
        	hostname = tmp[0];
        }
        if(hostname.contains(".")){
        	String[] tmp = hostname.split("\\.");
        	hostname = tmp[0];
        }
        
        String host = hostname.replaceAll("[^A-Za-z0-9]", "");

        return host.toLowerCase();
	}    
	
	
	/**
     * Return the host name for the machine currently running Rabbit mq server,
     * taken from env. "RMQ_SERVER_HOST"
     */
    public static String getRmqServerHost() {
        // Returns null when the variable is unset, because no fallback is applied here, unlike the
        // lookups that follow.
        return System.getenv("RMQ_SERVER_HOST");
    }
    
    /**
     * Return the server host for the Azure spp service.  
     */
    public static String getAzureStorageSppHost() {
        return System.getenv("AZURE_STORAGE_SPP_HOST");
    }
    
    public static String getAWSEC2Host() {
        String value = System.getenv("AWSEC2_HOSTNAME");        
        // A missing or empty variable falls back to the loopback address, so the peer is taken to
        // run on this machine; the host lookup below behaves the same way.
        if (value == null || value.isEmpty()) {
        	value = "127.0.0.1";
        }
        return value;
    }
    
    public static String getAWSEBSHost() {
        String value = System.getenv("AWSEBS_HOSTNAME");        
        if (value == null || value.isEmpty()) {
        	value = "127.0.0.1";
        }
        return value;
    }
    
    public static String getLoopbackAddress() {
    		return "127.0.0.1";
    }

    public static String getLocalHostAddress() {
		return "localhost";
    }
    

    /**
     * The port keeps its leading colon so that it can be appended straight to a host: "localhost"
     * + ":8082" gives "localhost:8082".
     */
    public static String getLocalHostPort() {
		return ":8082";
}
 
    public static int getAWSEC2Port() {
        String value = System.getenv("AWSEC2_PORT");        
        // An unset or empty variable yields 11001, and a non-numeric value such as "abc" is logged
        // and also yields 11001.
        if (value == null || value.isEmpty()) {
        	value = "11001";
        }
        
        int port = 11001;
	    try {  
	    	port = Integer.parseInt(value);  
      } 
      catch(NumberFormatException ex){  
    	  logger.info("invalid string, caught exception: " + ex.getMessage());  
      }  

        return port;
    }   
    
    public static String getDeploymentType() {
    	// The relative path is resolved against the JVM working directory, so the result depends
    	// on where the process was started.
    	String propertyFile = "repository/usr/com.melrotra.dp.xsb.service.authentication.properties";
    	String deploymentType = null;
        try {
            File f = new File(propertyFile);
            if(f.exists()) {
                Properties props = new Properties();
                 props.load(new FileInputStream(propertyFile));
                 deploymentType = props.getProperty("deploymentType");
            } else {
            	logger.info("Property file " + propertyFile + " not found");
            }
        } catch (IOException ex) {
        	logger.info("Caught exception:" + ex.getMessage());
        }
    	
    	// Returns null when the file is missing or unreadable, or when it lacks the deploymentType
    	// key.
    	return deploymentType;
    }
    
    /*
     * Utility function for determining if this is a Docker deployment
     */
    public static boolean isDockerDeployment() {
    	String propertyFile = "repository/usr/com.melrotra.dp.xsb.service.authentication.properties";
    	boolean dockerType = false;
        try {
            File f = new File(propertyFile);
            if(f.exists()) {
                Properties props = new Properties();
                 props.load(new FileInputStream(propertyFile));
                 String deploymentType = props.getProperty("deploymentType");
                 logger.info("Deployment type = " + deploymentType);
                 if(deploymentType != null) {
                	 // True only for "docker" or "fusion" in any letter case; a missing file, a
                	 // missing key or any other value gives false.
                	 dockerType = ((deploymentType.compareToIgnoreCase("docker") == 0) || (deploymentType.compareToIgnoreCase("fusion") == 0));
                 }
            } else {
            	logger.info("Property file " + propertyFile + " not found");
            }
        } catch (IOException ex) {
        	logger.info("Caught exception:" + ex.getMessage());
        }
    	
    	return dockerType;
    }    
    
    
}
