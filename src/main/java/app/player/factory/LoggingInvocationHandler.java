/*
 * Proxy handler that forwards each Player2 call to a wrapped target. After a normal return, it
 * logs the method name, the arguments and the return value through PlayerLog.
 */
package app.player.factory;

import app.player.Player2;
import app.player.util.PlayerLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoggingInvocationHandler implements InvocationHandler {
    private Player2 target;

    public LoggingInvocationHandler(Player2 target) {
        this.target = target;
    }

    /**
     * Arguments are logged from last to first, each with its index, between two blank-looking
     * lines. A call without arguments arrives with null args, and a void method logs its result as
     * null.
     */
    private void logInvocation(String method, Object[] args, Object result) {
        PlayerLog.logDebug("                          ");
        PlayerLog.logDebug("Method Name : " + method);
        if (args != null) {
            for (int i = args.length - 1; i >= 0; i--) {
                PlayerLog.logDebug("args[" + i + "]: " + args[i]);
            }
        } else {
            PlayerLog.logDebug("args : null");
        }

        PlayerLog.logDebug("result: " + result);
        PlayerLog.logDebug("                          ");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Logging only happens after a normal return; if the target throws, the call is not
        // logged and the target's own exception reaches the caller.
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        logInvocation(method.getName(), args, result);
        return result;
    }
}
