/*
 * Turns a JobControlResult into a JobControlResultResource. It copies the total count and both id
 * lists, then attaches a self link built for the given action with the injected Translator.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobControlResult;
import com.melrotra.dp.xsb.commons.translation.Translator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobControlResultResourceAssembler {
    @Autowired
    private Translator translator;
    
    public JobControlResultResource toResource(
            JobControlResult result, String action) {
        
        // For 2 successful ids and 1 failed id, the resource gets jobCount 3; the lists are handed
        // over by reference, not copied.
        JobControlResultResource resource = new JobControlResultResource();
        
        // job count
        resource.setJobCount(result.getTotalJobCount());
        
        // successful job ids
        resource.setSuccessfulJobIds(result.getSuccessfulJobIds());
        
        // failed job ids
        resource.setFailedJobIds(result.getFailedJobIds());
        
        // links
        JobControlResultResourceLinksBuilder links = new JobControlResultResourceLinksBuilder();
        // A fresh links builder is made on each call; it has no fields, so nothing carries over
        // between calls.
        LinkHash linkHash = links.buildLinks(action, translator);
        resource.setLinks(linkHash);
        
        return resource;
    }

}
