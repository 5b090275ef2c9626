/*
 * Holds text templates for operation outcomes, with numbered placeholders for callers to fill.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

public final class OperationMessages {
    // Retrieved all operations
    public String RETRIEVED_ALL ="Retrieved all {0}";
    // Commands
    public String RETRIEVED_RESOURCE = "Retrieved {0} {1}";
    /**
     * Each of these templates takes two values, in order {0} then {1}.
     */
    public String UPDATED_RESOURCE = "Updated {0} {1}";
    public String CREATED_RESOURCE = "Created {0} {1}";
    public String DELETED_RESOURCE = "Deleted {0} {1}";

}
