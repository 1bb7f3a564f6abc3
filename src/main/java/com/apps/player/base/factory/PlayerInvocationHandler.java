/*
 * Forwards each proxied IMediaPlayer call to the wrapped player and, once the call returns
 * normally, logs the method name, its arguments and the result.
 */
package com.apps.player.base.factory;

import com.apps.player.IMediaPlayer;
import com.apps.player.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlayerInvocationHandler implements InvocationHandler {

    private IMediaPlayer player;

    public PlayerInvocationHandler(IMediaPlayer player) {
        this.player = player;
    }


    private void printInterface(String method, Object[] args, Object result) {
        LogUtils.d("                          ");
        LogUtils.d("Method Name : " + method);
        if (args != null) {
            // Arguments are logged last to first, e.g. setVolume(0.5f, 1.0f) logs args[1] before
            // args[0].
            for (int i = args.length - 1; i >= 0; i--) {
                LogUtils.d("args[" + i + "]: " + args[i]);
            }
        } else {
            LogUtils.d("args : null");
        }
        // Void methods log "result: null".
        LogUtils.d("result: " + result);
        LogUtils.d("                          ");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // If the player throws, its own exception is rethrown unwrapped and nothing is logged for
        // that call.
        Object result;
        try {
            // Methods declared by Object, such as toString and hashCode, also arrive here and are
            // forwarded to the player.
            result = method.invoke(player, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        printInterface(method.getName(), args, result);
        return result;
    }
}
