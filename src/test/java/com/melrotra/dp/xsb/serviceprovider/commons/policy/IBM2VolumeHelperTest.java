/*
 * Checks that IBM2VolumeHelper releases the connection it made when given a provider again, using
 * a mocked IBMSVC2Provider and a node holding no session of its own.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.melrotra.dp.xsb.ibmsvc2provider.IBMSVC2Provider;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Client;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2ClientParam;
import com.melrotra.dp.xsb.serviceprovider.commons.IBM2ProviderNode;

/** The storage session of a volume helper for a node that holds no session of its own. */
public class IBM2VolumeHelperTest {

    @Test
    public void settingTheProviderAgainClosesTheSessionOpenedBefore() {
        IBMSVC2Provider provider = mock(IBMSVC2Provider.class);
        IBMSVC2Client first = new IBMSVC2Client();
        // The first createConnection call returns first and the second a new client, so the two
        // settings get distinct sessions.
        when(provider.createConnection(any(IBMSVC2ClientParam.class))).thenReturn(first, new IBMSVC2Client());
        IBM2VolumeHelper helper = new IBM2VolumeHelper(new IBM2ProviderNode(), null);

        helper.setIBMSVC2Provider(provider);
        helper.setIBMSVC2Provider(provider);
        // The second setting must have destroyed the connection from the first.
        verify(provider).destroyConnection(first);
    }
}
