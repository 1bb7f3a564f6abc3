/*
 * Builds the engine named by an EnumPlayer and returns it behind a JDK dynamic proxy, so every
 * IMediaPlayer call made through it passes PlayerInvocationHandler for logging.
 */
package com.apps.player.base.factory;

import android.content.Context;

import com.apps.player.IMediaPlayer;
import com.apps.player.base.annotation.EnumPlayer;
import com.apps.player.exo.ExoMediaPlayer;
import com.apps.player.original.SystemMediaPlayer;

import java.lang.reflect.Proxy;

public class PlayerFactory {

    /**
     *  通过动态代理记录播放器方法调用
     * @param context
     * @param type
     * @return
     */
     public static IMediaPlayer createPlayer(Context context, EnumPlayer type) {
        IMediaPlayer mediaPlayer = null;
        switch (type) {
            case MEDIA_PLAYER:
                mediaPlayer = new SystemMediaPlayer(context);
                break;
            case EXO_PLAYER:
                mediaPlayer = new ExoMediaPlayer(context);
                break;
        }
        // The proxy implements only IMediaPlayer, so callers cannot cast it back to
        // SystemMediaPlayer or ExoMediaPlayer.
        return (IMediaPlayer) Proxy.newProxyInstance(IMediaPlayer.class.getClassLoader(), new Class[]{IMediaPlayer.class}, new PlayerInvocationHandler(mediaPlayer));

    }
}
