/*
 * Mutable event holding a playback speed factor, which ReceiveMessageEvent posts on the EventBus
 * after parsing a speed command.
 */
package com.talsarex.fastcast.player.activity.event;

public class PlaySpeedEvent {

    private float speedValue;

    public PlaySpeedEvent(float speedValue) {
        this.speedValue = speedValue;

    }

    public float getSpeedValue() {
        return speedValue;
    }

    public void setSpeedValue(float speedValue) {
        this.speedValue = speedValue;
    }

}
