/*
 * Finds one named action among a job's actions and turns it into an ActionSchemaResource holding
 * that action's parameters and two links. toResource gets the actions as typed JobAction objects
 * from getJobActionObjects. It then returns the first one whose name matches, or null when there
 * are no actions or none match.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class ActionSchemaAssembler {

    /**
     * actionName must not be null once a non-empty action list is reached, since equalsIgnoreCase
     * is called on it; case is ignored, so "Start" finds an action named "start".
     */
    public ActionSchemaResource toResource(EndeavourJobDTO job, String actionName) {
        ActionSchemaResource res = null;
        LinkHash linkHash = null;
        if(job.getActions() != null) {
            List<JobAction> actionList = getJobActionObjects(job.getActions());
            // Built once before the loop and reused as the "up" link; it points at the controller
            // base followed by the job id.
            Link baseAction = WebMvcLinkBuilder.linkTo(JobController.class).slash(job.getId()).withRel("action");
            for(JobAction act : actionList) {
                if(actionName.equalsIgnoreCase(act.getName())) {
                    //Build response and return
                    res = new ActionSchemaResource();
                    res.setParameter(act.getParameters());
                    linkHash = new LinkHash();
                    // The query string is appended to the path segment as is, giving
                    // .../{id}/schema?actionname=<actionName>.
                    linkHash.add("self").withHref(WebMvcLinkBuilder.linkTo(JobController.class).slash(job.getId()).slash("schema?actionname="+actionName).toString());
                    linkHash.add("up", baseAction);
                    res.setLinks(linkHash);
                    return res;
                }
            }
        }
        
        return res;
    }
    
    /**
     * Converts each element by writing it to JSON and reading it back as a JobAction; an element
     * that fails either step is printed and skipped, and input that is not an ArrayList yields an
     * empty list.
     */
    private List<JobAction> getJobActionObjects(Object actions) {
        List<JobAction> actionList = new ArrayList<JobAction>();
        if(actions instanceof ArrayList<?>) {
            ArrayList<?> lists =  (ArrayList<?>)actions;
            String result = "";
            for(Object action : lists) {
                try {
                    result = new ObjectMapper().writeValueAsString(action);
                    JobAction temp = new ObjectMapper().readValue(result, JobAction.class );
                    actionList.add(temp);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return actionList;
    }

}
