/*
 * Keeps one renderer instance's transport state, current URI with its metadata, and position and
 * duration in milliseconds, and turns them into the AVTransport answer types. Subclasses carry the
 * commands out. The players feed the state back through mediaListener, and setMedia resets it for
 * each new URI. The fields are volatile because the listener writes them from the player side,
 * while the queries may read them from other threads.
 */
package com.jalvivo.lipin.dlna.dmr.action;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.StorageMedium;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

import java.net.URI;

/**
 * One instance of the renderer's player: takes the control point's commands (a subclass hands
 * them to the player screens) and keeps the transport state, position and duration that the open
 * screen reports through {@link #mediaListener}, for the AVTransport queries.
 */
public abstract class AbstractMediaPlayerControl {
    protected final UnsignedIntegerFourBytes instanceId;
    /**
     * Before the first setMedia no media is loaded, and this state offers no transport actions.
     */
    protected volatile TransportState transportState = TransportState.NO_MEDIA_PRESENT;
    protected volatile String currentURI = "";
    protected volatile String currentURIMetaData = "";
    /** Milliseconds. */
    protected volatile int position;
    /** Milliseconds. */
    protected volatile int duration;

    /**
     * Each callback only updates fields; none of them sends a command back to a player.
     */
    protected final MediaListener mediaListener = new MediaListener() {
        @Override
        public void start() {
            transportState = TransportState.PLAYING;
        }

        @Override
        public void pause() {
            transportState = TransportState.PAUSED_PLAYBACK;
        }

        @Override
        public void stop() {
            transportState = TransportState.STOPPED;
        }

        @Override
        public void endOfMedia() {
            // The last known duration becomes the position, so a query after the end reports the
            // full length, for example 200 s of 200 s.
            position = duration;
            transportState = TransportState.STOPPED;
        }

        @Override
        public void positionChanged(int position) {
            AbstractMediaPlayerControl.this.position = position;
        }

        @Override
        public void durationChanged(int duration) {
            AbstractMediaPlayerControl.this.duration = duration;
        }

        @Override
        public void playError() {
            // An error is reported as stopped, which leaves Play offered for another attempt.
            transportState = TransportState.STOPPED;
        }
    };

    protected AbstractMediaPlayerControl(UnsignedIntegerFourBytes instanceId) {
        this.instanceId = instanceId;
    }

    public UnsignedIntegerFourBytes getInstanceId() {
        return instanceId;
    }

    /** Opens the screen for the media type (video, audio or image) on the URI. */
    public abstract void setURI(URI uri, String type, String name, String currentURIMetaData, String source);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    /** To this position, in milliseconds. */
    public abstract void seek(int position);

    /** Volume of the music stream, 0 to 100. */
    public abstract int getVolume();

    public abstract void setVolume(int volume);

    public abstract boolean getMute();

    public abstract void setMute(boolean mute);

    /** A new media: stopped at its start, length not yet known. */
    protected void setMedia(String uri, String metaData) {
        currentURI = uri;
        currentURIMetaData = metaData != null ? metaData : "";
        position = 0;
        duration = 0;
        transportState = TransportState.STOPPED;
    }

    public TransportInfo getCurrentTransportInfo() {
        return new TransportInfo(transportState);
    }

    public PositionInfo getCurrentPositionInfo() {
        // Milliseconds are cut to whole seconds before formatting: 90500 ms gives 90 s.
        String time = ModelUtil.toTimeString(position / 1000);
        // Track 1, with the same time given as both the relative and the absolute position,
        // because the single media is the only track.
        return new PositionInfo(1, ModelUtil.toTimeString(duration / 1000), currentURI, time, time);
    }

    public MediaInfo getCurrentMediaInfo() {
        return new MediaInfo(currentURI, currentURIMetaData, new UnsignedIntegerFourBytes(1),
                ModelUtil.toTimeString(duration / 1000), StorageMedium.NETWORK);
    }

    /**
     * Offers only the actions that are valid in the current state: Pause while playing, Play while
     * paused or stopped, and Seek only while a media is under way. NO_MEDIA_PRESENT and every
     * other state offer none.
     */
    public TransportAction[] getCurrentTransportActions() {
        switch (transportState) {
            case PLAYING:
                return new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek};
            case PAUSED_PLAYBACK:
                return new TransportAction[]{TransportAction.Play, TransportAction.Stop, TransportAction.Seek};
            case STOPPED:
                return new TransportAction[]{TransportAction.Play};
            default:
                return new TransportAction[0];
        }
    }
}
