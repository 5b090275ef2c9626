/*
 * Turns a loosely typed actions value into JobAction objects. A null or non-List input gives an
 * empty list. Each element is handled on its own, so unreadable elements are dropped while the
 * rest are kept.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.job.JobAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobActionsParser {

	private static final Logger logger = LoggerFactory.getLogger(JobActionsParser.class);

	/**
	 * Internal class to avoid having hardcoded "name" and "actionType" strings around, yet without
	 * polluting the global namespace.
	 */
	public static class Keys {

		public static final String NAME = "name";

		public static final String ACTION_TYPE = "actionType";

		private Keys() {
		}

	}

	public List<JobAction> parse(final Object actions) {

		if (actions == null) {
			return new ArrayList<>();
		}

		if (actions instanceof List<?>) {
			return parseList((List) actions);
		}

		return new ArrayList<>();
	}

	private static List<JobAction> parseList(final List<?> actions) {
		List<JobAction> parsedActions = new ArrayList<>();

		for (final Object action : actions) {
			// Elements that yield an empty Optional are left out, so the result can be shorter
			// than the input; order is kept.
			parseAction(action).ifPresent(parsedActions::add);
		}

		return parsedActions;
	}

	@SuppressWarnings("rawtypes")
	private static Optional<JobAction> parseAction(final Object action) {

		if (action instanceof Map) {

			final Map actionAsMap = (Map) action;

			final Object name = actionAsMap.get(Keys.NAME);
			final Object actionType = actionAsMap.get(Keys.ACTION_TYPE);

			// Both keys must be present and non-null. Their values are turned into strings with
			// toString, so non-string values are accepted.
			if (name != null && actionType != null) {
				JobAction parsedAction = new JobAction();
				parsedAction.setName(name.toString());
				parsedAction.setTitle(null);
				// An actionType that names no JobActionType constant makes valueOf throw
				// IllegalArgumentException. It is not caught here, so it ends the whole parse.
				parsedAction.setActionType(JobAction.JobActionType.valueOf(actionType.toString()));
				return Optional.of(parsedAction);
			}

			logger.error("Could not parse job action because name or actionType was null (name: "
					+ "<" + name + ">, actionType: <" + actionType + ">)");
			return Optional.empty();
		}

		if (action instanceof JobAction) {
			return Optional.of((JobAction) action);
		}

		return Optional.empty();
	}

}
