/*
 * Holds an access token for one path, with an expiry time and a limited usage count that each
 * access check consumes.
 */
package com.melrotra.dp.xsb.service.commons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenData {
    private static final Logger logger = LoggerFactory.getLogger(TokenData.class);
    private String path;
    private Long expTime;
    private int remainingUsage;

    public TokenData(String path, long expTime,int usageCount) {
        this.path=path;
        this.expTime=expTime;
        this.remainingUsage=usageCount;
    }

    public boolean isTokenAccessible(String pathToCompare) {
        // A use is spent whenever the token is unexpired and has uses left, even if the path then
        // does not match; a count of 1 allows exactly one check.
        if(remainingUsage>0 && !isExpiredToken()){
            remainingUsage--;
            logger.info(" Accessed  Token. Remaining count:"+remainingUsage +" Comparing path <"+pathToCompare+"> and <"+path+">");
            return pathToCompare.equalsIgnoreCase(path);
        }
        return false;
    }
    public boolean isExpiredToken() {
        // Compares against System.currentTimeMillis, so expTime must be an absolute epoch time in
        // milliseconds, not a duration.
        return (System.currentTimeMillis() > expTime);
    }


}
