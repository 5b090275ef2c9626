/*
 * Triggers an OSSM proxy auto-update. It logs in as the native admin, POSTs to a local API
 * endpoint with that session's ID in the request headers, and deletes the session afterwards
 * whenever login succeeded.
 */
package com.melrotra.dp.xsb.autoupdate.step.ossm;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

/**
 * Asks the local API to auto-update the OSSM proxies; any failure is ignored.
 */
@Component
public class OssmProxyAutoUpdater extends AbstractAutoUpdateStep {

    @Autowired
    private AuthService authService;

    @Override
    protected void executeStep() {
        SessionIdentifier sessionId = null;
        try {
            String href = "http://localhost:8082/api/vadp?action=autoupdateossmproxies";
            sessionId = authService.loginAsNativeAdminUser();
            HttpEntity<Map<?, ?>> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            CustomRestTemplate template = new CustomRestTemplate();
            template.exchange(href, HttpMethod.POST, request, Map.class);
        }
        catch (Exception e) {
            // Any exception, from login or from the HTTP call, ends the step silently. The finally
            // block still runs.
            return;
        }
        finally {
            // sessionId stays null when login itself throws, so there is no session to delete.
            if (sessionId != null)
                authService.deleteSession(sessionId);
        }
    }
}
