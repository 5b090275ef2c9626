/*
 * Subtype of TaskResource adding no members, differing from its parent only by type.
 */
package com.melrotra.dp.xsb.api.endeavour.task.resource;

public class TaskDetailResource  extends TaskResource {
}
