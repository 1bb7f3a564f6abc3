/*
 * Holds an audio timestamp, short samples and raw alacData bytes.
 */
package com.apps.airplay.model;

public class PCMPacket {
  public long pts;
  public short[] data;
  public byte[] alacData;
}
