package com.apps.airplay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/** A sender on this machine, speaking the AirPlay stand-in's framing (stubs/native/airplay_lib.c). */
class Sender implements AutoCloseable {
    private final Socket socket;
    private final DataOutputStream out;

    Sender(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
    }

    void send(char type, byte[] payload) throws IOException {
        out.writeByte(type);
        // For example, an 'S' size message is 1 + 4 + 8 = 13 bytes on the wire.
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /** a message of pts and data: 'V' video, 'A' mirror audio, 'P' music PCM */
    void send(char type, long pts, byte[] data) throws IOException {
        // The payload is the 8-byte big-endian pts followed by data.
        send(type, ByteBuffer.allocate(8 + data.length).putLong(pts).put(data).array());
    }

    void send(char type, String text) throws IOException {
        send(type, text.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** Idles the main looper until the value is there (not null), for at most five seconds. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // 500 rounds with 10 ms sleeps give about five seconds, plus however long idling takes.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            if (t != null) return t;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
