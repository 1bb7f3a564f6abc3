/*
 * Decodes a stream of NALPacket units on its own thread, using an Android "video/avc" MediaCodec
 * that renders straight to the given Surface. Producers append packets to a synchronized list with
 * addPacker or addAllPacker. run() polls that list and passes packets to doDecode, which queues
 * one input and then drains the rendered output. Until the decoder first reports its output
 * format, packets are not removed, and while the head has pts 0 the whole queue is fed in
 * rotation. After that, each accepted input removes the list head. Size changes are posted through
 * EventBus as VideoSizeEvent, and stopPlay ends the loop and frees the codec.
 */
package com.apps.airplay.player;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.apps.airplay.eventbus.VideoSizeEvent;
import com.apps.airplay.model.NALPacket;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoPlayer extends Thread {
  private static final String TAG = "VideoPlayer";
  private String mMimeType = "video/avc";
  private int mVideoWidth = 1920;
  private int mVideoHeight = 1080;
  private static final int TIME_INTERNAL = 5;
  private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
  private MediaCodec mDecoder = null;
  private Surface mSurface = null;
  private boolean mIsEnd = false;
  private boolean mIsDecoder = true;
  /**
   * Shared between producer threads and the decoder thread; once the format is known, its head is
   * the next packet to decode.
   */
  private List<NALPacket> mListBuffer = Collections.synchronizedList(new ArrayList<>());
  /**
   * Stays false until the first INFO_OUTPUT_FORMAT_CHANGED, and decides whether decoded packets
   * are removed from the queue.
   */
  public Boolean isMediaFormat;
  public MediaFormat mMediaFormat;

  public VideoPlayer(Surface surface) {
        mSurface = surface;
      isMediaFormat=false;
      vCount=0;
  }

  public void addPacker(NALPacket buffer) {
      mListBuffer.add(buffer);
  }

  /**
   * Configures a 1920x1080 decoder with a planar YUV420 color format and output to mSurface.
   * mDecoder is assigned before start(), so a failed start is only logged and leaves it set, and
   * run() never calls this again. An IOException from codec creation leaves mDecoder null, so
   * run() retries on a later pts-0 head.
   */
  public void initDecoder() {
    try {
      MediaFormat videoFormat =
          MediaFormat.createVideoFormat(mMimeType, mVideoWidth, mVideoHeight);
      videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
      mDecoder = MediaCodec.createDecoderByType(mMimeType);
      mDecoder.configure(videoFormat, mSurface, null, 0);

      try {
          mDecoder.start();
      } catch (Exception e) {
          e.printStackTrace();
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

    /**
     * Picks the first codec that is listed as an encoder, supports mMimeType and has the
     * hard-coded name below. It returns COLOR_FormatSurface if that codec offers it, else the
     * first YUV420 semi-planar or planar format in its list, else COLOR_FormatYUV420Flexible.
     */
    private int getSupportColorFormat() {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                if (isFound)
                    break;
                if (type.equals(mMimeType) && info.getName().equals("OMX.realtek.video.decoder")) {
                    isFound = true;
                    Log.d(TAG, "found 22");
                }
            }

            if (!isFound) continue;
            codecInfo = info;
        }
        Log.e(TAG, "Found " + codecInfo.getName() + " supporting " + mMimeType);

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mMimeType);
        Log.e(TAG, "length-" + capabilities.colorFormats.length + "==" + Arrays.toString(capabilities.colorFormats));
        for (int i = 0; i < capabilities.colorFormats.length; ++i) {
            if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                Log.d(TAG, "MediaCodecInfo COLOR FORMAT :" + capabilities.colorFormats[i]);
                return capabilities.colorFormats[i];
            }
        }


        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                    ||capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                Log.d(TAG, "MediaCodecInfo COLOR FORMAT :" + capabilities.colorFormats[i]);
                return capabilities.colorFormats[i];
            }
        }

        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }


    public void addAllPacker(List<NALPacket> buffers) {
        mListBuffer.addAll(buffers);
    }

    /**
     * When the queue holds packets, it also empties the queue, so a true result drops them.
     */
    public boolean isHavePacket() {
        if (mListBuffer.size() > 0) {
            mListBuffer.clear();
            return true;
        } else {
            return false;
        }
    }

    int mCount = 0;
    /**
     * vCount is the rotation index used before the first format change; vWidth and vHeigth hold
     * the last visible size.
     */
    public int vCount, vWidth=0, vHeigth=0;
    /**
     * Synchronized with stopPlay, so the codec is not released during a call. It waits up to 20 ms
     * for an input buffer. If dequeueInputBuffer throws, the initial -10000 sends it to the
     * failure branch, and the packet stays queued.
     */
    private synchronized void doDecode(NALPacket nalPacket) {
        if (mDecoder == null || mIsEnd) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
            int inputBufferId = -10000;
            try {
                inputBufferId = mDecoder.dequeueInputBuffer(20 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                inputBuffer.clear();
                inputBuffer.put(nalPacket.nalData);
                mDecoder.queueInputBuffer(inputBufferId, 0, nalPacket.nalData.length, nalPacket.pts, 0);
                mCount++;
                // Before the first format change, the packet stays in the queue and can be fed
                // again.
                if (isMediaFormat) {
                    mListBuffer.remove(0);
                }

            } else {
                Log.e(TAG, "dequeueInputBuffer failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferId = mDecoder.dequeueOutputBuffer(bufferInfo, 20 * 1000);
        if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mMediaFormat = mDecoder.getOutputFormat();
            vWidth = mMediaFormat.getInteger("width");
            if (mMediaFormat.containsKey("crop-left") && mMediaFormat.containsKey("crop-right")) {
                // The visible size comes from the inclusive crop bounds when they are present.
                // Crop-left 0 and crop-right 1919 give 1920, and crop-top 0 and crop-bottom 1079
                // give 1080 even when the height is 1088.
                vWidth = mMediaFormat.getInteger("crop-right") + 1 - mMediaFormat.getInteger("crop-left");
            }
            vHeigth = mMediaFormat.getInteger("height");
            if (mMediaFormat.containsKey("crop-top") && mMediaFormat.containsKey("crop-bottom")) {
                vHeigth = mMediaFormat.getInteger("crop-bottom") + 1 - mMediaFormat.getInteger("crop-top");
            }

            // The first format change marks the format as known and drops the queue head. Later
            // changes report the size through onVideoChange with width 0, which brings a second
            // event 1500 ms later. Either way, output is not drained on this call.
            if(!isMediaFormat){
                isMediaFormat=true;
                mListBuffer.remove(0);
            }else{
                onVideoChange(0,vHeigth);
            }
            return;
        }
        // Renders every ready output buffer to the Surface until dequeueOutputBuffer returns a
        // negative status such as try-again-later.
        while (outputBufferId >= 0) {
            boolean doRender = true;
            try {
                if (mDecoder != null) {
                    mDecoder.releaseOutputBuffer(outputBufferId, doRender);
                    outputBufferId = mDecoder.dequeueOutputBuffer(bufferInfo, 20 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("MediaCodec releaseOutputBuffer  error");
                return;
            }
        }

    }


    @Override
    public void run() {
        super.run();
        while (!mIsEnd) {
            if (mListBuffer.size() == 0) {
                try {
                    Thread.sleep(TIME_INTERNAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The decoder is created only in this branch, so it starts only when a pts-0
                    // packet is at the head before the format is known. Until then, doDecode
                    // returns at once.
                    if (mListBuffer.get(0).pts == 0&&!isMediaFormat) {
                        if (mDecoder == null) {
                            initDecoder();
                        }

                        // vCount wraps to 0 once it passes the end, so with packets A and B queued
                        // the order is A, B, A, B until the format change.
                        if (vCount > (mListBuffer.size() - 1)) {
                            vCount = 0;
                        }
                        doDecode(mListBuffer.get(vCount));
                        vCount++;

                    }else {
                        doDecode(mListBuffer.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the given size at once. For width 0 it posts again from the main looper 1500 ms later,
     * reading vWidth and vHeigth at that time.
     */
    public void onVideoChange(int width, int height) {
      EventBus.getDefault().post(new VideoSizeEvent(width,height));
        if (width == 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new VideoSizeEvent(vWidth,vHeigth));
                }
            },1500);
        }
    }

    /**
     * Sets mIsEnd first so run() stops, even before a decoder exists. When one exists, it empties
     * the queue, then stops and releases the codec. An IllegalStateException is swallowed and
     * leaves mDecoder set. It waits for a doDecode under way, so the codec is never released under
     * the decoder thread.
     */
    public synchronized void stopPlay() {
        mIsEnd = true;
        try {
            if (mDecoder != null) {
                mListBuffer.clear();
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
        } catch (IllegalStateException ex) {

        }
    }
}
