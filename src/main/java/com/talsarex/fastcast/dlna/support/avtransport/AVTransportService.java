/*
 * Serves AVTransport by splitting the work. Commands go to the OnReceiverMessageCallback given to
 * the constructor. Queries, Record and the two mode setters go to the shared
 * OnSystemReceiveMessageCallback reached through SystemReceiveMessageImp's delegate.
 * setAVTransportURI should come first, since it stores the URI that play resends and puts the
 * instance ID on the shared object. mediaTypeOf chooses the MediaType that is passed along with
 * the URI.
 */
package com.talsarex.fastcast.dlna.support.avtransport;

import android.net.Uri;

import com.talsarex.fastcast.dlna.action.MediaType;
import com.talsarex.fastcast.dlna.action.OnReceiverMessageCallback;
import com.talsarex.fastcast.dlna.action.OnSystemReceiveMessageCallback;
import com.talsarex.fastcast.dlna.action.imp.SystemReceiveMessageImp;
import com.talsarex.fastcast.dlna.support.Constants;

import java.net.URLConnection;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.AVTransportException;
import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;

/**
 * The FastCast renderer's AVTransport: the control point's commands go to the receiver callback,
 * and the transport, position and media info it answers with are the players' state kept by
 * SystemReceiveMessageImp.
 */
public class AVTransportService extends AbstractAVTransportService {

    private final OnReceiverMessageCallback onReceiverMessageCallback;
    /**
     * The URI of the last SetAVTransportURI; it is null until the first one, and play sends it
     * every time.
     */
    private String currentURI;

    public AVTransportService(OnReceiverMessageCallback onReceiverMessageCallback) {
        this.onReceiverMessageCallback = onReceiverMessageCallback;
    }

    /**
     * Looked up on every call rather than kept, so each action reaches whatever object the
     * delegate holds at that moment.
     */
    private OnSystemReceiveMessageCallback systemReceiveMessage() {
        return SystemReceiveMessageImp.SystemReceiveMessageDelegate.getInstance().getSystemReceiveMessage();
    }

    /**
     * The media type of a cast: the FastCast item marker in the URI, else the DIDL class in the
     * metadata, else the MIME type of the URI's file name; anything else plays as video.
     */
    static MediaType mediaTypeOf(String uri, String metaData) {
        // The URI and metadata are searched as one text, so a marker in either counts; null
        // metadata is appended as "null".
        String hint = uri + " " + metaData;
        // The checks run in the order image, audio, video, so metadata naming an imageItem wins
        // even for a URI whose path ends in .mp4.
        if (hint.contains(Constants.IMAGE_PREFIX) || hint.contains("object.item.imageItem")) {
            return MediaType.IMAGE;
        }
        if (hint.contains(Constants.AUDIO_PREFIX) || hint.contains("object.item.audioItem")) {
            return MediaType.AUDIO;
        }
        if (hint.contains(Constants.VIDEO_PREFIX) || hint.contains("object.item.videoItem")) {
            return MediaType.VIDEO;
        }
        String mime = URLConnection.guessContentTypeFromName(String.valueOf(Uri.parse(uri).getPath()));
        if (mime != null && mime.startsWith("image/")) {
            return MediaType.IMAGE;
        }
        if (mime != null && mime.startsWith("audio/")) {
            return MediaType.AUDIO;
        }
        // Any other MIME type, or none at all, plays as video.
        return MediaType.VIDEO;
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        // Always the single instance 0, whatever ID a call carries.
        return new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)};
    }

    @Override
    public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData)
            throws AVTransportException {
        this.currentURI = currentURI;
        // The instance ID is stored on the shared state object before the callback runs.
        systemReceiveMessage().setInstanceId(instanceId);
        onReceiverMessageCallback.receivePlayURIMessage(mediaTypeOf(currentURI, currentURIMetaData), currentURI,
                currentURIMetaData);
    }

    @Override
    public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return systemReceiveMessage().getMediaInfo();
    }

    @Override
    public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return systemReceiveMessage().getTransportInfo();
    }

    @Override
    public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return systemReceiveMessage().getPositionInfo();
    }

    @Override
    public void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        onReceiverMessageCallback.stop();
    }

    @Override
    public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
        // The speed argument is ignored. The callback gets the URI of the last SetAVTransportURI,
        // or null if none has come.
        onReceiverMessageCallback.play(currentURI);
    }

    @Override
    public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        onReceiverMessageCallback.pause();
    }

    @Override
    public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        systemReceiveMessage().record();
    }

    /** The target is a time ("00:01:30"); the callback takes it in seconds. */
    @Override
    public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
        // fromTimeString gives whole seconds, so "00:01:30" becomes 90; the unit is not checked.
        onReceiverMessageCallback.seek((int) ModelUtil.fromTimeString(target));
    }

    @Override
    public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
        systemReceiveMessage().setPlayMode(newPlayMode);
    }

    @Override
    public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode)
            throws AVTransportException {
        systemReceiveMessage().setRecordQualityMode(newRecordQualityMode);
    }

    @Override
    protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) throws Exception {
        return systemReceiveMessage().getCurrentTransportActions();
    }
}
