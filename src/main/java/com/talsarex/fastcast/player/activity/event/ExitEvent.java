/*
 * Immutable event with a single int type fixed at construction; the no-argument constructor gives
 * type 0.
 */
package com.talsarex.fastcast.player.activity.event;

/**
 * EventBus payload asking the cast screens to close: type 0 (exit_image) closes the image screen
 * only, any other type (exit_all, screen off, a new cast of another kind) closes the players too.
 */
public class ExitEvent {

    private final int type;

    public ExitEvent() {
        this(0);
    }

    public ExitEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
