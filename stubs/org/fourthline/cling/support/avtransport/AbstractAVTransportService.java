// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.avtransport;

import org.fourthline.cling.binding.annotations.UpnpAction;
import org.fourthline.cling.binding.annotations.UpnpInputArgument;
import org.fourthline.cling.binding.annotations.UpnpOutputArgument;
import org.fourthline.cling.binding.annotations.UpnpService;
import org.fourthline.cling.binding.annotations.UpnpServiceId;
import org.fourthline.cling.binding.annotations.UpnpServiceType;
import org.fourthline.cling.binding.annotations.UpnpStateVariable;
import org.fourthline.cling.binding.annotations.UpnpStateVariables;
import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.lastchange.LastChangeDelegator;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

/**
 * The UPnP AVTransport:1 service of a media renderer, whose actions a subclass implements; the
 * transport state, actions and durations reach subscribers in the LastChange variable.
 */
@UpnpService(
        serviceId = @UpnpServiceId("AVTransport"),
        serviceType = @UpnpServiceType(value = "AVTransport", version = 1),
        stringConvertibleTypes = LastChange.class)
@UpnpStateVariables({
        @UpnpStateVariable(name = "TransportState", allowedValuesEnum = TransportState.class, sendEvents = false),
        @UpnpStateVariable(name = "TransportStatus", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "TransportPlaySpeed", datatype = "string", defaultValue = "1", sendEvents = false),
        @UpnpStateVariable(name = "PlaybackStorageMedium", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RecordStorageMedium", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RecordMediumWriteStatus", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentPlayMode", datatype = "string", defaultValue = "NORMAL", sendEvents = false),
        @UpnpStateVariable(name = "CurrentRecordQualityMode", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NumberOfTracks", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrack", datatype = "ui4", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackDuration", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentMediaDuration", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTrackURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AVTransportURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AVTransportURIMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NextAVTransportURI", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "NextAVTransportURIMetaData", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RelativeTimePosition", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "AbsoluteTimePosition", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "RelativeCounterPosition", datatype = "i4", sendEvents = false),
        @UpnpStateVariable(name = "AbsoluteCounterPosition", datatype = "i4", sendEvents = false),
        @UpnpStateVariable(name = "CurrentTransportActions", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_SeekMode", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_SeekTarget", datatype = "string", sendEvents = false),
        @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false)})
public abstract class AbstractAVTransportService implements LastChangeDelegator {

    // Cling's annotation limits this variable to one event per 200 ms; here no rate is set, and
    // LastChangeAwareServiceManager instead gathers changes for 500 ms.
    @UpnpStateVariable(name = "LastChange")
    private final LastChange lastChange = new LastChange(new AVTransportLastChangeParser());

    // Unlike Cling's constructor, this one creates no PropertyChangeSupport, and there is none to
    // read back; events leave through the LastChange hook that LastChangeAwareServiceManager
    // installs.
    protected AbstractAVTransportService() {
    }

    @Override
    public LastChange getLastChange() {
        return lastChange;
    }

    @Override
    public void appendCurrentState(LastChange lc, UnsignedIntegerFourBytes instanceId) throws Exception {
        MediaInfo mediaInfo = getMediaInfo(instanceId);
        PositionInfo positionInfo = getPositionInfo(instanceId);
        // Only four values go into the initial event here, where Cling also sends the URIs and
        // their metadata, play mode, speed, storage media, track numbers and record quality.
        lc.setEventedValue(instanceId,
                new AVTransportVariable.TransportState(getTransportInfo(instanceId).getCurrentTransportState()),
                new AVTransportVariable.CurrentTransportActions(getCurrentTransportActions(instanceId)),
                new AVTransportVariable.CurrentTrackDuration(positionInfo.getTrackDuration()),
                new AVTransportVariable.CurrentMediaDuration(mediaInfo.getMediaDuration()));
    }

    // Cling's service also declares SetNextAVTransportURI, GetDeviceCapabilities,
    // GetTransportSettings, Next and Previous; none of them is offered here.
    @UpnpAction
    public abstract void setAVTransportURI(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                           @UpnpInputArgument(name = "CurrentURI", stateVariable = "AVTransportURI") String currentURI,
                                           @UpnpInputArgument(name = "CurrentURIMetaData", stateVariable = "AVTransportURIMetaData") String currentURIMetaData)
            throws AVTransportException;

