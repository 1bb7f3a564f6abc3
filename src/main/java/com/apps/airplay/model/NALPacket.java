/*
 * Holds one encoded video unit with its size, type and timestamp.
 */
package com.apps.airplay.model;

public class NALPacket {
    public int width;
    public int height;
    public byte[] nalData = null;
    public int nalType = 0;
    public long pts = 0;
}
