/*
 * Tests server detection through H.getIPManger(). detect calls H.Ext.init with the given URLs,
 * starts serverDetection, and waits until the callback stores either the chosen URL or "failure "
 * followed by the error code. Two BackendStandIn rules provide two separate answering servers, and
 * deadUrl provides one that does not answer.
 */
package com.frame.ip;

import static org.junit.Assert.assertEquals;
import static vendorbackend.BackendStandIn.await;
import static vendorbackend.BackendStandIn.deadUrl;

import com.frame.H;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import vendorbackend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class IPMangerImplTest {
    @Rule
    public BackendStandIn backend = new BackendStandIn();
    @Rule
    public BackendStandIn other = new BackendStandIn();

    private String detect(String... servers) throws InterruptedException {
        H.Ext.init(RuntimeEnvironment.getApplication(), Arrays.asList(servers));
        // Carries the result from the callback thread to the waiting test; null means no callback
        // has come yet.
        final AtomicReference<String> result = new AtomicReference<>();
        H.getIPManger().serverDetection(new ServerCallback() {
            @Override
            public void onSuccess(String ip) {
                result.set(ip);
            }

            @Override
            public void onFailure(int errCode) {
                result.set("failure " + errCode);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void picksTheFirstServerThatAnswersAndTriesItFirstNextTime() throws Exception {
        assertEquals(backend.url(), detect(deadUrl(), backend.url()));
        assertEquals(backend.url(), H.getIPManger().getBestIP());
        // the saved best server is asked before the others, though the first one answers too
        assertEquals(backend.url(), detect(other.url(), backend.url()));
    }

    @Test
    public void failsWhenNoServerAnswers() throws Exception {
        // When no server answers, the callback reports error code -1 and getBestIP holds no server
        // URL.
        assertEquals("failure -1", detect(deadUrl(), deadUrl()));
        assertEquals("", H.getIPManger().getBestIP());
    }
}
