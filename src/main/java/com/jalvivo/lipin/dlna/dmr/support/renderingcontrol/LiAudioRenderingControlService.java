/*
 * Answers RenderingControl's mute and volume actions from one AbstractMediaPlayerControl, with
 * Master as the only channel. Neither the instance ID nor the channel name in a call is consulted,
 * so every call reaches the same control. That control's getVolume is already scaled to 0..100.
 */
package com.jalvivo.lipin.dlna.dmr.support.renderingcontrol;

import com.jalvivo.lipin.dlna.dmr.action.AbstractMediaPlayerControl;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.model.Channel;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;
import org.fourthline.cling.support.renderingcontrol.RenderingControlException;

/** The renderer's RenderingControl: volume (0 to 100) and mute of its player control, on the Master channel. */
public class LiAudioRenderingControlService extends AbstractAudioRenderingControl {
    private final AbstractMediaPlayerControl playerControl;

    public LiAudioRenderingControlService(AbstractMediaPlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        // The control's own ID is the only instance advertised.
        return new UnsignedIntegerFourBytes[]{playerControl.getInstanceId()};
    }

    @Override
    protected Channel[] getCurrentChannels() {
        return new Channel[]{Channel.Master};
    }

    @Override
    public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
        return playerControl.getMute();
    }

    @Override
    public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute)
            throws RenderingControlException {
        playerControl.setMute(desiredMute);
    }

    @Override
    public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName)
            throws RenderingControlException {
        // Wraps the 0..100 value in the two-byte unsigned type that the action returns.
        return new UnsignedIntegerTwoBytes(playerControl.getVolume());
    }

    @Override
    public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume)
            throws RenderingControlException {
        // The requested value is passed on unscaled, and the control decides how to apply it;
        // LiMediaPlayerControl, for one, sends 50 on as 0.5.
        playerControl.setVolume(desiredVolume.getValue().intValue());
    }
}
