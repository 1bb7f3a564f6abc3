/*
 * An EventBus message holding a width and a height, both fixed when it is built and read back with
 * their getters.
 */
package com.apps.airplay.eventbus;

/** The size of the mirrored video, posted on EventBus to the mirror screen. */
public class VideoSizeEvent {
    private final int width;
    private final int height;

    public VideoSizeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