    @UpnpAction(out = {
            @UpnpOutputArgument(name = "NrTracks", stateVariable = "NumberOfTracks", getterName = "getNumberOfTracks"),
            @UpnpOutputArgument(name = "MediaDuration", stateVariable = "CurrentMediaDuration", getterName = "getMediaDuration"),
            @UpnpOutputArgument(name = "CurrentURI", stateVariable = "AVTransportURI", getterName = "getCurrentURI"),
            @UpnpOutputArgument(name = "CurrentURIMetaData", stateVariable = "AVTransportURIMetaData", getterName = "getCurrentURIMetaData"),
            @UpnpOutputArgument(name = "NextURI", stateVariable = "NextAVTransportURI", getterName = "getNextURI"),
            @UpnpOutputArgument(name = "NextURIMetaData", stateVariable = "NextAVTransportURIMetaData", getterName = "getNextURIMetaData"),
            @UpnpOutputArgument(name = "PlayMedium", stateVariable = "PlaybackStorageMedium", getterName = "getPlayMedium"),
            @UpnpOutputArgument(name = "RecordMedium", stateVariable = "RecordStorageMedium", getterName = "getRecordMedium"),
            @UpnpOutputArgument(name = "WriteStatus", stateVariable = "RecordMediumWriteStatus", getterName = "getWriteStatus")})
    public abstract MediaInfo getMediaInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws AVTransportException;

    @UpnpAction(out = {
            @UpnpOutputArgument(name = "CurrentTransportState", stateVariable = "TransportState", getterName = "getCurrentTransportState"),
            @UpnpOutputArgument(name = "CurrentTransportStatus", stateVariable = "TransportStatus", getterName = "getCurrentTransportStatus"),
            @UpnpOutputArgument(name = "CurrentSpeed", stateVariable = "TransportPlaySpeed", getterName = "getCurrentSpeed")})
    public abstract TransportInfo getTransportInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws AVTransportException;

    @UpnpAction(out = {
            @UpnpOutputArgument(name = "Track", stateVariable = "CurrentTrack", getterName = "getTrack"),
            @UpnpOutputArgument(name = "TrackDuration", stateVariable = "CurrentTrackDuration", getterName = "getTrackDuration"),
            @UpnpOutputArgument(name = "TrackMetaData", stateVariable = "CurrentTrackMetaData", getterName = "getTrackMetaData"),
            @UpnpOutputArgument(name = "TrackURI", stateVariable = "CurrentTrackURI", getterName = "getTrackURI"),
            @UpnpOutputArgument(name = "RelTime", stateVariable = "RelativeTimePosition", getterName = "getRelTime"),
            @UpnpOutputArgument(name = "AbsTime", stateVariable = "AbsoluteTimePosition", getterName = "getAbsTime"),
            @UpnpOutputArgument(name = "RelCount", stateVariable = "RelativeCounterPosition", getterName = "getRelCount"),
            @UpnpOutputArgument(name = "AbsCount", stateVariable = "AbsoluteCounterPosition", getterName = "getAbsCount")})
    public abstract PositionInfo getPositionInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws AVTransportException;

    @UpnpAction
    public abstract void stop(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws AVTransportException;

    @UpnpAction
    public abstract void play(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                              @UpnpInputArgument(name = "Speed", stateVariable = "TransportPlaySpeed") String speed)
            throws AVTransportException;

    @UpnpAction
    public abstract void pause(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws AVTransportException;

    @UpnpAction
    public abstract void record(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws AVTransportException;

    @UpnpAction
    public abstract void seek(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                              @UpnpInputArgument(name = "Unit", stateVariable = "A_ARG_TYPE_SeekMode") String unit,
                              @UpnpInputArgument(name = "Target", stateVariable = "A_ARG_TYPE_SeekTarget") String target)
            throws AVTransportException;

    @UpnpAction
    public abstract void setPlayMode(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                     @UpnpInputArgument(name = "NewPlayMode", stateVariable = "CurrentPlayMode") String newPlayMode)
            throws AVTransportException;

    @UpnpAction
    public abstract void setRecordQualityMode(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                              @UpnpInputArgument(name = "NewRecordQualityMode", stateVariable = "CurrentRecordQualityMode") String newRecordQualityMode)
            throws AVTransportException;

    protected abstract TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) throws Exception;

    @UpnpAction(name = "GetCurrentTransportActions",
            out = @UpnpOutputArgument(name = "Actions", stateVariable = "CurrentTransportActions"))
    public String getCurrentTransportActionsString(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws Exception {
        return ModelUtil.toCommaSeparatedList(getCurrentTransportActions(instanceId));
    }
}
