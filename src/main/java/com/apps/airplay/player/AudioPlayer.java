/*
 * Plays queued raw audio on its own thread. Any thread can call addPacker to put packets on an
 * unbounded blocking queue. run() drains that queue into a streaming AudioTrack. stopPlay ends the
 * loop, after which run() stops and releases the track.
 */
package com.apps.airplay.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.apps.airplay.model.PCMPacket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Player thread for the AirPlay audio: other threads queue PCM packets (44.1 kHz, stereo, 16 bit)
 * with addPacker, and run() writes them to one AudioTrack until stopPlay.
 */
public class AudioPlayer extends Thread {
    private static final int SAMPLE_RATE = 44100;
    private final BlockingQueue<PCMPacket> mQueue = new LinkedBlockingQueue<>();
    private volatile boolean mIsEnd = false;

    public void addPacker(PCMPacket packet) {
        mQueue.add(packet);
    }

    @Override
    public void run() {
        // The track's buffer is the smallest size the device accepts for 44.1 kHz stereo 16-bit
        // audio.
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.play();
        while (!mIsEnd) {
            PCMPacket packet;
            try {
                // Waiting at most 10 ms lets the loop recheck mIsEnd even when no packet arrives;
                // stopPlay's interrupt also wakes the wait, and the loop then breaks out.
                packet = mQueue.poll(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (packet == null) continue;
            // The packet's data is written when it is present, otherwise its alacData; a packet
            // with neither is dropped.
            if (packet.data != null) {
                track.write(packet.data, 0, packet.data.length);
            } else if (packet.alacData != null) {
                track.write(packet.alacData, 0, packet.alacData.length);
            }
        }
        track.stop();
        track.release();
    }

    public void stopPlay() {
        mIsEnd = true;
        interrupt();
    }
}
