/*
 * Builds the HATEOAS links for an alert resource: self and up links from AlertController's
 * mapping, a view-log link to the job log filtered by session, and a clear action link. buildLinks
 * fills these fields in one pass. The log and clear links are derived from the up link's href, so
 * up has to be built before them.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.resource.TranslationKeys;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.alert.controller.AlertController;
import com.melrotra.dp.xsb.commons.translation.Translator;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class AlertResourceLinks extends BaseResourceLinks {

    private static final String LOG_JOB_ENDPOINT = "log/job";
    
    /**
     * The arguments are the base path, the endpoint and the session id, giving for example base +
     * log/job?filter=[{"property":"jobsessionId","value":"7"}].
     */
    private static final String SESSION_QUERY_URI = "%s%s?filter=[{\"property\":\"jobsessionId\",\"value\":\"%s\"}]";
    
    /**
     * The arguments are the up href and the alert id, followed by the clear action.
     */
    private static final String ACTION_CLEAR_URI = "%s/%s?action=clear";
    
    private static final String ACTION_REL = "action";
    
    
	
	//Special Links
	Link download = null;
	Link log = null;
	Link clearall= null;
	Link clear= null;

	public void buildLinks(String alertId,Long jobsessionId,boolean acknowledged,Translator translator){
		Link self = null;
		Link up = null;
		//Parent
		if(alertId!=null){
			self = WebMvcLinkBuilder.linkTo(AlertController.class)
                                      .slash("message")
                                      .slash(alertId)
                                      .withSelfRel();
			up =  WebMvcLinkBuilder.linkTo(AlertController.class).slash("message").withRel("up");
		}else{
			
			self = WebMvcLinkBuilder.linkTo(AlertController.class).withSelfRel();
		}
		
		
		// The view-log link is built only when a job session id is given, and its href is taken
		// from the up link.
		if(jobsessionId!=null) {
			Link viewLog = createJobLogLink(SESSION_QUERY_URI, up, LOG_JOB_ENDPOINT,jobsessionId,"related")
					                            .withTitle(translator.translate(TranslationKeys.Common.Api.Actions.VIEWLOG));
			setLog(viewLog);
		}

        // A clear link is offered only for an alert with an id that is not yet acknowledged.
        if (alertId != null && !acknowledged) {
        	Link clear = createClearLink(ACTION_CLEAR_URI, up, alertId, ACTION_REL)
        			                  .withTitle(translator.translate(TranslationKeys.Common.Api.Actions.CLEAR));
        	setClear(clear);
        }
					
		// Self and up are stored last, after the derived links have read the up href.
		setSelf(self);
		setUp(up);
	}


    /*
    Builds the job log link relative to the parent of the given link's parent path.
     */
    private Link createJobLogLink(final String format, final Link thisLink, final String endpoint, final Long id, String rel) {
        final String href = thisLink.getHref();
        // For up href /a/b/message, parent is /a/b, so the cut ends after the slash before b,
        // giving /a/. With session 7 the href becomes
        // /a/log/job?filter=[{"property":"jobsessionId","value":"7"}]. The cut index comes from
        // parent but works on href because parent is a prefix of href.
        final String parent = href.substring(0, href.lastIndexOf('/'));
        final String newhref = String.format(format,
                href.substring(0, parent.lastIndexOf('/') + 1),
                endpoint,
                id);
        return LinkUtility.createLink(newhref, rel);
    }
    
    private Link createClearLink(final String format, final Link thisLink, final String id, String rel) {
        // Produces {up}/{alertId}?action=clear, for example .../message/abc?action=clear, with the
        // rel given by the caller.
        final String href = thisLink.getHref();
        final String newhref = String.format(format,
                href,
                id);
        return LinkUtility.createLink(newhref, rel);
    }
	

	public Link getDownload() {
		return download;
	}

	public void setDownload(Link download) {
		this.download = download;
	}

    public Link getLog() {
        return log;
    }
    
    public void setLog(Link log) {
        this.log = log;
    }

	public Link getClearAll() {
		return clearall;
	}
    
    public void setClearAll(Link clearAll) {
        this.clearall = clearAll;
    }
    
    public Link getClear() {
        return clear;
    }
    
    public void setClear(Link clear) {
        this.clear = clear;
    }
}
