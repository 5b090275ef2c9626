/*
 * Builds the resource paths that Authorize passes to the authorization library. Each segment is
 * type:id nested under root:0, with reports under report:0/reportcategory:key and instances under
 * reportinstance:0.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.rbac;

import java.text.MessageFormat;

public class Path {
	
	public static final String REPORT_INSTANCE_TYPE = "reportinstance";
	
	private Path(){
		
	}

	public static String getInstancePath(long instanceId){
		// The # number pattern keeps ids free of grouping separators, so 1234567 ends the path as
		// :1234567 rather than :1,234,567.
		return MessageFormat.format("root:0/"+REPORT_INSTANCE_TYPE+":0/"+REPORT_INSTANCE_TYPE+":{0,number,#}", instanceId);		
	}
	
	public static String getInstancePath(){
		return "root:0/"+REPORT_INSTANCE_TYPE+":0";		
	}
	
	public static String getCategoryPath(String key){
		return MessageFormat.format("root:0/report:0/reportcategory:{0}", key);
	}
	
	public static String getCategoryIdPath(String key, long instanceId){
		return MessageFormat.format("root:0/report:0/reportcategory:{0}/report:{1,number,#}", key, instanceId);		
	}

	public static String getReportPath(String key, long instanceId){
		return MessageFormat.format("root:0/report:0/reportcategory:{0}/report:{1,number,#}", key, instanceId);		
	}

	public static String getPath(){
		return "root:0/report:0";
	}
}
