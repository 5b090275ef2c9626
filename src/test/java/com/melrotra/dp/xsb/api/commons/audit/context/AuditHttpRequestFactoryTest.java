/*
 * Checks that getRequest gives back, by identity, a request that is already a
 * DefaultAuditHttpRequest.
 */
package com.melrotra.dp.xsb.api.commons.audit.context;

import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;

import java.util.Optional;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.melrotra.dp.xsb.service.commons.SessionData;

public class AuditHttpRequestFactoryTest {

    @Test
    public void theRequestOfTheAuditFilterIsGivenBackAsItsAuditRequest() {
        // Only the wrapper's identity matters, so its parts are mocks and empty values.
        ServletRequest request = new DefaultAuditHttpRequest(mock(HttpServletRequest.class), mock(SessionData.class),
                Optional.empty(), null);
        assertSame(request, AuditHttpRequestFactory.getRequest(request));
    }
}
