/*
 * Turns a loosely typed list of actions, as it may arrive from a JSON body, into JobAction
 * objects. Each element is kept as it is, converted by Jackson, or rebuilt from its name and
 * actionType entries when conversion fails. Elements that fit none of these are dropped, and the
 * rest of the list still loads.
 */
package com.melrotra.dp.xsb.job;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class JobActionDeserializer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String JOB_ACTION_ACTION_TYPE_KEY = "actionType";
    private static final String JOB_ACTION_NAME_KEY = "name";

    public static List<JobAction> toJobActionList(Object actions) {
        List<JobAction> actionList = new ArrayList<>();

        // Only an ArrayList is read. Any other value, including null or another List type, yields
        // an empty list.
        if (actions instanceof ArrayList) {
            ArrayList<?> lists = (ArrayList<?>) actions;
            for (Object action : lists) {
                try {
                    if (action instanceof JobAction) {
                        actionList.add((JobAction) action);
                    } else if (action instanceof Map) {
                        Optional<JobAction> mappedAction = attemptToMapActionToObject((Map<?, ?>) action);
                        if (mappedAction.isPresent()) {
                            actionList.add(mappedAction.get());
                        } else {
                            attemptToDeserializeJsonAction((Map<?, ?>) action)
                                    .ifPresent(a -> actionList.add(a));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return actionList;
    }

    private static Optional<JobAction> attemptToMapActionToObject(Map<?, ?> action) {
        try {
            return Optional.ofNullable(MAPPER.convertValue(action, JobAction.class));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Fallback that keeps only name and actionType, and a map missing either key gives empty.
     * valueOf is case-sensitive, so "START" maps while "start" throws.
     */
    private static Optional<JobAction> attemptToDeserializeJsonAction(Map<?, ?> action) {
        if (action.containsKey(JOB_ACTION_NAME_KEY) && action.containsKey(JOB_ACTION_ACTION_TYPE_KEY)) {
            String name = (String) action.get(JOB_ACTION_NAME_KEY);
            JobAction.JobActionType actionType = JobAction.JobActionType.valueOf((String) action.get(JOB_ACTION_ACTION_TYPE_KEY));
            JobAction jobAction = new JobAction();
            jobAction.setName(name);
            jobAction.setActionType(actionType);
            return Optional.of(jobAction);
        }
        return Optional.empty();
    }
}
