/*
 * Opens the home screen through the phone's TvHost and checks that opening it starts the phone
 * link. The test confirms DownLoadService is running and port 23353 answers. It then confirms the
 * connection indicator shows connected while the phone holds a connection on 3555, and unconnected
 * once the phone closes it. EventBus is replaced before and after the test, because its static
 * default outlives each test's looper.
 */
package com.fennolor.fastscreen.tv.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.home.MainActivity;
import com.fennolor.fastscreen.tv.appdownload2.DownLoadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class PhoneLinkFromHomeTest {

    private final Phone phone = new Phone();

    @Before
    public void freshEventBus() {
        Phone.freshEventBus();
    }

    @After
    public void stop() throws Exception {
        phone.stopServices();
        Phone.freshEventBus();
    }

    @Test
    public void theHomeScreenStartsThePhoneLinkAndShowsThePhoneConnected() throws Exception {
        // Only waits and starts nothing, so the servers found later can only be the ones the home
        // screen started.
        Phone.awaitClosed(23353, 23354, 4123, 3555);
        MainActivity home = phone.host.open(MainActivity.class, null);
        // Hands on what opening the screen set off before any port is asked.
        phone.host.handOn();
        assertTrue(phone.host.services.containsKey(DownLoadService.class));
        // reqType 1 is answered with respType 1.
        assertEquals(1, Phone.json(phone.ask(23353, "{\"reqType\":1}")).get("respType").getAsInt());

        TextView indicator = home.findViewById(R.id.tv_connected);
        // The indicator reacts to this connection on 3555, and closing it must bring back the
        // unconnected text.
        Socket socket = phone.connect(3555);
        phone.until("phone shown connected",
                () -> home.getString(R.string.tv_connected).equals(indicator.getText().toString()));
        socket.close();
        phone.until("phone shown unconnected",
                () -> home.getString(R.string.tv_unconnected).equals(indicator.getText().toString()));
    }
}
