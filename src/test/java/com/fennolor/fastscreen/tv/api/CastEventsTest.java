/*
 * Points the app's two clients at the local server that the BackendStandIn rule runs, then checks
 * what each client posts there. The cast event carries its path, its body as an escaped JSON
 * string, and a key derived from its time key. The player report carries its path and its body.
 * Each test sets a static base URL before its first call, blocks on the first reply of the RxJava
 * stream, and then reads the first post the server recorded.
 */
package com.fennolor.fastscreen.tv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apps.airplay.request.StartCastRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.util.MD5;

import api.ApiClient;
import request.ExitCastRequest2;
import vendorbackend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CastEventsTest {
    @Rule
    public BackendStandIn backend = new BackendStandIn();

    @Test
    public void castEventCarriesItsBodyAndTheKeyMadeOfItsTimeKey() {
        // HOST is static and is set before init is called, so the client that init sets up targets
        // the port of this test's server.
        NetWorkManager.HOST = "http://127.0.0.1:" + backend.server().port();
        NetWorkManager.getInstance().init();
        StartCastRequest request = new StartCastRequest();
        request.setTimeKey("1700000000123");
        String answer = NetWorkManager.getBuryingPointRequest().startCast(request).blockingFirst().toString();

        assertEquals("BaseResponse{code=200, msg=ok}", answer);
        String post = backend.server().recorded().get(0);
        assertTrue(post, post.contains("\"path\":\"/FastCastEvent/startCast\""));
        // The expected key is the MD5 hex digest of the time-key string, in capitals, so it can be
        // matched as plain text.
        assertTrue(post, post.contains("\"key\":\"" + MD5.md5("1700000000123").toUpperCase() + "\""));
        // The body travels as a string inside the recorded JSON, so its quotes show up escaped
        // with backslashes.
        assertTrue(post, post.contains("\\\"timeKey\\\":\\\"1700000000123\\\""));
    }

    @Test
    public void playersReportArrives() {
        // This client takes only a static base URL and needs no init call before its first
        // request.
        ApiClient.baseUrl = "http://127.0.0.1:" + backend.server().port();
        ExitCastRequest2 request = new ExitCastRequest2();
        request.setCastId("tv-1");
        request.setSessionKey("session");
        String answer = ApiClient.getApiService().exitCast(request).blockingFirst().toString();

        assertEquals("ReportResponse{code=200, msg=ok}", answer);
        String post = backend.server().recorded().get(0);
        assertTrue(post, post.contains("\"path\":\"/FastCastEvent/exitCast\""));
        // The whole body is matched as one escaped string, so the field order castId then
        // sessionKey is part of what is checked.
        assertTrue(post, post.contains("\"body\":\"{\\\"castId\\\":\\\"tv-1\\\",\\\"sessionKey\\\":\\\"session\\\"}\""));
    }
}
