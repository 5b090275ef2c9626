/*
 * Builds the outward task resource for one session and task: the injected converter maps the
 * fields, then a fresh links object built from the session id is attached.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskResourceAssembler {
    
    @Autowired
    private Converter converter;
    
    public TaskResource toResource(String sessionId,
            Long taskId, Map<String, String> statusNameMap, Locale locale) {
        
        TaskResource resource = converter.toTaskResource(sessionId, taskId, statusNameMap, locale);
        
        TaskResourceLinks links = new TaskResourceLinks();
        // The links use the task id read back from the converted resource rather than the taskId
        // argument, so they follow whatever the converter set.
        links.createLinks(sessionId, resource.getTaskId());
        resource.setLinks(links);
        
        return resource;
    }
}
