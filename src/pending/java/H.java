package com.frame;

import com.frame.ip.ServerCallback;
import com.frame.update.DialogButtonListener;

/** Pending (issue 3). */
public final class H {
    public static Ip getIPManger() {
        return new Ip();
    }

    public static Update getUpdateManger() {
        return new Update();
    }

    public static class Ip {
        public void serverDetection(ServerCallback callback) {
        }

        public String getBestIP() {
            return null;
        }
    }

    public static class Update {
        public void update(String ip) {
        }

        public void setDialogButtonListener(DialogButtonListener listener) {
        }
    }
}
