/*
 * Bridges the library's AVTransport actions to one AbstractMediaPlayerControl. Queries return the
 * state that control converts, transport commands call its methods, and seek turns the time target
 * into milliseconds. A subclass must set playerControl before the service is used, since every
 * action goes through it. Record, SetPlayMode and SetRecordQualityMode are accepted and do
 * nothing.
 */
package com.jalvivo.lipin.dlna.dmr.support.avtransport;

import com.jalvivo.lipin.dlna.dmr.action.AbstractMediaPlayerControl;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.AVTransportException;
import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;

import java.net.URI;

/**
 * The renderer's AVTransport: the queries answer from the player control's state, Play, Pause,
 * Stop and Seek go to the player control; a subclass handles SetAVTransportURI. The renderer has
 * one instance (ID 0), which getInstance returns.
 */
public abstract class AbstractLiAVTransportService extends AbstractAVTransportService {
    protected AbstractMediaPlayerControl playerControl;
    /**
     * Left for the subclass's SetAVTransportURI handling; nothing in this class reads these
     * fields.
     */
    protected UnsignedIntegerFourBytes instanceId;
    protected String currentURI;
    protected String currentURIMetaData;
    protected String type;
    protected String source;
    protected URI uri;

    /**
     * Every instance ID maps to the same control; the argument is not checked.
     */
    protected AbstractMediaPlayerControl getInstance(UnsignedIntegerFourBytes instanceId) {
        return playerControl;
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        // Advertises the control's own ID, so the advertised instance and what getInstance returns
        // always agree.
        return new UnsignedIntegerFourBytes[]{playerControl.getInstanceId()};
    }

    @Override
    public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return getInstance(instanceId).getCurrentMediaInfo();
    }

    @Override
    public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return getInstance(instanceId).getCurrentTransportInfo();
    }

    @Override
    public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return getInstance(instanceId).getCurrentPositionInfo();
    }

    @Override
    protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) throws Exception {
        return getInstance(instanceId).getCurrentTransportActions();
    }

    @Override
    public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
        getInstance(instanceId).play();
    }

    @Override
    public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        getInstance(instanceId).pause();
    }

    @Override
    public void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        getInstance(instanceId).stop();
    }

    /** The target is a time (H:MM:SS), whatever the unit says. */
    @Override
    public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
        long seconds;
        try {
            // fromTimeString gives whole seconds: "00:02:05" gives 125, passed on as 125000 ms. A
            // target that cannot be parsed becomes INVALID_ARGS instead of an unhandled exception.
            seconds = ModelUtil.fromTimeString(target);
        } catch (RuntimeException e) {
            throw new AVTransportException(ErrorCode.INVALID_ARGS, "Seek target is not a time: " + target);
        }
        getInstance(instanceId).seek((int) (seconds * 1000));
    }

    @Override
    public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
    }

    @Override
    public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
    }

    @Override
    public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode)
            throws AVTransportException {
    }
}
