/*
 * Assembles a JobsessionResource from a jobsession id or a DTO. The id overload picks the display
 * language: the session user's locale, overridden by a langType request parameter. It then loads
 * the DTO through the converter and hands off to the DTO overload, which may embed tasks, lets the
 * converter fill the fields and attaches links.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobsessionResourceAssembler {

	private static final String LANGTYPE = "langType";

	@Autowired
	private Converter converter;

	@Autowired
	private TasksResourceAssembler tasksAssembler;

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private Translator translator;

	@Autowired
	private EndeavourJobDAO jobDAO;

	/**
	 * Extract param value. If params, key or the param value is missing, it will return null.
	 * 
	 * @param params
	 * @param key
	 * @return param value
	 */
	public String processParam(Map<String, Object> params, String key) {
		if (params == null || key == null) {
			return null;
		}

		// A present key whose value is not a String throws ClassCastException. A key mapped to
		// null returns null, the same as a missing key.
		return (params.containsKey(key)) ? (String) params.get(key) : null;
	}

	public JobsessionResource toResource(String jobsessionId, Embed embed,
			Map<String, Object> params, Map<String, String> statusNameMap,
			Locale locale, SecurityHelper securityHelper) {
		String langType = null;

		// This is the method's securityHelper parameter, which shadows the injected field. A null
		// parameter or null session data leaves langType null unless the request supplies one.
		if (securityHelper != null && securityHelper.getSessionData() != null) {
			langType = securityHelper.getSessionData().getUserLocale();
		}

		if (processParam(params, LANGTYPE) != null) {
			langType = processParam(params, LANGTYPE);
		}
		JobsessionDTO session = converter.getJobsessionDTO(jobsessionId);
		return toResource(session, embed, params, statusNameMap, locale,
				langType);
	}

	public JobsessionResource toResource(JobsessionDTO session, Embed embed,
			Map<String, Object> params, Map<String, String> statusNameMap,
			Locale locale, String langType) {

		JobsessionResource resource = new JobsessionResource();

		// Tasks are assembled only when the embed set names tasks; a null embed skips them.
		if (embed != null && embed.contains("tasks")) {
			resource.setTasks(tasksAssembler.toTaskResourceList(null, session,
					params, statusNameMap, locale));
		}

		converter.updateJobsessionResource(session, resource, statusNameMap,
				langType);
		addLinks(resource, session);

		return resource;
	}

	private void addLinks(BaseResourceSupport resource, JobsessionDTO session) {

		JobsessionResourceLinks links = new JobsessionResourceLinks();
		// The session id for the links comes from the injected securityHelper field, not from the
		// one passed to toResource.
		resource.setLinks(links.createLinks(session, securityHelper.getSessionId(),
				translator, jobDAO));
	}
}
