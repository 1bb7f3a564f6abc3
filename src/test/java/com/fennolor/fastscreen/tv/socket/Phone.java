/*
 * Holds one TvHost per test and gives tests the phone's side of the link: starting and stopping
 * SocketService, waiting on ports, connecting with retries, sending one request and reading its
 * reply, and serving an APK over HTTP. Any wait that needs the app to act goes through until,
 * which turns the main looper through host.pass while it checks. Every wait has a deadline and
 * ends in an assertion or in the last IOException.
 */
package com.fennolor.fastscreen.tv.socket;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fennolor.fastscreen.tv.TvHost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * The phone's side in tests, with the app run by TvHost: starts and stops the phone link, connects,
 * asks and serves APKs on this machine.
 */
public final class Phone {

    /** The app's ports: 23353, 23354, remote control 4123, phone channel 3555. */
    private static final int[] PORTS = {23353, 23354, 4123, 3555};
    /**
     * Each Phone has its own host, and tests read that host's passedOver and services records.
     */
    public final TvHost host = new TvHost();

    /** Starts the phone link as MainActivity does, once an earlier test's servers are gone. */
    public void startSocketService() throws Exception {
        // Checks all four ports first, since a server from the previous test may still be letting
        // go of its socket.
        awaitClosed(PORTS);
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, SocketService.class));
        host.handOn();
    }

    /** Stops every service still running, and waits until the app's ports are free again. */
    public void stopServices() throws Exception {
        // Pending work is handed on first, then the host stops every service it knows of.
        host.handOn();
        host.stopServices();
        awaitClosed(PORTS);
    }

    /**
     * Waits until nothing listens on the ports (a closed server socket is let go by its accepting
     * thread, a moment later).
     */
    public static void awaitClosed(int... ports) throws InterruptedException {
        // One 10 s deadline is shared by all the ports, not 10 s per port.
        long end = System.currentTimeMillis() + 10_000;
        for (int port : ports) {
            boolean open = true;
            while (open && System.currentTimeMillis() < end) {
                // A connect that succeeds means something still listens, so the socket is closed
                // and the check retries after 20 ms. A refused connect ends the wait for that
                // port.
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    Thread.sleep(20);
                } catch (IOException e) {
                    open = false;
                }
            }
            // When the deadline passes, the test fails naming the first port still open.
            assertTrue("port " + port + " closed", !open);
        }
    }

    /**
     * Gives the app a new default EventBus: the static one outlives each test's looper, and its
     * main-thread poster may still wait on a delivery an earlier test's looper never made.
     */
    public static void freshEventBus() {
        // With the static field null, the next EventBus.getDefault call builds a new bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Turns the main looper and hands on what the app starts until the condition holds (20 s at most). */
    public void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        // The condition is checked before each turn, so one already true returns without turning
        // the looper. Each turn passes 20 ms.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.pass(Duration.ofMillis(20), true);
        }
        // Checked once more, so a condition met right at the deadline still passes, and the
        // failure message names what never happened.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Connects to a server of the app on this machine, waiting for it to listen. */
    public Socket connect(int port) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                // Refused connects are retried every 20 ms until 10 s pass, and then the last
                // IOException is thrown.
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    /** One request on its own connection (port 23353): the whole reply, read while the looper turns. */
    public String ask(int port, String request) throws Exception {
        Socket socket = connect(port);
        // Autoflush on println sends the request and its line end at once.
        new PrintWriter(socket.getOutputStream(), true).println(request);
        StringBuilder reply = new StringBuilder();
        // readAllBytes blocks until the server closes, so reading happens on its own thread while
        // the test thread keeps turning the looper.
        Thread reader = new Thread(() -> {
            try (InputStream in = socket.getInputStream()) {
                reply.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // the server closed the connection
            }
        });
        reader.start();
        // Seeing the reader thread ended through isAlive orders its append before this thread
        // reads reply.
        until("reply to " + request, () -> !reader.isAlive());
        return reply.toString();
    }

    public static BufferedReader reader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** A web server on this machine serving the given bytes at every path, each after a second. */
    public static HttpServer serve(byte[] body) throws IOException {
        // Port 0 lets the system choose a free port, and tests read it back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The one-second delay keeps each download running long enough for tests to see it
                // in progress.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still answers.
                Thread.currentThread().interrupt();
            }
            // The content length is the body size, so clients see a known total.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
