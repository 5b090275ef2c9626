package com.melrotra.dp.xsb.api.endeavour.report.commons.resource;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class ReportActionResourceAssembler {
    /**
     * this api would create the location of Task started
     * 
     * @param ctrlClass           --- the controller's class
     * @param action              --- the action
     * @param taskId              --- the task id
     * @return                    --- the ReportActionResource holding the task location
     */
	public ReportActionResource toResource(Class<?> ctrlClass, String action, String taskId){
		ReportActionResource reportActionResource = new ReportActionResource();
		String location = null;
		// Matches on the simple class name only, so any other controller leaves the location null.
		if (ctrlClass.getSimpleName().equals("ReportController")){
		 	// Turns the controller's task link into a task URL, e.g. ".../report/abc" becomes
		 	// ".../task/abc".
		 	location = WebMvcLinkBuilder.linkTo(ctrlClass).slash(taskId).toString().replace("report", "task");
		}else if (ctrlClass.getSimpleName().equals("ReportInstanceController")){
		    location = WebMvcLinkBuilder.linkTo(ctrlClass).slash(taskId).toString().replace("reportInstance", "task");
		}
		
		reportActionResource.setLocation(location);
		return reportActionResource;
	}

}
