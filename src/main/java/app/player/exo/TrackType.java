/*
 * Numeric codes for track kinds: video 1, audio 2, none 0.
 */
package app.player.exo;

public enum TrackType {
    VIDEO(1),
    AUDIO(2),
    NULL(0);

    TrackType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;
}
