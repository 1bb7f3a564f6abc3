/*
 * Exposes the app's player layout id as a constant; the class is never instantiated.
 */
package app.player;

import com.fennolor.fastscreen.tv.R;

/**
 * The player framework's layouts, in the app's resources.
 */
public final class PlayerLayouts {
    public static final int base_video_player_activity = R.layout.base_video_player_activity;

    private PlayerLayouts() {
    }
}
