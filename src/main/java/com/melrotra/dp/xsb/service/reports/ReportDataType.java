package com.melrotra.dp.xsb.service.reports;

public enum ReportDataType {

    /**
     * Arguments are (code, name). getType and getString match on the code, and toString returns
     * the name.
     */
    TYPE_STRING("1", "string"), 
    TYPE_FLOAT("2", "float"), 
    TYPE_DECIMAL("3", "decimal"), 
    TYPE_DATE_TIME("4", "datetime"), 
    TYPE_BOOLEAN("5", "boolean"), 
    /**
     * The name is "number", not "integer", so equalsName("integer") is false.
     */
    TYPE_INTEGER("6", "number"), 
    TYPE_DATE("7", "date"), 
    TYPE_TIME("8", "time"), 
    TYPE_GROUP("20", "group"), 
    TYPE_LIST("21", "list"), 
    TYPE_UNKNOWN("-1", "unknown");

    private final String name;
    private final String value;

    ReportDataType(String v, String n) {
        this.name = n;
        this.value = v;
    }

    /**
     *  checks whether two names are equal
     * 
     * @param otherName the other name to compare to
     * @return true if they are equal
     */
    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : this.name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }

    /**
     * Get ReportDataType String from value
     */
    public static String getString(String value) {
        ReportDataType[] types = ReportDataType.values();
        for (ReportDataType t : types) {
            // A null or unmatched code falls through to "unknown" and throws no exception.
            if (t.value.equals(value)) {
                return t.toString();
            }
        }
        return ReportDataType.TYPE_UNKNOWN.toString();
    }

    /**
     * Get ReportDataType from value
     */
    public static ReportDataType getType(String value) {
        ReportDataType[] types = ReportDataType.values();
        for (ReportDataType t : types) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        return ReportDataType.TYPE_UNKNOWN;
    }

    /**
     * Checks whether the parameter itself is filtered incrementally
     */
    public static boolean isIncremental(String parameterName) {
        // Matching is exact and case-sensitive. A null name throws NullPointerException.
        return parameterName.equals("PercentageFree") || parameterName.equals("limit") || parameterName.equals("report_limit");
    }
}
