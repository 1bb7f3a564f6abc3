/*
 * Builds the Player2 implementation for a PlayerType, TextureVideoPlayer or ExoMediaPlayer, and
 * returns it wrapped in a dynamic proxy that logs each interface call.
 */
package app.player.factory;

import android.content.Context;

import app.player.Player2;
import app.player.core.TextureVideoPlayer;
import app.player.exo.ExoMediaPlayer;
import app.player.type.PlayerType;

import java.lang.reflect.Proxy;

public class PlayerFactory {
    public static Player2 create(Context context, PlayerType type){
        Player2 player = null;
        switch (type){
            case MEDIA_PLAYER:
                player = new TextureVideoPlayer(context);
                break;
            case EXO_PLAYER:
                player = new ExoMediaPlayer(context);
                break;
            default:
                break;
        }
        // Callers get the proxy, so only Player2 methods are reachable, and casting the proxy to
        // ExoMediaPlayer fails.
        return (Player2) Proxy.newProxyInstance(Player2.class.getClassLoader(), new Class<?>[]{Player2.class}, new LoggingInvocationHandler(player));
    }
}
