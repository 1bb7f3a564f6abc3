/*
 * Exposes the ids of the player layout's views as constants so the player code can read them here;
 * the class is never instantiated.
 */
package app.player;

import com.fennolor.fastscreen.tv.R;

/**
 * The view ids of the player framework's layout, in the app's resources.
 */
public final class PlayerViewIds {
    public static final int textureview = R.id.textureview;
    public static final int txt_subtitle = R.id.txt_subtitle;
    public static final int container = R.id.container;

    private PlayerViewIds() {
    }
}
