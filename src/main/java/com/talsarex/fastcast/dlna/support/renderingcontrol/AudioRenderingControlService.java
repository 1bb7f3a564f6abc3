/*
 * Exposes a UPnP RenderingControl service whose volume and mute actions are forwarded to a
 * receiver callback supplied at construction. Each action first validates the channel name and
 * accepts only Master, then reads or writes through the callback obtained from
 * getReceiverMessageCallback. The InstanceID argument is accepted by every action but never read,
 * and the service reports no current instance IDs and Master as its only channel.
 */
package com.talsarex.fastcast.dlna.support.renderingcontrol;

import com.talsarex.fastcast.dlna.action.OnReceiverMessageCallback;

import org.fourthline.cling.binding.annotations.UpnpAction;
import org.fourthline.cling.binding.annotations.UpnpInputArgument;
import org.fourthline.cling.binding.annotations.UpnpOutputArgument;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.model.Channel;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;
import org.fourthline.cling.support.renderingcontrol.RenderingControlException;

public class AudioRenderingControlService extends AbstractAudioRenderingControl {

    /**
     * Receives every volume and mute request; it is set once in the constructor and read only
     * through getReceiverMessageCallback.
     */
    private OnReceiverMessageCallback onReceiverMessageCallback;

    public AudioRenderingControlService(OnReceiverMessageCallback onReceiverMessageCallback) {
        super();
        this.onReceiverMessageCallback = onReceiverMessageCallback;
    }

    /**
     * The empty array gives the base class no instance IDs from this service; the actions still
     * take any InstanceID because none of them reads it.
     */
    @Override
    public final UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        return new UnsignedIntegerFourBytes[]{};
    }

    /**
     * Master is the only channel reported, matching the single channel that checkChannel lets
     * through.
     */
    @Override
    protected final Channel[] getCurrentChannels() {
        return new Channel[]{Channel.Master};
    }

    /**
     * Resolves the name with the inherited getChannel and rejects any channel other than Master
     * with ARGUMENT_VALUE_INVALID, so a request for LF fails here.
     */
    private void checkChannel(String channelName) throws RenderingControlException {
        Channel channel = getChannel(channelName);
        if (!channel.equals(Channel.Master)) {
            throw new RenderingControlException(
                    ErrorCode.ARGUMENT_VALUE_INVALID, "Unsupported audio channel: " + channelName
            );
        }
    }

    @Override
    @UpnpAction(out = @UpnpOutputArgument(name = "CurrentVolume", stateVariable = "Volume"))
    public final UnsignedIntegerTwoBytes getVolume(
            @UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Channel") String channelName
    ) throws RenderingControlException {

        // Validation runs before the callback, so a request for an unsupported channel never
        // reaches the receiver.
        checkChannel(channelName);

        return getReceiverMessageCallback().getVolume();

    }

    @Override
    @UpnpAction
    public final void setVolume(
            @UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Channel") String channelName,
            @UpnpInputArgument(name = "DesiredVolume", stateVariable = "Volume") UnsignedIntegerTwoBytes desiredVolume
    ) throws RenderingControlException {

        checkChannel(channelName);

        getReceiverMessageCallback().setVolume(desiredVolume);

    }

    @Override
    @UpnpAction(out = @UpnpOutputArgument(name = "CurrentMute", stateVariable = "Mute"))
    public final boolean getMute(
            @UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Channel") String channelName
    ) throws RenderingControlException {

        checkChannel(channelName);

        return getReceiverMessageCallback().getMute();
    }

    @Override
    @UpnpAction
    public final void setMute(
            @UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
            @UpnpInputArgument(name = "Channel") String channelName,
            @UpnpInputArgument(name = "DesiredMute", stateVariable = "Mute") boolean desiredMute
    ) throws RenderingControlException {

        checkChannel(channelName);

        getReceiverMessageCallback().setMute(desiredMute);
    }

    /**
     * Every action reaches the callback through this method, so a subclass overriding it redirects
     * all four actions at once.
     */
    protected OnReceiverMessageCallback getReceiverMessageCallback() {
        return onReceiverMessageCallback;
    }

}
