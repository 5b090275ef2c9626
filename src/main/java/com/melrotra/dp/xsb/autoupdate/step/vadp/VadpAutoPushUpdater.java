/*
 * Auto-update step that asks the local REST API to run the VADP auto-push update. The request runs
 * on a background thread, so executeStep returns at once; the request logs in as the native admin
 * user, sends that session ID in its headers and deletes the session afterwards.
 */
package com.melrotra.dp.xsb.autoupdate.step.vadp;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class VadpAutoPushUpdater extends AbstractAutoUpdateStep {

    @Autowired
    private AuthService authService;
    /**
     * One worker thread, so requests queued by repeated executeStep calls run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void executeStep() {

        String href = "http://localhost:8082/api/vadp?action=autopushupdate";
        // The response is dropped, and any exception is thrown on the executor thread, not to the
        // caller of executeStep.
        executor.execute(runnableRequest(href, HttpMethod.POST, Map.class));

    }

    private <T> Runnable runnableRequest(final String href, final HttpMethod method, final Class<T> responseType) {
        return () -> executeRequest(href, method, responseType);
    }

    private <T> ResponseEntity<T> executeRequest(final String href, final HttpMethod method, final Class<T> responseType) {
        // Login happens before the try, so if it throws there is no session to delete.
        SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
        try {
            HttpEntity<Map<?, ?>> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            CustomRestTemplate template = new CustomRestTemplate();
            return template.exchange(href, method, request, responseType);
        } finally {
            // The session is deleted whether the exchange returns or throws.
            authService.deleteSession(sessionId);
        }
    }

}
