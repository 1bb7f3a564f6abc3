/*
 * Static hook that pairs a Player2 with a CueListener.
 */
package app.player;

import app.player.subtitle.CueListener;

public final class PlayerBinder {

    // Intentionally does nothing.
    public static void bind(Player2 player, CueListener listener){
    }
}
