/*
 * Ties a SurfaceView's lifetime to the RaopServer singleton through the holder callbacks
 * registered in the constructor; size changes are ignored.
 */
package com.apps.airplay.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.apps.airplay.RaopServer;

/**
 * The mirror screen's video view: hands its Surface to RaopServer when it is created, which starts
 * the decoder, and stops the decoder when it is destroyed.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public VideoSurfaceView(Context context) {
        super(context);
        // Without this registration none of the three callbacks below would run.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Surface is valid only between surfaceCreated and surfaceDestroyed, so it is handed
        // over here and not in the constructor.
        RaopServer.getInstance().setSurfaceView(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        RaopServer.getInstance().onRecvTeardownDataByUser();
    }
}
