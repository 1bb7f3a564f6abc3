/*
 * A text-over-UDP endpoint. A daemon thread receives datagrams on one lazily opened socket,
 * records each sender's source port, and posts each datagram's text to the listener on the main
 * thread. udpSend queues replies on a single background thread that uses the same socket. release
 * closes the socket, which ends the receive loop, and shuts the sending thread down.
 */
package com.libs.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennolor.fastscreen.tv.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.log.AppLogger;

/**
 * The TV's UDP endpoint on the port of R.integer.udp_port: senders on the network send it short
 * text requests, one a datagram, and get text replies. A reply goes back to the port that the
 * sender's last request came from.
 */
public class UDP {
    private static final String TAG = "UDP";

    public interface OnUDPReceiveListener {
        /** Called on the main thread for each datagram: the sender's address and its text. */
        void onReceive(String ip, String data);
    }

    private final int port;
    /**
     * Read only when the socket is first opened.
     */
    private final int mode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread sends, in the order in which udpSend was called.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /** The port each sender's last request came from. */
    private final Map<String, Integer> senderPorts = new ConcurrentHashMap<>();
    /**
     * Created on first use by open and shared by receiving and sending, so in mode 1 replies leave
     * from the listening port.
     */
    private DatagramSocket socket;

    /**
     * @param mode 1: the TV's responder, which listens on its port; any other value sends from a
     *             port of the system's choice.
     */
    public UDP(Context context, int mode) {
        this.port = context.getResources().getInteger(R.integer.udp_port);
        this.mode = mode;
    }

    /** Starts listening; each datagram reaches the listener. */
    public synchronized void udpReceiver(final OnUDPReceiveListener listener) {
        final DatagramSocket socket;
        try {
            // Opening on the calling thread reports a busy port at once, rather than from inside
            // the receive thread.
            socket = open();
        } catch (IOException e) {
            AppLogger.error(TAG, "cannot listen on UDP port " + port + ": " + e);
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer serves every datagram. A datagram longer than 2048 bytes is cut to
                // that size, and its text is copied out before the next receive overwrites the
                // buffer.
                byte[] buffer = new byte[2048];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        // receive throws once release closes the socket, and that is how the
                        // thread ends; any other IO error ends it too.
                        return; // released
                    }
                    final String ip = packet.getAddress().getHostAddress();
                    // Decoded as UTF-8 and trimmed, so trailing newlines or spaces are not part of
                    // the request.
                    final String data = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                    // Recorded before the listener runs, so a reply sent from onReceive already
                    // goes to this port.
                    senderPorts.put(ip, packet.getPort());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceive(ip, data);
                        }
                    });
                }
            }
        }, "udp-receiver");
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends the text to the sender at ip, off the calling thread. */
    public void udpSend(final String ip, final String data) {
        // Read now on the caller's thread, so a later request from the same ip does not change
        // where this reply goes.
        final Integer toPort = senderPorts.get(ip);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
                    open().send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip),
                            toPort != null ? toPort : port));
                } catch (IOException e) {
                    AppLogger.error(TAG, "cannot send to " + ip + ": " + e);
                }
            }
        });
    }

    /** Stops listening and frees the port. */
    public synchronized void release() {
        if (socket != null) {
            socket.close();
        }
        sender.shutdown();
    }

    private synchronized DatagramSocket open() throws IOException {
        // Synchronized with udpReceiver and release, so the receive and send threads never open
        // two sockets.
        if (socket == null) {
            socket = mode == 1 ? new DatagramSocket(port) : new DatagramSocket();
        }
        return socket;
    }
}
