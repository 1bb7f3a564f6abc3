/*
 * Checks that SendUserMarkAsyncTask posts a UserFuntionMark to whatever server MarkUriInfo.host
 * names. The host is pointed at the BackendStandIn rule's URL and the task is executed. The test
 * then polls the server's recorded requests until one arrives and inspects its method, path and
 * form body.
 */
package com.fennolor.fastscreen.tv.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vendorbackend.BackendStandIn.await;

import com.fennolor.fastscreen.tv.entity.MarkUriInfo;
import com.fennolor.fastscreen.tv.entity.UserFuntionMark;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vendorbackend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SendUserMarkAsyncTaskTest {
    @Rule
    public BackendStandIn backend = new BackendStandIn();

    @Test
    public void postsTheMarkToTheServerTheHostNames() throws Exception {
        // MarkUriInfo.host is a static field, so setting it here sends the task's post to the
        // rule's local server.
        MarkUriInfo.host = backend.url();
        UserFuntionMark mark = new UserFuntionMark();
        mark.setMedia_type("video");
        mark.setMedia_name("clip one");
        mark.setMedia_url("http://127.0.0.1/clip.mp4");
        mark.setMedia_size("2048");
        mark.setDevice_type("AndroidTV");
        mark.setDevice_id("tv-1");
        mark.setApp_version("1.0");
        mark.setMedia_source("DLNA");
        new SendUserMarkAsyncTask(mark).execute();

        await(() -> !backend.server().recorded().isEmpty());
        List<String> recorded = backend.server().recorded();
        assertEquals(1, recorded.size());
        String post = recorded.get(0);
        assertTrue(post, post.contains("\"method\":\"POST\",\"path\":\"/api/addUserFuntionMark.json\""));
        // The fields must appear form-encoded in setter order: the space becomes %20, and the
        // colon and slashes of the media URL are percent-encoded.
        assertTrue(post, post.contains("media_type=video&media_name=clip%20one&media_url=http%3A%2F%2F127.0.0.1%2Fclip.mp4"
                + "&media_size=2048&device_type=AndroidTV&device_id=tv-1&app_version=1.0&media_source=DLNA"));
    }
}
