/*
 * Checks the phone link in both directions on port 3555. CommunicationWithPhoneService accepts
 * phones and posts MainActivityEvent codes to EventBus, where a registered Home collects them.
 * SendResultToPhoneThread connects to the given host on that port and writes a result. Both tests
 * need 3555 free, so each test waits for it before starting and closes it in turn.
 */
package com.fennolor.fastscreen.tv.androidservice;

import static org.junit.Assert.assertEquals;

import com.fennolor.fastscreen.tv.eventbusevent.MainActivityEvent;
import com.fennolor.fastscreen.tv.socket.Phone;
import com.fennolor.fastscreen.tv.thread.SendResultToPhoneThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class CommunicationWithPhoneServiceTest {

    /** The home screen's view of the phone: the MainActivityEvent codes it receives. */
    public static class Home {
        /**
         * A CopyOnWriteArrayList, because codes may be added from another thread while the test
         * thread compares the list.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        public void onEvent(MainActivityEvent event) {
            codes.add(event.getCode());
        }
    }

    /**
     * Waits until 3555 is closed, so a listener left by a previous test can't take the connection.
     */
    @Before
    public void portFree() throws Exception {
        Phone.awaitClosed(3555);
        Phone.freshEventBus();
    }

    @After
    public void leaveNoPendingDelivery() {
        Phone.freshEventBus();
    }

    /**
     * Each phone session yields code 2 on connect and code 3 when it ends. This holds for a normal
     * close after sending data, for a reset, and for a bare connect then close. The last pair
     * shows that the service still accepts connections after a reset.
     */
    @Test
    public void thePhoneConnectingAndLeavingOn3555PostsConnectedThenUnconnected() throws Exception {
        Home home = new Home();
        EventBus.getDefault().register(home);
        ServiceController<CommunicationWithPhoneService> service =
                Robolectric.buildService(CommunicationWithPhoneService.class).create();
        Phone phone = new Phone();
        try {
            Socket socket = phone.connect(3555);
            phone.until("connected", () -> home.codes.equals(List.of(2)));
            socket.getOutputStream().write("hello".getBytes(StandardCharsets.UTF_8));
            socket.close();
            phone.until("unconnected", () -> home.codes.equals(List.of(2, 3)));
            Socket reset = phone.connect(3555);
            phone.until("connected again", () -> home.codes.equals(List.of(2, 3, 2)));
            // Linger on with a timeout of 0 makes close send a TCP reset instead of a normal
            // close.
            reset.setSoLinger(true, 0);
            reset.close();
            phone.until("unconnected after a reset", () -> home.codes.equals(List.of(2, 3, 2, 3)));
            phone.connect(3555).close();
            phone.until("still listening", () -> home.codes.equals(List.of(2, 3, 2, 3, 2, 3)));
        } finally {
            // The service is destroyed and 3555 is awaited even on failure, so the other test can
            // bind the port.
            service.destroy();
            EventBus.getDefault().unregister(home);
            Phone.awaitClosed(3555);
        }
    }

    @Test
    public void aResultIsSentToThePhonesPort() throws Exception {
        try (ServerSocket phonePort = new ServerSocket(3555)) {
            new SendResultToPhoneThread("127.0.0.1", "done").start();
            try (Socket tv = phonePort.accept()) {
                // readAllBytes returns only at end of stream, so passing here also shows that the
                // thread closed its connection.
                assertEquals("done", new String(tv.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
