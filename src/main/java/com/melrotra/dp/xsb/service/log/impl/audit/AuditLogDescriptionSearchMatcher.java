/*
 * Decides whether an audit log entry's description fully matches a regular expression. The static
 * factory compiles the expression case-insensitively, and the matcher then tests each entry's
 * description against it; an entry without a description is rejected.
 */
package com.melrotra.dp.xsb.service.log.impl.audit;

import com.melrotra.dp.xsb.commons.search.SearchMatcher;
import com.melrotra.dp.xsb.service.log.audit.TranslatedAuditLogEntry;

import java.util.regex.Pattern;

/**
 * Implementation of SearchMatcher interface that searches for audit log entries that with specific content
 * in theirs description field.
 */
public class AuditLogDescriptionSearchMatcher implements SearchMatcher<TranslatedAuditLogEntry> {

    private final Pattern pattern;

    public AuditLogDescriptionSearchMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    public static AuditLogDescriptionSearchMatcher fromRegex(String regex) {
        // The pattern ignores case, so a regex "login" accepts the description "LOGIN".
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        return new AuditLogDescriptionSearchMatcher(pattern);
    }

    @Override
    public boolean matches(TranslatedAuditLogEntry value) {
        if (value.getDescription() == null) {
            return false;
        }
        // matches() requires the whole description to fit the pattern, so "login" rejects "User
        // login ok" while ".*login.*" accepts it.
        return pattern.matcher(value.getDescription()).matches();
    }
}
