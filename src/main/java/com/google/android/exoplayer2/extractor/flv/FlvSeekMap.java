/*
 * Maps a seek time to a byte offset by taking the nearest entry in two parallel lists, times in
 * seconds and file positions. It always reports itself seekable and returns one seek point.
 */
package com.google.android.exoplayer2.extractor.flv;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;

import java.util.List;

final class FlvSeekMap implements SeekMap {

  private final long durationUs;
  private final List<Double> times;
  private final List<Double> filePositions;

  public FlvSeekMap(long duration, List<Double> times, List<Double> filePositions) {
    this.durationUs = duration;
    this.times = times;
    this.filePositions = filePositions;
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  public long getPosition(long timeUs) {
    // Microseconds to seconds, e.g. 7,500,000 becomes 7.5.
    double seconds = (timeUs / 1000.0) / 1000.0;
    int imin = 0;
    double rmi = 0;
    // Pick the index whose time is closest to the requested position.
    for (int i = 0; i < times.size(); ++i) {
      double diff = Math.abs(times.get(i) - seconds);
      // Ties go to the later index: for times 0, 5 and 10 and a request of 7.5 s, both 5 and 10
      // differ by 2.5, so 10 wins.
      if (i == 0 || diff <= rmi) {
        imin = i;
        rmi = diff;
      }
    }
    return (long) filePositions.get(imin).doubleValue();
  }

  @Override
  public SeekPoints getSeekPoints(long timeUs) {
    return new SeekPoints(new SeekPoint(timeUs, getPosition(timeUs)));
  }

}
