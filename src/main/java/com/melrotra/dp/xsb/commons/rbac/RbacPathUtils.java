/*
 * Joins path strings into one string with the given separator between neighbours, using Commons
 * Lang; RBACPATHSEPARATOR supplies a semicolon.
 */
package com.melrotra.dp.xsb.commons.rbac;

import org.apache.commons.lang.StringUtils;

public class RbacPathUtils {

    public static final String RBACPATHSEPARATOR = ";";
    
    public static String constructRbacPath(String[] arrayOfRbacPaths, String seperator) {
        
        return StringUtils.join(arrayOfRbacPaths, seperator);
    }

}
